package com.alritix.snapnotes.model;

import android.os.Parcel;

import java.util.LinkedList;
import java.util.List;

/**
 * Parcelable wrapper for a subject list. The list passed in is kept as given, not copied.
 */
public class Subjects implements Models<Subject> {

    private final List<Subject> mSubjects;

    public Subjects(List<Subject> subjects) {
        mSubjects = subjects;
    }

    @Override
    public List<Subject> getData() {
        return mSubjects;
    }

    /**
     * Unparcelled subjects always land in a new LinkedList, whatever list type was written.
     */
    private Subjects(Parcel in) {
        mSubjects = new LinkedList<Subject>();
        in.readTypedList(mSubjects, Subject.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSubjects);
    }

    public static final Creator CREATOR = new Creator<Subjects>() {
        public Subjects createFromParcel(Parcel source) {
            return new Subjects(source);
        }

        public Subjects[] newArray(int size) {
            return new Subjects[size];
        }
    };
}
