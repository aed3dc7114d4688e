/*
 * Shows subjects as a single-choice radio list and reports each new choice to a
 * SubjectChangedListener. The chosen subject is kept as data. The radio button currently showing
 * it is kept separately, so a new choice can uncheck that button directly even though recycled
 * rows share views.
 */
package com.alritix.snapnotes.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.dialog.SelectSubjectDialog;
import com.alritix.snapnotes.ui.holder.SelectSubjectViewHolder;

import java.util.List;

public class SelectSubjectAdapter extends RecyclerView.Adapter<SelectSubjectViewHolder> {

    private List<Subject> mSubjects;
    /**
     * Starts as the subject passed in; rows whose subject equals it are bound as checked.
     */
    private Subject mSelectedSubject;
    /**
     * The view now displaying the check, or null when no bound row shows it.
     */
    private RadioButton mSelectedSubjectRadioButton;
    private SelectSubjectDialog.SubjectChangedListener mSubjectChangedListener;

    public SelectSubjectAdapter(Subject selectedSubject,
                                SelectSubjectDialog.SubjectChangedListener subjectChangedListener) {
        mSelectedSubject = selectedSubject;
        mSubjectChangedListener = subjectChangedListener;
    }

    @Override
    public SelectSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subject_select, parent, false);
        return new SelectSubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectSubjectViewHolder holder, final int position) {
        final Subject subject = mSubjects.get(position);

        holder.getSubjectTextView().setText(subject.getTitle());
        holder.getGlobalLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row only checks the radio button; the change listener
                // does the rest.
                holder.getSubjectRadioButton().setChecked(true);
            }
        });
        // The old listener is removed before the checked state is restored. Otherwise rebinding a
        // row could fire a stale listener tied to an earlier position and report a change the user
        // never made.
        holder.getSubjectRadioButton().setOnCheckedChangeListener(null);
        holder.getSubjectRadioButton().setChecked(subject.equals(mSelectedSubject));
        holder.getSubjectRadioButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the previous button runs its listener with false, which does
                    // nothing, so only one button stays checked on screen.
                    if (mSelectedSubjectRadioButton != null) {
                        mSelectedSubjectRadioButton.setChecked(false);
                    }
                    mSelectedSubjectRadioButton = holder.getSubjectRadioButton();
                    // Uses the position captured at bind time. The notifyDataSetChanged call in
                    // setSubjects rebinds rows and refreshes that position.
                    mSelectedSubject = mSubjects.get(position);
                    if (mSubjectChangedListener != null) {
                        mSubjectChangedListener.subjectChanged(mSelectedSubject);
                    }
                }
            }
        });
        // Remembers which view shows the selection so the next choice can uncheck it. A recycled
        // view that no longer shows it is forgotten, so a tap on its new row does not uncheck it.
        if (holder.getSubjectRadioButton().isChecked()) {
            mSelectedSubjectRadioButton = holder.getSubjectRadioButton();
        } else if (holder.getSubjectRadioButton() == mSelectedSubjectRadioButton) {
            mSelectedSubjectRadioButton = null;
        }
    }

    @Override
    public int getItemCount() {
        return mSubjects != null ? mSubjects.size() : 0;
    }

    public void setSubjects(List<Subject> subjects) {
        this.mSubjects = subjects;
        notifyDataSetChanged();
    }
}
