/*
 * Lets the user enter a subject's title and weekly sessions and stores them. onCreate either reads
 * the stored subject's title and sessions or starts a blank subject, and the session adapter works
 * on that same Subject object. saveSubject copies in the trimmed title and runs its checks in
 * order, showing a toast or the coinciding-sessions dialog for the first check that fails. Only
 * when all checks pass does it create or update the row and close the screen.
 */
package com.alritix.snapnotes.ui.activity.subject;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.adapter.SessionRecyclerAdapter;

/**
 * Creates a subject (no SUBJECT_ID_INTENT extra) or edits the stored one, with its title and its
 * weekly sessions. Nothing is saved while the title is empty or the sessions are invalid or
 * collide with another scheduled subject.
 */
public class EditSubjectActivity extends MyActivity {

    private Subject mSubject;
    private EditText mTitleEditText;
    private SessionRecyclerAdapter mSessionRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presence of the extra alone selects edit mode; its value then gives the id.
        if (getIntent().hasExtra(SubjectActivity.SUBJECT_ID_INTENT)) {
            mSubject = getDAO().getSubjectDAO().readSubject(
                    getIntent().getLongExtra(SubjectActivity.SUBJECT_ID_INTENT, Subject.NO_ID),
                    Subject.Field.TITLE | Subject.Field.SESSION_LIST);
            setTitle("Edit Subject");
        } else {
            mSubject = new Subject();
            setTitle("New Subject");
        }
        // mTitleEditText is assigned only in initializeViews, so that must have run by this point.
        mTitleEditText.setText(mSubject.getTitle());

        // The adapter gets mSubject itself. saveSubject reads the sessions only from mSubject, so
        // the adapter's changes are what get checked and saved.
        mSessionRecyclerAdapter = new SessionRecyclerAdapter(mSubject);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sessions_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mSessionRecyclerAdapter);

        findViewById(R.id.add_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSessionRecyclerAdapter.addSession();
            }
        });

        findViewById(R.id.clear_sessions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSessionRecyclerAdapter.clearAllSessions();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSubject();
            }
        });
    }

    /**
     * The lists show the title's first letter, so it can't be empty. The other subjects' sessions
     * are checked last, as SubjectActivity does before scheduling a subject again.
     */
    private void saveSubject() {
        // The title is trimmed, so a title of only spaces counts as empty.
        mSubject.setTitle(mTitleEditText.getText().toString().trim());

        if (mSubject.getTitle().isEmpty()) {
            Toast.makeText(this, "The subject needs a title !", Toast.LENGTH_LONG).show();
        } else if (!mSubject.sessionsStartBeforeEnd()) {
            Toast.makeText(this, "A session can't end before it starts !", Toast.LENGTH_LONG).show();
        } else if (mSubject.sessionsCoincide()) {
            Toast.makeText(this, "Sessions of this subject coincide !", Toast.LENGTH_LONG).show();
        } else if (getDAO().getSubjectDAO().coincidingSubjects(mSubject).size() > 0) {
            showCoincidingSessionsDialog(mSubject);
        } else {
            // The choice depends on the subject, not the intent. A new subject is inserted whole,
            // while an existing one gets only its title and session list written.
            if (mSubject.isNewSubject()) {
                getDAO().getSubjectDAO().createSubject(mSubject);
            } else {
                getDAO().getSubjectDAO().updateSubject(mSubject, Subject.Field.TITLE | Subject.Field.SESSION_LIST);
            }
            // Reached only after a save. Every failed check keeps the screen open with the user's
            // input.
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_subject;
    }

    @Override
    protected void initializeViews() {
        mTitleEditText = (EditText) findViewById(R.id.title_edittext);
    }
}
