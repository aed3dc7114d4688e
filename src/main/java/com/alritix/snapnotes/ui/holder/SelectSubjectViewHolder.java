/*
 * Keeps one selectable subject row: its radio button and the subject's title, both found once in
 * the constructor.
 */
package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alritix.snapnotes.R;

/**
 * A row of item_subject_select: the whole row, its radio button and the subject's title.
 */
public class SelectSubjectViewHolder extends RecyclerView.ViewHolder {

    private RadioButton mSubjectRadioButton;
    private TextView mSubjectTextView;

    public SelectSubjectViewHolder(View itemView) {
        super(itemView);
        mSubjectRadioButton = (RadioButton) itemView.findViewById(R.id.subject_radio_button);
        mSubjectTextView = (TextView) itemView.findViewById(R.id.subject_name);
    }

    /**
     * Returns the row itself, so a listener can be put on the whole row and not only on the radio
     * button.
     */
    public View getGlobalLayout() {
        return itemView;
    }

    public RadioButton getSubjectRadioButton() {
        return mSubjectRadioButton;
    }

    public TextView getSubjectTextView() {
        return mSubjectTextView;
    }
}
