/*
 * Dialog for picking a subject from one of two lists, schedule or archive, switched by two image
 * buttons. The chosen subject starts as the one passed in. Picking a row in the adapter replaces
 * it and dismisses, and the dismiss listener then reports whatever subject is current, so closing
 * without a pick reports the original subject back unchanged. The list shown first matches the
 * current subject: an archived subject opens the archive list.
 */
package com.alritix.snapnotes.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.adapter.SelectSubjectAdapter;

import java.util.List;

public class SelectSubjectDialog extends MyDialog {

    /**
     * Called once per dismissal with the final subject.
     */
    public interface SubjectChangedListener { void subjectChanged(Subject subject); }
    private Subject mSubject;
    private List<Subject> mScheduleSubjectList;
    private List<Subject> mArchiveSubjectList;
    private SubjectChangedListener mSubjectChangedListener;
    private RecyclerView mRecyclerView;
    private ImageView mScheduleImageView;
    private ImageView mArchiveImageView;
    private SelectSubjectAdapter mSelectSubjectAdapter;
    private TextView mTextView;

    public SelectSubjectDialog(Context context, Subject subject, List<Subject> scheduleSubjectList,
                               List<Subject> archiveSubjectList, SubjectChangedListener subjectChangedListener) {
        super(context);
        mSubject = subject;
        mSubjectChangedListener = subjectChangedListener;
        mScheduleSubjectList = scheduleSubjectList;
        mArchiveSubjectList = archiveSubjectList;
        // Registered in the constructor, so every dismissal reaches the listener, whatever closed
        // the dialog; a null listener is skipped.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mSubjectChangedListener != null) mSubjectChangedListener.subjectChanged(mSubject);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_subject);
        mScheduleImageView = (ImageView) findViewById(R.id.schedule);
        mArchiveImageView = (ImageView) findViewById(R.id.archive);
        mTextView = (TextView) findViewById(R.id.empty_message);

        mScheduleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listScheduleSubjects();
            }
        });
        mArchiveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listArchiveSubjects();
            }
        });
        // The adapter's callback only stores the pick and dismisses; the dismiss listener does the
        // reporting, so a pick and a plain close end up on one path.
        mSelectSubjectAdapter = new SelectSubjectAdapter(mSubject, new SubjectChangedListener() {
            @Override
            public void subjectChanged(Subject subject) {
                mSubject = subject;
                dismiss();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.subjects_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mSelectSubjectAdapter);

        // A non-null archive date marks the subject as archived; mSubject must be non-null at this
        // point.
        if (mSubject.getDateArchived() != null) {
            listArchiveSubjects();
        } else {
            listScheduleSubjects();
        }
    }

    /**
     * Reads the adapter's count after a list has been set and shows the empty message in place of
     * the list when it has no rows.
     */
    private void checkIfEmpty() {
        if (mSelectSubjectAdapter.getItemCount() == 0) {
            mTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void listScheduleSubjects() {
        mSelectSubjectAdapter.setSubjects(mScheduleSubjectList);
        // The primary-coloured icon marks the active list and the other icon gets the plain
        // version.
        mScheduleImageView.setImageResource(R.drawable.schedule_primary_70dp);
        mArchiveImageView.setImageResource(R.drawable.archive_70dp);
        checkIfEmpty();
    }

    private void listArchiveSubjects() {
        // Mirror of listScheduleSubjects, with the two icons' roles swapped.
        mSelectSubjectAdapter.setSubjects(mArchiveSubjectList);
        mArchiveImageView.setImageResource(R.drawable.archive_primary_70dp);
        mScheduleImageView.setImageResource(R.drawable.schedule_70dp);
        checkIfEmpty();
    }
}
