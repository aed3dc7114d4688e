/*
 * Home screen with four image buttons. Two buttons start a camera flow, but only when the subject
 * DAO reports subjects; otherwise a toast asks the user to add subjects first. One button opens
 * subject navigation and one shows the about dialog. A welcome dialog appears on create until its
 * callback stores a preference flag. When the activity is finishing, onDestroy clears the temp
 * directory before the base class closes its DAOs.
 */
package com.alritix.snapnotes.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.ui.activity.camera.MultipleSnapsCameraActivity;
import com.alritix.snapnotes.ui.activity.subject.SubjectNavigationActivity;
import com.alritix.snapnotes.ui.dialog.AboutDialog;
import com.alritix.snapnotes.ui.dialog.WelcomeDialog;
import com.alritix.snapnotes.utils.FileUtils;

public class HomeActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView takeSnapImageView = (ImageView) findViewById(R.id.take_snap);
		takeSnapImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (HomeActivity.this.areThereSubjects()) {
					// A null subject makes the base class give the new snap the DAO's current
					// subject.
					dispatchTakePictureIntent(null);
				} else {
					thereAreNoSubjects();
				}
			}
		});

		ImageView checkNotesImageView = (ImageView) findViewById(R.id.check_notes);
		checkNotesImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(HomeActivity.this, SubjectNavigationActivity.class));
			}
		});

		ImageView quickSnapImageView = (ImageView) findViewById(R.id.quick_snap);
		quickSnapImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (HomeActivity.this.areThereSubjects()) {
					startActivity(new Intent(HomeActivity.this, MultipleSnapsCameraActivity.class));
				} else {
					thereAreNoSubjects();
				}
			}
		});

		ImageView infoImageView = (ImageView) findViewById(R.id.about);
		infoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AboutDialog(HomeActivity.this).show();
			}
		});

		Log.e("TAG", "dontShowMe? " + getPrefsDAO().loadDontShowWelcomeDialog());
		// Show welcome dialog only once to the user
		if (!getPrefsDAO().loadDontShowWelcomeDialog()) {
			new WelcomeDialog(HomeActivity.this, new Runnable() {
				@Override
				public void run() {
					// The flag is saved only when the dialog runs this callback; until then the
					// welcome dialog shows on every create.
					HomeActivity.this.getPrefsDAO().saveDontShowWelcomeDialog();
				}
			}).show();
		}
	}

	private boolean areThereSubjects() {
		return getDAO().getSubjectDAO().areThereSubjects();
	}

	private void thereAreNoSubjects() {
		Toast.makeText(this, "You must add subjects in the CHECK NOTES section first, to be able to take snaps", Toast.LENGTH_LONG).show();
	}

	/**
	 * Left empty because the base onCreate calls this before the findViewById calls above run; the
	 * listeners are wired in onCreate after super.onCreate has set the layout.
	 */
	@Override
	protected void initializeViews() {

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_home;
	}

	@Override
	protected void onDestroy() {
		// isFinishing is false when the activity is destroyed for a configuration change, so temp
		// files survive a rotation; clearing runs before super.onDestroy closes the DAO.
		if (isFinishing()) {
			FileUtils.clearTempDir(HomeActivity.this);
		}
		super.onDestroy();
	}
}
