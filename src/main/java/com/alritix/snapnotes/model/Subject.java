/*
 * Models a study subject with a title, a creation date, an optional archive date, its weekly
 * sessions and its snaps. An id of -1 marks an unsaved subject, and a non-null archive date marks
 * it archived. Two checks over the session list compare times as minutes since midnight: one tests
 * that every session starts no later than it ends, the other tests whether any two sessions on the
 * same weekday overlap. The subject passes through Android Parcels with its id, title, dates and
 * sessions, but not its snap list.
 */
package com.alritix.snapnotes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class Subject implements Parcelable {
    public static final long NO_ID = -1;

    private long mId;

    private String mTitle;

    private GregorianCalendar mDateCreated;

    private GregorianCalendar mDateArchived;

    private List<Session> mSessionList;

    private List<Snap> mSnapList;

    /**
     * Only this constructor fills in defaults: an empty title, the current time as the creation
     * date and an empty session list. The snap list stays null.
     */
    public Subject() {
        mId = NO_ID;
        mTitle = "";
        mDateCreated = new GregorianCalendar();
        mSessionList = new LinkedList<Session>();
    }

    /*
     * Create a subject with an id
     */
    public Subject(long id) {
        this(id, null);
    }

    /*
     * Create a subject with an id and a title
     */
    public Subject(long id, String title) {
        this(id, title, null);
    }

    /*
     * Create a subject with an id, a title and a creation date
     */
    public Subject(long id, String title, GregorianCalendar dateCreated) {
        this(id, title, dateCreated, null);
    }

    /*
     * Create a subject with an id, a title, a creation date and an archive date
     */
    public Subject(long id, String title, GregorianCalendar dateCreated, GregorianCalendar dateArchived) {
        this(id, title, dateCreated, dateArchived, null, null);
    }

    /**
     * Stores the given lists and calendars themselves. The shorter constructors pass null for
     * whatever they omit, so Subject(id) has a null title, null dates and null lists.
     */
    public Subject(long id, String title, GregorianCalendar dateCreated, GregorianCalendar dateArchived,
                   List<Snap> snapList, List<Session> sessionList) {
        mId = id;
        mTitle = title;
        mDateCreated = dateCreated;
        mDateArchived = dateArchived;
        mSessionList = sessionList;
        mSnapList = snapList;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the stored calendar itself, so changes made through it alter this subject.
     */
    public Calendar getDateCreated() {
        return mDateCreated;
    }

    public Calendar getDateArchived() {
        return mDateArchived;
    }

    public List<Session> getSessionList() {
        return mSessionList;
    }

    public void setSnapList(List<Snap> snapList) {
        mSnapList = snapList;
    }

    public void setDateCreated(GregorianCalendar dateCreated) {
        mDateCreated = dateCreated;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the id alone, so all unsaved subjects, each holding -1, are equal.
        return o != null && o instanceof Subject && ((Subject) o).getId() == getId();
    }

    /**
     * Mirrors the order that writeToParcel writes. Snaps are not in the Parcel, so mSnapList is
     * null on this side.
     */
    private Subject(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mDateCreated = (GregorianCalendar) in.readSerializable();
        mDateArchived = (GregorianCalendar) in.readSerializable();
        mSessionList = new LinkedList<Session>();
        in.readTypedList(mSessionList, Session.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeSerializable(mDateCreated);
        dest.writeSerializable(mDateArchived);
        // A null session list is written as an empty one, so it reads back as an empty list rather
        // than null.
        dest.writeTypedList(mSessionList != null ? mSessionList : new LinkedList());
    }

    public static final Creator CREATOR = new Creator<Subject>() {
        public Subject createFromParcel(Parcel source) {
            return new Subject(source);
        }

        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    /**
     * Requires a non-null session list. Each time becomes minutes since midnight; for example,
     * 9:30 becomes 570. A start equal to its end passes, and only a start later than the end
     * fails.
     */
    public boolean sessionsStartBeforeEnd() {
        for (Session session : mSessionList) {
            if (session.getFromHour() * 60 + session.getFromMinute() > session.getToHour() * 60 + session.getToMinute()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares each pair once, with j after i, and only when both fall on the same weekday. For
     * 9:00 to 10:00 (540 to 600) against 9:30 to 11:00 (570 to 660), the first test fires because
     * 570 lies strictly inside. Back-to-back sessions, 9:00 to 10:00 and 10:00 to 11:00, hit no
     * test, because the boundary comparisons are strict. The third test catches s1 lying inside s2
     * or being equal to it.
     */
    public boolean sessionsCoincide() {
        for (int i = 0; i < mSessionList.size(); i++) {
            Session s1 = mSessionList.get(i);
            int from1 = s1.getFromHour() * 60 + s1.getFromMinute();
            int to1 = s1.getToHour() * 60 + s1.getToMinute();
            for (int j = i + 1; j < mSessionList.size(); j++) {
                Session s2 = mSessionList.get(j);
                int from2 = s2.getFromHour() * 60 + s2.getFromMinute();
                int to2 = s2.getToHour() * 60 + s2.getToMinute();
                if (s1.getWeekDay() == s2.getWeekDay()) {
                    if (from2 > from1 && from2 < to1) {
                        return true;
                    } else if (to2 > from1 && to2 < to1) {
                        return true;
                    } else if (from1 >= from2 && to1 <= to2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<Snap> getSnapList() {
        return mSnapList;
    }

    public void setDateArchived(GregorianCalendar dateArchived) {
        this.mDateArchived = dateArchived;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean isNewSubject() {
        return mId == NO_ID;
    }

    public boolean isArchived() {
        return mDateArchived != null;
    }

    public void setSessionList(List<Session> sessionList) {
        mSessionList = sessionList;
    }

    /**
     * One bit per Subject field, from 1<<0 to 1<<4, kept clear of the higher bits that Snap and
     * Session use.
     */
    static public interface Field {
        int NONE = 0;
        int DATE_CREATED = 1<<0;
        int DATE_ARCHIVED = 1<<1;
        int SESSION_LIST = 1<<2;
        int SNAP_LIST = 1<<3;
        int TITLE = 1<<4;
    }
}
