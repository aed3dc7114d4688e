/*
 * Binds sessions to rows with start and end times, the owning subject's title and a weekday
 * header. Tapping a row passes that subject's id, not the session's, to sendToSubjectActivity.
 */
package com.alritix.snapnotes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.ui.holder.ScheduleViewHolder;
import com.alritix.snapnotes.utils.Utils;

public class ScheduleRecyclerAdapter extends SubjectNavigationRecyclerAdapter<Session, ScheduleViewHolder> {

    public ScheduleRecyclerAdapter(GoTo goTo) {
        super(goTo);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View sessionView = inflater.inflate(R.layout.item_schedule, parent, false);

        return new ScheduleViewHolder(sessionView);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder viewHolder, final int position) {
        final Session sessionAtPos = mDataList.get(position);

        // Weekdays are compared as ints. The header shows only where the day differs from the
        // previous row, so days 0, 0, 2 put headers at rows 0 and 2; this groups days only if
        // mDataList is ordered by day.
        if (position != 0 && sessionAtPos.getWeekDay()
                == mDataList.get(position - 1).getWeekDay()) {
            viewHolder.getWeekDayTextView().setVisibility(View.GONE);
        } else {
            viewHolder.getWeekDayTextView().setText(sessionAtPos.getWeekDayText());
            viewHolder.getWeekDayTextView().setVisibility(View.VISIBLE);
        }
        // Utils.formatTime turns each hour and minute pair into the text shown for both ends of
        // the session.
        viewHolder.getFromTimeTextView().setText(Utils.formatTime(sessionAtPos.getFromHour(),
                sessionAtPos.getFromMinute()));
        viewHolder.getToTimeTextView().setText(Utils.formatTime(sessionAtPos.getToHour(),
                sessionAtPos.getToMinute()));
        viewHolder.getSubjectNameTextView().setText(sessionAtPos.getSubject().getTitle());

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToSubjectActivity(sessionAtPos.getSubject().getId());
            }
        });
    }
}
