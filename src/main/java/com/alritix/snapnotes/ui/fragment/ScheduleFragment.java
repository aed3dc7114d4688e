/*
 * Subject navigation page listing schedule sessions rather than subjects, with its own adapter and
 * empty message.
 */
package com.alritix.snapnotes.ui.fragment;

import android.os.Bundle;

import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.ui.adapter.ScheduleRecyclerAdapter;
import com.alritix.snapnotes.ui.adapter.SubjectNavigationRecyclerAdapter;
import com.alritix.snapnotes.ui.holder.ScheduleViewHolder;

public class ScheduleFragment extends SubjectNavigationFragment<Session, ScheduleViewHolder> {

    /**
     * Field-initialised before attachment; the GoTo looks up its context only when clicked, so
     * none is needed yet.
     */
    private ScheduleRecyclerAdapter mScheduleSubjectRecyclerAdapter = new ScheduleRecyclerAdapter(getGoTo());

    @Override
    protected String getEmptyAdapterMessage() {
        return "Empty..\nAdd sessions to your schedule to be able to take snaps.";
    }

    @Override
    protected SubjectNavigationRecyclerAdapter<Session, ScheduleViewHolder> getRecyclerAdapter() {
        return mScheduleSubjectRecyclerAdapter;
    }

    public static ScheduleFragment createInstance() {
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        // Arguments start empty; the base class stores the sessions here under DATA_BUNDLE once
        // setData is called.
        scheduleFragment.setArguments(new Bundle());
        return scheduleFragment;
    }
}
