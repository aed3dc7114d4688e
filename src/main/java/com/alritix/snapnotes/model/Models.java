/*
 * Declares a parcelable wrapper that exposes its list of parcelable elements through getData.
 */
package com.alritix.snapnotes.model;

import android.os.Parcelable;

import java.util.List;

public interface Models<T extends Parcelable> extends Parcelable {
    public List<T> getData();
}
