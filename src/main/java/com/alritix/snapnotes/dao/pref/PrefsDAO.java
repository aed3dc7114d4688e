/*
 * Saves and loads two user settings: a camera picture resolution and a flag that hides the welcome
 * dialog.
 */
package com.alritix.snapnotes.dao.pref;

import android.support.v4.util.Pair;

public interface PrefsDAO {

    void saveCameraPictureResolution(int width, int height);
    // Can return null
    Pair<Integer, Integer> loadCameraPictureResolution();

    void saveDontShowWelcomeDialog();
    boolean loadDontShowWelcomeDialog();

    void close();
}
