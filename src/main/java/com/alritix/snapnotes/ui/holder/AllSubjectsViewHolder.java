/*
 * Keeps the views of one subject row: its initial-letter header, an image showing whether the
 * subject is scheduled or archived, and its title. The lookups happen once, when the holder is
 * made, and the getters hand the views out for binding.
 */
package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritix.snapnotes.R;

/**
 * A row of item_allsubjects: the initial-letter header, the schedule/archive icon and the title.
 */
public class AllSubjectsViewHolder extends RecyclerView.ViewHolder {

    private TextView mAlphabetOrder;
    private ImageView mArchivedImage;
    private TextView mSubjectNameTextView;

    public AllSubjectsViewHolder(View itemView) {
        super(itemView);
        mAlphabetOrder = (TextView) itemView.findViewById(R.id.alphabet_order);
        mArchivedImage = (ImageView) itemView.findViewById(R.id.archived_image);
        mSubjectNameTextView = (TextView) itemView.findViewById(R.id.subject_name);
    }

    public TextView getAlphabetOrder() {
        return mAlphabetOrder;
    }

    public ImageView getArchivedImage() {
        return mArchivedImage;
    }

    public TextView getSubjectNameTextView() {
        return mSubjectNameTextView;
    }

    /**
     * The listener goes on the whole row, so a tap anywhere on it counts, not only a tap on the
     * title.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }
}
