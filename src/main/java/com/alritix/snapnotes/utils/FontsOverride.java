package com.alritix.snapnotes.utils;

import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default typefaces (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) by
 * reflection, so views that use that default get the given typeface.
 */
public final class FontsOverride {

    private FontsOverride() {
    }

    public static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            Log.e("SnapNotes", "No typeface field " + staticTypefaceFieldName, e);
        } catch (IllegalAccessException e) {
            Log.e("SnapNotes", "Can't replace typeface " + staticTypefaceFieldName, e);
        }
    }
}
