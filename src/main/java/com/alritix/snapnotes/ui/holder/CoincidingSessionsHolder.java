/*
 * Keeps the views of one row in the coinciding-sessions list: a subject's title, a text view for
 * its sessions, and an edit button. They are found once in the constructor. Unlike the other row
 * holders, this one offers no row-wide click setter; the edit button is returned for binding
 * instead.
 */
package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alritix.snapnotes.R;

/**
 * A row of item_coinciding_sessions: the subject's title, its sessions and an edit button.
 */
public class CoincidingSessionsHolder extends RecyclerView.ViewHolder {

    private TextView mSubjectTitleTextView;
    private TextView mSubjectCoincidingSessionsTextView;
    private Button mSubjectEditButton;

    public CoincidingSessionsHolder(View itemView) {
        super(itemView);
        mSubjectTitleTextView = (TextView) itemView.findViewById(R.id.subject_title);
        mSubjectCoincidingSessionsTextView = (TextView) itemView.findViewById(R.id.coinciding_sessions);
        mSubjectEditButton = (Button) itemView.findViewById(R.id.edit_subject);
    }

    public TextView getSubjectTitleTextView() {
        return mSubjectTitleTextView;
    }

    public TextView getSubjectCoincidingSessionsTextView() {
        return mSubjectCoincidingSessionsTextView;
    }

    public Button getSubjectEditButton() {
        return mSubjectEditButton;
    }
}
