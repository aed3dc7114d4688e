/*
 * Static helpers for formatting byte counts and times, converting arrays and lists, and sizing
 * crop thumbnails. The thumbnail width is the screen width from getScreenDimensions minus a margin
 * resource; the other methods stand alone and keep no state.
 */
package com.alritix.snapnotes.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.Display;
import android.view.WindowManager;

import com.alritix.snapnotes.R;

import java.util.List;
import java.util.Locale;

public class Utils {
    public static final String ASSERT_TAG = "ASSERT";

    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Uses powers of 1000, not 1024, and rounds to a whole number. For example, 1500 becomes 1.5,
     * which rounds to "2K". Negative input stays below 1000, so it is printed as a plain number.
     */
    public static String getHumanReadableSize(int size) {
        // Divide step by step in float so the unit switch matches the rounded value
        float fSize = size;
        String result;
        if (fSize < 1000f) {
            result = "" + Math.round(fSize);
        } else {
            fSize /= 1000f;
            if (fSize < 1000f) {
                result = Math.round(fSize) + "K";
            } else {
                fSize /= 1000f;
                if (fSize < 1000f) {
                    result = Math.round(fSize) + "M";
                } else {
                    fSize /= 1000f;
                    result = Math.round(fSize) + "G";
                }
            }
        }
        return result;
    }

    public static String formatTime(int h, int m) {
        return String.format(Locale.US, "%02d:%02d", h, m);
    }

    /**
     * The array must be at least as long as parcelables. The cast is unchecked, so an element that
     * does not fit the array's runtime type fails when it is stored.
     */
    public static <T> T[] castArray(Parcelable[] parcelables, T[] array) {
        for (int i = 0; i < parcelables.length; i++) {
            array[i] = (T) parcelables[i];
        }
        return array;
    }

    public static int getThumbnailHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.crop_thumbnail_height);
    }

    public static int getThumbnailWidth(Context context) {
        // getDimension returns pixels as a float, so the margin is doubled for both sides before
        // it is truncated.
        return getScreenDimensions(context).x - (int) (context.getResources().getDimension(R.dimen.crop_thumbnail_horizontal_margin) * 2);
    }

    public static Point getScreenDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * The array is sized exactly to the list, so toArray fills it in place.
     */
    public static String[] listToArray(List<String> list) {
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }
}
