/*
 * Models one weekly timetable slot: a weekday index, start and end times held as separate hour and
 * minute fields, an optional owning Subject, and an id where -1 marks an unsaved slot. It passes
 * through Android Parcels, with writeToParcel and the private Parcel constructor sharing one fixed
 * field order. toString joins the day name with the formatted start and end times.
 */
package com.alritix.snapnotes.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alritix.snapnotes.utils.Utils;

public class Session implements Parcelable {

    /**
     * Id of a session that has no real id yet; isNew compares against it.
     */
    public static final long NO_ID = -1;

    private long mId;

    /**
     * Day index from 0 for Monday to 6 for Sunday, as getWeekDayText maps it.
     */
    private int mWeekDay;

    private int mFromHour;

    private int mFromMinute;

    private int mToHour;

    private int mToMinute;

    private Subject mSubject;

    public Session(long id, final int weekDay, final int fromHour, final int fromMinute,
                   final int toHour, final int toMinute) {
        // Leaves the subject null; setSubject can attach one later.
        this(id, weekDay, fromHour, fromMinute, toHour, toMinute, null);
    }

    public Session(long id, final int weekDay, final int fromHour, final int fromMinute,
                   final int toHour, final int toMinute, Subject subject) {
        mId = id;
        mWeekDay = weekDay;
        mFromHour = fromHour;
        mFromMinute = fromMinute;
        mToHour = toHour;
        mToMinute = toMinute;
        mSubject = subject;
    }

    public boolean isNew() {
        return mId == NO_ID;
    }

    public long getId() {
        return mId;
    }

    public int getWeekDay() {
        return mWeekDay;
    }

    public int getFromHour() {
        return mFromHour;
    }

    public int getFromMinute() {
        return mFromMinute;
    }

    public int getToHour() {
        return mToHour;
    }

    public int getToMinute() {
        return mToMinute;
    }

    /**
     * An index outside 0 to 6 matches no case, so the result is null and toString then shows the
     * text null for the day.
     */
    public String getWeekDayText() {
        String weekDayString = null;
        switch (mWeekDay) {
            case 0:
                weekDayString = "Monday";
                break;
            case 1:
                weekDayString = "Tuesday";
                break;
            case 2:
                weekDayString = "Wednesday";
                break;
            case 3:
                weekDayString = "Thursday";
                break;
            case 4:
                weekDayString = "Friday";
                break;
            case 5:
                weekDayString = "Saturday";
                break;
            case 6:
                weekDayString = "Sunday";
                break;
        }
        return weekDayString;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. The subject is read with Subject's class loader so that its
     * CREATOR can be found.
     */
    private Session(Parcel in) {
        mId = in.readLong();
        mWeekDay = in.readInt();
        mFromHour = in.readInt();
        mFromMinute = in.readInt();
        mToHour = in.readInt();
        mToMinute = in.readInt();
        mSubject = in.readParcelable(Subject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mWeekDay);
        dest.writeInt(mFromHour);
        dest.writeInt(mFromMinute);
        dest.writeInt(mToHour);
        dest.writeInt(mToMinute);
        dest.writeParcelable(mSubject, flags);
    }

    /**
     * Lets Android rebuild sessions from a Parcel, including when Sessions and Subject read typed
     * lists of them.
     */
    public static final Creator CREATOR = new Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public Subject getSubject() {
        return mSubject;
    }

    public void setFromHour(int fromHour) {
        mFromHour = fromHour;
    }

    public void setFromMinute(int fromMinute) {
        mFromMinute = fromMinute;
    }

    public void setToHour(int toHour) {
        mToHour = toHour;
    }

    public void setToMinute(int toMinute) {
        mToMinute = toMinute;
    }

    public void setWeekDay(int weekDay) {
        mWeekDay = weekDay;
    }

    public void setSubject(Subject s) { mSubject = s; }

    @Override
    public String toString() {
        return getWeekDayText() + ", " + Utils.formatTime(mFromHour, mFromMinute) + " to " + Utils.formatTime(mToHour, mToMinute);
    }

    /**
     * The value 1<<14 lies above the bits used by Subject (1<<0 to 1<<4) and Snap (1<<5 to 1<<13),
     * so flags from all three classes can be ORed into one int without clashing.
     */
    static public interface Field {
        int NONE = 0;
        int SUBJECT = 1<<14;
    }
}
