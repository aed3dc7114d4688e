/*
 * Base screen for the crop and effects steps. It reads the snap from saved state or from the
 * launch intent, wires the rotate, submit and subject controls, and inserts the subclass's snap
 * view into the root layout between the subject bar and the toolbar. Subclasses supply the view,
 * its margins and the submit action. They may override prepareSnap to copy view state into the
 * snap before returnSnap sends it back in an OK result and finishes. The snap is saved with the
 * instance state under the same key that intents use.
 */
package com.alritix.snapnotes.ui.activity.snap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.dialog.SelectSubjectDialog;
import com.alritix.snapnotes.ui.view.SnapView;

public abstract class SnapEditActivity extends MyActivity {
	/**
	 * This one key is used for launch extras, result extras and saved instance state.
	 */
	public static final String SNAP_INTENT = "SNAP_INTENT";

	private TextView mSelectedSubjectTextView;
	protected ImageView mOptionImageView;
	protected Snap mSnap;
	private ImageView mRotateRightImageView;
	private ImageView mRotateLeftImageView;
	private ImageView mSubmitImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes precedence, so a recreated screen keeps changes such as a new subject
		// rather than the snap from the launch intent.
		if (savedInstanceState != null) {
			mSnap = savedInstanceState.getParcelable(SNAP_INTENT);
		} else {
			mSnap = getIntent().getParcelableExtra(SNAP_INTENT);
		}
		
		// These views must already be found by initializeViews when this runs.
		mRotateRightImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rotateRight();
			}
		});

		mRotateLeftImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rotateLeft();
			}
		});
		
		mSubmitImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		// The snap and its subject must be non-null here.
		mSelectedSubjectTextView.setText(mSnap.getSubject().getTitle());

		ViewGroup selectedSubjectLayout = (ViewGroup) findViewById(R.id.selected_subject_layout);
		selectedSubjectLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is given the current subject and both subject lists, and it reports a
				// choice through setSubject.
				new SelectSubjectDialog(SnapEditActivity.this, mSnap.getSubject(),
						getScheduleSubjects(), getArchiveSubjects(),
						new SelectSubjectDialog.SubjectChangedListener() {
					@Override
					public void subjectChanged(Subject newSubject) {
						setSubject(newSubject);
					}
				}).show();
			}
		});

		try {
			// This runs after mSnap is set, because both subclasses pass the snap to their view
			// constructors.
			SnapView snapView = createSnapView();
	
			// A zero height plus the ABOVE and BELOW rules makes the view fill exactly the space
			// between the subject bar and the toolbar.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
			lp.addRule(RelativeLayout.ABOVE, R.id.toolbar);
			lp.addRule(RelativeLayout.BELOW, R.id.selected_subject_layout);
			setSnapViewMargins(lp);
			snapView.setLayoutParams(lp);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_snap_root);
			// Index 0 places the view first among the root's children, beneath the other controls
			// in drawing order.
			layout.addView(snapView, 0);
		} catch (IllegalArgumentException e) {
			Toast.makeText(this, "Image not found !", Toast.LENGTH_LONG).show();
			finish();
		}

	}
	
	private void rotateRight() {

		final Runnable rotateRightRunnable = new Runnable() {
			public void run() {
				// The rotation itself runs in the progress task's background step, through
				// whichever view the subclass returns.
				getSnapView().rotateRight();
			}
		};

		new ProgressDialogAsyncTask<Void, Void, Void>("Rotating right..") {
			@Override
			protected Void doInBackground(Void... params) {
				rotateRightRunnable.run();
				return null;
			}
		}.execute();
	
	}

	private void setSubject(Subject newSubject) {
		// Both the snap and the label are updated, so the chosen subject is returned with the
		// snap.
		mSnap.setSubject(newSubject);
		mSelectedSubjectTextView.setText(newSubject.getTitle());
	}

	private void rotateLeft() {

		final Runnable rotateLeftRunnable = new Runnable() {
			public void run() {
				getSnapView().rotateLeft();
			}
		};

		new ProgressDialogAsyncTask<Void, Void, Void>("Rotating left..") {
			@Override
			protected Void doInBackground(Void... params) {
				rotateLeftRunnable.run();
				return null;
			}
		}.execute();

	}

	protected abstract void setSnapViewMargins(RelativeLayout.LayoutParams lp);

	protected abstract void submit();

	/**
	 * Callers that need view state in the result call prepareSnap first; this method only sends
	 * mSnap back as it is.
	 */
	protected void returnSnap() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(SNAP_INTENT, mSnap);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * The default does nothing, for subclasses with no view state to copy.
	 */
	protected void prepareSnap() {
	}

	protected abstract SnapView getSnapView();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The snap is stored after super, so it is restored on recreation by the check in
		// onCreate.
		outState.putParcelable(SNAP_INTENT, mSnap);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_snap_edit;
	}

	@Override
	protected void initializeViews() {
		mSelectedSubjectTextView = (TextView) findViewById(R.id.subject_title);
		mRotateRightImageView = (ImageView) findViewById(R.id.rotate_right);
		mRotateLeftImageView = (ImageView) findViewById(R.id.rotate_left);
		mOptionImageView = (ImageView) findViewById(R.id.option);
		mSubmitImageView = (ImageView) findViewById(R.id.submit);
	}

	protected abstract SnapView createSnapView();
}
