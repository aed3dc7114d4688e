/*
 * Lists subjects, each with its title, an edit button and all its sessions as text, one session
 * per line. setSubjectList swaps in a new list and redraws every row; until it is called the
 * adapter reports no items.
 */
package com.alritix.snapnotes.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.subject.EditSubjectActivity;
import com.alritix.snapnotes.ui.activity.subject.SubjectActivity;
import com.alritix.snapnotes.ui.holder.CoincidingSessionsHolder;

import java.util.List;

public class CoincidingSessionsAdapter extends RecyclerView.Adapter<CoincidingSessionsHolder> {

    private List<Subject> mSubjectList;

    @Override
    public CoincidingSessionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View sessionView = inflater.inflate(R.layout.item_coinciding_sessions, parent, false);

        return new CoincidingSessionsHolder(sessionView);
    }

    @Override
    public void onBindViewHolder(CoincidingSessionsHolder holder, int position) {
        final Subject subject = mSubjectList.get(position);

        holder.getSubjectTitleTextView().setText(subject.getTitle());

        // Opens EditSubjectActivity with the subject's id under SubjectActivity.SUBJECT_ID_INTENT.
        // The listener is set again on every bind, so a recycled button always edits the subject
        // its row now shows.
        holder.getSubjectEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EditSubjectActivity.class);
                intent.putExtra(SubjectActivity.SUBJECT_ID_INTENT, subject.getId());
                v.getContext().startActivity(intent);
            }
        });

        StringBuilder coincidingSessionsString = new StringBuilder();
        // index++ is tested before it grows, so a newline goes before every session but the first.
        // Three sessions give two separators and no trailing one; each line is whatever
        // Session.toString returns.
        int index = 0;
        for (Session session : subject.getSessionList()) {
            if (index++ != 0) {
                coincidingSessionsString.append('\n');
            }
            coincidingSessionsString.append(session.toString());
        }
        holder.getSubjectCoincidingSessionsTextView().setText(coincidingSessionsString);
    }

    @Override
    public int getItemCount() {
        // The list is null until setSubjectList runs, and a null list counts as empty.
        return mSubjectList != null ? mSubjectList.size() : 0;
    }

    public void setSubjectList(List<Subject> subjectList) {
        mSubjectList = subjectList;
        notifyDataSetChanged();
    }
}
