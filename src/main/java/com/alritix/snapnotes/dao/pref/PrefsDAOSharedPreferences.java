/*
 * Stores those settings in a private SharedPreferences file, each value under a fixed key. Every
 * save goes through edit(), which opens an editor, lets an anonymous Editable put its values and
 * then commits. Loads read the values directly and fall back to the defaults below when a key is
 * absent.
 */
package com.alritix.snapnotes.dao.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

public class PrefsDAOSharedPreferences implements PrefsDAO {
    private static final boolean DEFAULT_BOOLEAN_VALUE = false;
    /**
     * -1 marks an unset dimension, so a width or height saved as -1 also reads back as no
     * resolution.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    private static final String PREFRENCES_NAME = "SNAPNOTES";

    private static final String CAMERA_PIC_RESOLUTION_WIDTH = "CAMERA_PIC_RES_WIDTH";
    private static final String CAMERA_PIC_RESOLUTION_HEIGHT = "CAMERA_PIC_RES_HEIGHT";

    private static final String DONT_SHOW_WELCOME_DIALOG = "DONT_SHOW_WELCOME_DIALOG";

    private SharedPreferences mSharedPreferences;

    public PrefsDAOSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFRENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveCameraPictureResolution(final int width, final int height) {
        edit(new Editable() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putInt(CAMERA_PIC_RESOLUTION_WIDTH, width);
                // Both dimensions are put on one editor, so the single commit in edit() writes
                // them together.
                editor.putInt(CAMERA_PIC_RESOLUTION_HEIGHT, height);
            }
        });
    }

    @Override
    public Pair<Integer, Integer> loadCameraPictureResolution() {
        int width = mSharedPreferences.getInt(CAMERA_PIC_RESOLUTION_WIDTH, DEFAULT_INT_VALUE);
        int height = mSharedPreferences.getInt(CAMERA_PIC_RESOLUTION_HEIGHT, DEFAULT_INT_VALUE);
        // Either dimension missing gives null rather than a half-filled pair. For example, a
        // stored width of 1920 with no height returns null.
        if (width == DEFAULT_INT_VALUE || height == DEFAULT_INT_VALUE) return null;
        return new Pair<>(width, height);
    }

    @Override
    public void saveDontShowWelcomeDialog() {
        edit(new Editable() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putBoolean(DONT_SHOW_WELCOME_DIALOG, true);
            }
        });
    }

    @Override
    public boolean loadDontShowWelcomeDialog() {
        return mSharedPreferences.getBoolean(DONT_SHOW_WELCOME_DIALOG, DEFAULT_BOOLEAN_VALUE);
    }

    @Override
    public void close() {

    }

    private interface Editable {
        void edit(SharedPreferences.Editor editor);
    }

    private void edit(Editable editable) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editable.edit(editor);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }
}
