/*
 * At process start, loads roboto_medium from the assets and passes it to FontsOverride for the
 * DEFAULT, MONOSPACE, SERIF and SANS_SERIF names, before any activity runs.
 */
package com.alritix.snapnotes.utils;

import android.app.Application;
import android.graphics.Typeface;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Typeface newTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        FontsOverride.replaceFont("DEFAULT", newTypeface);
        FontsOverride.replaceFont("MONOSPACE", newTypeface);
        FontsOverride.replaceFont("SERIF", newTypeface);
        FontsOverride.replaceFont("SANS_SERIF", newTypeface);
    }
}
