/*
 * Keeps one schedule row's views: a weekday header, the session's from and to times, and the title
 * of the session's subject. The four lookups run once when the holder is created, and binding goes
 * through the getters.
 */
package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritix.snapnotes.R;

/**
 * A row of item_schedule: the weekday header, the session's times and its subject's title.
 */
public class ScheduleViewHolder extends RecyclerView.ViewHolder {

    private TextView mWeekDayTextView;
    private TextView mFromTimeTextView;
    private TextView mToTimeTextView;
    private TextView mSubjectNameTextView;

    public ScheduleViewHolder(View itemView) {
        super(itemView);
        mWeekDayTextView = (TextView) itemView.findViewById(R.id.week_day);
        mFromTimeTextView = (TextView) itemView.findViewById(R.id.from_time);
        mToTimeTextView = (TextView) itemView.findViewById(R.id.to_time);
        mSubjectNameTextView = (TextView) itemView.findViewById(R.id.subject_name);
    }

    public TextView getWeekDayTextView() {
        return mWeekDayTextView;
    }

    public TextView getFromTimeTextView() {
        return mFromTimeTextView;
    }

    public TextView getToTimeTextView() {
        return mToTimeTextView;
    }

    public TextView getSubjectNameTextView() {
        return mSubjectNameTextView;
    }

    /**
     * The listener covers the whole row through itemView, so tapping any of its texts triggers it.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }
}
