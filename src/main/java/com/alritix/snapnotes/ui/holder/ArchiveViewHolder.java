/*
 * Keeps one archived subject row's views: a year header, the subject's title, and the dates it was
 * added and archived. All four are looked up once in the constructor and filled through the
 * getters each time the row is bound.
 */
package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritix.snapnotes.R;

/**
 * A row of item_archive: the year header, the title and the added and archived dates.
 */
public class ArchiveViewHolder extends RecyclerView.ViewHolder {

    private TextView mArchivedYearTextView;
    private TextView mSubjectNameTextView;
    private TextView mAddedDateTextView;
    private TextView mArchivedDateTextView;

    public ArchiveViewHolder(View itemView) {
        super(itemView);
        mArchivedYearTextView = (TextView) itemView.findViewById(R.id.archived_year);
        mSubjectNameTextView = (TextView) itemView.findViewById(R.id.subject_name);
        mAddedDateTextView = (TextView) itemView.findViewById(R.id.added_date);
        mArchivedDateTextView = (TextView) itemView.findViewById(R.id.archived_date);
    }

    public TextView getArchivedYearTextView() {
        return mArchivedYearTextView;
    }

    public TextView getSubjectNameTextView() {
        return mSubjectNameTextView;
    }

    public TextView getAddedDateTextView() {
        return mAddedDateTextView;
    }

    public TextView getArchivedDateTextView() {
        return mArchivedDateTextView;
    }

    /**
     * The listener is set on itemView, the whole row, not on any one of its text views.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }
}
