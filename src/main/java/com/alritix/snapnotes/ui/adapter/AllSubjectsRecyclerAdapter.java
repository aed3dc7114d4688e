/*
 * Binds subjects to rows that show a title, an icon chosen by whether the subject has an archive
 * date, and a first-letter header. Tapping a row passes the subject's id to sendToSubjectActivity.
 * The list and that navigation are inherited from SubjectNavigationRecyclerAdapter, which is built
 * with the GoTo given here.
 */
package com.alritix.snapnotes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.holder.AllSubjectsViewHolder;

public class AllSubjectsRecyclerAdapter extends SubjectNavigationRecyclerAdapter<Subject, AllSubjectsViewHolder> {

    public AllSubjectsRecyclerAdapter(GoTo goTo) {
        super(goTo);
    }

    @Override
    public AllSubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View allSubjectsView = inflater.inflate(R.layout.item_allsubjects, parent, false);

        return new AllSubjectsViewHolder(allSubjectsView);
    }

    @Override
    public void onBindViewHolder(AllSubjectsViewHolder viewHolder, final int position) {
        final Subject subjectAtPos = mDataList.get(position);

        // A letter header appears only where the upper-cased first letter differs from the
        // previous row's. Titles Art, algebra, Biology show A, nothing, B. The grouping holds only
        // if titles with equal first letters sit next to each other in mDataList.
        if (position != 0 && subjectAtPos.getTitle().substring(0, 1).toUpperCase().equals
                (mDataList.get(position - 1).getTitle().substring(0, 1).toUpperCase())) {
            viewHolder.getAlphabetOrder().setVisibility(View.GONE);
        } else {
            viewHolder.getAlphabetOrder().setText(subjectAtPos.getTitle()
                    .substring(0, 1).toUpperCase());
            viewHolder.getAlphabetOrder().setVisibility(View.VISIBLE);
        }

        // A non-null archive date selects the archive icon; any other subject gets the schedule
        // icon.
        if (subjectAtPos.getDateArchived() != null) {
            viewHolder.getArchivedImage().setImageResource(R.drawable.archive_bg_30dp);
        } else {
            viewHolder.getArchivedImage().setImageResource(R.drawable.schedule_bg_30dp);
        }
        viewHolder.getSubjectNameTextView().setText(subjectAtPos.getTitle());

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToSubjectActivity(subjectAtPos.getId());
            }
        });
    }
}
