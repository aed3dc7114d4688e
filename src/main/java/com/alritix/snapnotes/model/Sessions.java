/*
 * Wraps a list of Session objects so the whole list can pass through an Android Parcel as a single
 * Parcelable.
 */
package com.alritix.snapnotes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class Sessions implements Models<Session> {

    private final List<Session> mSessions;

    /**
     * Keeps the given list itself rather than a copy, so later changes made by the caller show
     * through getData.
     */
    public Sessions(List<Session> sessions) {
        mSessions = sessions;
    }

    @Override
    public List<Session> getData() {
        return mSessions;
    }

    /**
     * Fills a new LinkedList using Session.CREATOR, matching the typed list that writeToParcel
     * writes.
     */
    private Sessions(Parcel in) {
        mSessions = new LinkedList<Session>();
        in.readTypedList(mSessions, Session.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSessions);
    }

    public static final Creator CREATOR = new Creator<Sessions>() {
        public Sessions createFromParcel(Parcel source) {
            return new Sessions(source);
        }

        public Sessions[] newArray(int size) {
            return new Sessions[size];
        }
    };
}
