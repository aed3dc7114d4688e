/*
 * Binds archived subjects to rows that show the created and archived dates as day and short month,
 * plus a year header. Tapping a row passes the subject's id to sendToSubjectActivity. Every
 * subject bound here must have a non-null archive date, because both the header and the date text
 * read it.
 */
package com.alritix.snapnotes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.holder.ArchiveViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ArchiveRecyclerAdapter extends SubjectNavigationRecyclerAdapter<Subject, ArchiveViewHolder> {

    /**
     * The pattern gives text such as 5 Mar in an English locale, with month names from the default
     * locale; all instances share this one formatter.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM");

    public ArchiveRecyclerAdapter(GoTo goTo) {
        super(goTo);
    }

    @Override
    public ArchiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View archiveView = inflater.inflate(R.layout.item_archive, parent, false);

        return new ArchiveViewHolder(archiveView);
    }

    @Override
    public void onBindViewHolder(ArchiveViewHolder viewHolder, final int position) {
        final Subject subjectAtPos = mDataList.get(position);

        // The year header shows only where the archive year changes from the previous row, so
        // years 2021, 2021, 2020 put headers at rows 0 and 2.
        if (position != 0 && subjectAtPos.getDateArchived().get(Calendar.YEAR) ==
                mDataList.get(position - 1).getDateArchived().get(Calendar.YEAR)) {
            viewHolder.getArchivedYearTextView().setVisibility(View.GONE);
        } else {
            // Concatenating with an empty string makes a String. Passing the int directly would
            // pick TextView.setText(int), which reads its argument as a string resource id.
            viewHolder.getArchivedYearTextView().setText("" + subjectAtPos.getDateArchived()
                        .get(Calendar.YEAR));
            viewHolder.getArchivedYearTextView().setVisibility(View.VISIBLE);
        }
        viewHolder.getAddedDateTextView().setText(DATE_FORMAT.format(subjectAtPos
                .getDateCreated().getTime()));
        viewHolder.getArchivedDateTextView().setText(DATE_FORMAT.format(subjectAtPos
                .getDateArchived().getTime()));
        viewHolder.getSubjectNameTextView().setText(subjectAtPos.getTitle());

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToSubjectActivity(subjectAtPos.getId());
            }
        });
    }
}
