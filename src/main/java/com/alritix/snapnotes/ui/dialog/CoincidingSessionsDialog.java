/*
 * Dialog listing subjects whose sessions coincide, fetched through a listener on every creation or
 * resume, and closing itself once that list is empty. The adapter is made in the constructor, so
 * onResume can feed it at any point; onCreate builds the RecyclerView around it and calls onResume
 * for the first fill.
 */
package com.alritix.snapnotes.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.Resumable;
import com.alritix.snapnotes.ui.adapter.CoincidingSessionsAdapter;

import java.util.List;

public class CoincidingSessionsDialog extends MyDialog implements Resumable {

    /**
     * Supplied by the host, and it must return a non-null list, since onResume calls size() on the
     * result.
     */
    public interface SubjectListRequestListener {
        List<Subject> requestSubjectList();
    }

    private CoincidingSessionsAdapter mCoincidingSessionsAdapter;
    private SubjectListRequestListener mSubjectListRequestListener;

    public CoincidingSessionsDialog(Context context, SubjectListRequestListener subjectListRequestListener) {
        super(context);
        mSubjectListRequestListener = subjectListRequestListener;
        mCoincidingSessionsAdapter = new CoincidingSessionsAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_coinciding_sessions);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sessions_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mCoincidingSessionsAdapter);

        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        onResume(); // initialize the list of sessions here
    }

    @Override
    public void onResume() {
        // We do not want this dialog to stay open if there are no coinciding sessions present
        List<Subject> coincidingSessions = mSubjectListRequestListener.requestSubjectList();
        // An empty result closes the dialog even when reached from onCreate, so it can dismiss
        // before the user ever sees a row.
        if (coincidingSessions.size() == 0) {
            dismiss();
        } else {
            // A non-empty result replaces the adapter's rows wholesale.
            mCoincidingSessionsAdapter.setSubjectList(coincidingSessions);
        }
    }
}
