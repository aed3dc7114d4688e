/*
 * Abstract base activity that sets the layout, lazily creates the SQLite and preferences DAOs, and
 * routes permission requests and activity results through single pending callbacks. Capturing or
 * importing a picture runs as a chain of Parcelable result listeners: camera or picker, then the
 * crop activity, then a background save in a ProgressDialogAsyncTask. A failed crop restarts
 * capture or import. The pending listener is saved in instance state so the chain survives
 * recreation, and running tasks are counted so the DAO is closed by onDestroy or by the last task
 * to end, whichever comes later.
 */
package com.alritix.snapnotes.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.dao.DAO;
import com.alritix.snapnotes.dao.pref.PrefsDAO;
import com.alritix.snapnotes.dao.pref.PrefsDAOSharedPreferences;
import com.alritix.snapnotes.dao.sqlite.DAOSqlite;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.camera.SingleSnapCameraActivity;
import com.alritix.snapnotes.ui.activity.snap.SnapCropActivity;
import com.alritix.snapnotes.ui.activity.snap.SnapEditActivity;
import com.alritix.snapnotes.ui.dialog.CoincidingSessionsDialog;
import com.alritix.snapnotes.ui.fragment.ProgressDialogFragment;
import com.alritix.snapnotes.utils.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class MyActivity extends AppCompatActivity {
	/**
	 * Bundle key under which the pending result listener is saved and restored.
	 */
	private static final String ACTIVITY_RESULT_LISTENER_PARCELABLE = "ACTIVITY_RESULT_LISTENER_PARCELABLE";

	private DAO mDAO;
	private PrefsDAO mPrefsDAO;
	/**
	 * Objects notified on each onResume; dialogs add themselves while open and remove themselves
	 * on dismiss.
	 */
	private List<Resumable> mResumables = new LinkedList<>();
	/**
	 * first runs when the permission is granted and second when it is denied; only one request is
	 * held, so a new request replaces a pending one.
	 */
	private Pair<Runnable, Runnable> mPermissionRunnablePair;
	/**
	 * The single outstanding result listener; every activity result goes to it whatever the
	 * request code.
	 */
	private OnActivityResultListener mActivityResultListener;
	/**
	 * Cached on first read and never refreshed here, so later changes to archived subjects are not
	 * seen by this activity instance.
	 */
	private List<Subject> mArchiveSubjects;
	/**
	 * Cached on first read like mArchiveSubjects and never reloaded here.
	 */
	private List<Subject> mScheduleSubjects;
	/**
	 * Number of ProgressDialogAsyncTasks between onPreExecute and onPostExecute; both callbacks
	 * run on the main thread, so it is changed from one thread only.
	 */
	private int mRunningTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the go_back lookup and before initializeViews, and
		// subclasses call findViewById only after super.onCreate.
		setContentView(getLayoutResId());

		if (savedInstanceState != null) {
			// Restoring the listener lets a camera or crop result that arrives after recreation
			// continue the chain; the value is null when no result was pending.
			mActivityResultListener = savedInstanceState.getParcelable(ACTIVITY_RESULT_LISTENER_PARCELABLE);
			// A progress dialog restored with the activity belongs to a task of the destroyed one,
			// which can no longer close it.
			DialogFragment progressDialogFragment = (DialogFragment) getFragmentManager()
					.findFragmentByTag(ProgressDialogFragment.class.toString());
			if (progressDialogFragment != null) {
				progressDialogFragment.dismissAllowingStateLoss();
			}
		}

		// Optional view: layouts without R.id.go_back get no back handler.
		View goBackArrow = findViewById(R.id.go_back);
		if (goBackArrow != null) {
			goBackArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}

		// Runs at the end of the base onCreate, before any subclass code that follows its
		// super.onCreate call.
		initializeViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Requires the listener to be Parcelable; a null listener is written when no result is
		// pending.
		outState.putParcelable(ACTIVITY_RESULT_LISTENER_PARCELABLE, mActivityResultListener);
	}

	/**
	 * Created on first use; onDestroy closes it only if it was created, or leaves that to the
	 * last ProgressDialogAsyncTask still running.
	 */
	public DAO getDAO() {
		if (mDAO == null) {
			mDAO = new DAOSqlite(this);
		}

		return mDAO;
	}

	/**
	 * Created on first use; if it was created, onDestroy closes it regardless of running tasks.
	 */
	protected PrefsDAO getPrefsDAO() {
		if (mPrefsDAO == null) {
			mPrefsDAO = new PrefsDAOSharedPreferences(this);
		}

		return mPrefsDAO;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// Mirrors the title into the layout's own title view when the layout has one.
		TextView titleTextView = (TextView) findViewById(R.id.title_textview);
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public void addResumable(Resumable resumable) {
		mResumables.add(resumable);
	}

	public void removeResumable(Resumable resumable) {
		mResumables.remove(resumable);
	}

	protected void requestPermission(String permission, Runnable permissionAccpeted, Runnable permissionDenied) {
		// Below API 23 permissions are granted at install, so the accepted runnable runs at once
		// and the denied one is never used.
		if (Build.VERSION.SDK_INT < 23 || hasPermission(permission)) {
			permissionAccpeted.run();
		} else {
			mPermissionRunnablePair = new Pair<>(permissionAccpeted, permissionDenied);
			// Request code 0 is fixed; onRequestPermissionsResult does not check it and relies on
			// mPermissionRunnablePair instead.
			requestPermissions(new String[]{permission}, 0);
		}
	}

	@TargetApi(23)
	protected boolean hasPermission(String permission) {
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onResume() {
		super.onResume();

		for (Resumable resumable : mResumables) {
			resumable.onResume();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults leaves the pair pending. Only index 0 is read, because
		// requestPermission asks for exactly one permission.
		if (grantResults.length > 0 && mPermissionRunnablePair != null) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mPermissionRunnablePair.first != null) {
					mPermissionRunnablePair.first.run();
				}
			} else {
				if (mPermissionRunnablePair.second != null) {
					mPermissionRunnablePair.second.run();
				}
			}

			// Cleared so a later permission result cannot run these callbacks again.
			mPermissionRunnablePair = null;
		}
	}

	/**
	 * Stores the listener and then uses request code 0; calling this again before the result
	 * arrives replaces the earlier listener.
	 */
	public void startActivityForResult(Intent intent, OnActivityResultListener activityResultListener) {
		mActivityResultListener = activityResultListener;
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mActivityResultListener != null) {
			// The listener is copied and the field cleared before dispatch, because a listener
			// usually starts the next step through startActivityForResult, which sets a new
			// listener; clearing after dispatch would erase that new one.
			OnActivityResultListener activityResultListener = mActivityResultListener;
			mActivityResultListener = null;

			// Any code other than RESULT_OK, including RESULT_CANCELED, takes the fail path.
			if (resultCode == RESULT_OK) {
				activityResultListener.onActivityResultSuccess(data, this);
			} else {
				activityResultListener.onActivityResultFail(this);
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Zero animation resources turn off the transition; both start overloads and onPause do
		// this.
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	/**
	 * Reads the MediaStore DATA column for the given content URI and returns null when the cursor
	 * has no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		} finally {
			cursor.close();
		}

		return res;
	}

	private ProgressDialogFragment showProgressDialog(String message) {
		Bundle arguments = new Bundle();
		arguments.putString(ProgressDialogFragment.MESSAGE_BUNDLE, message);

		ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
		progressDialogFragment.setArguments(arguments);

		FragmentManager fm = getFragmentManager();
		// Uses the same tag that onCreate looks up to dismiss a dialog restored with a recreated
		// activity.
		progressDialogFragment.show(fm, ProgressDialogFragment.class.toString());
		return progressDialogFragment;
	}

	private void dismissProgressDialog(ProgressDialogFragment progressDialogFragment) {
		// Allowing state loss avoids an exception when dismissal happens after
		// onSaveInstanceState.
		progressDialogFragment.dismissAllowingStateLoss();
	}

	private void dispatchTakePictureIntentPermissionsChecked(final Subject subject) {
		Intent takePictureIntent = new Intent(this, SingleSnapCameraActivity.class);
		// With a null subject the snap gets the DAO's current subject, but the listener keeps
		// null, so a retry after a failed crop resolves the current subject again.
		takePictureIntent.putExtra(SnapEditActivity.SNAP_INTENT, new Snap(subject != null ? subject : getDAO().getSubjectDAO().currentSubject()));
		startActivityForResult(takePictureIntent, new OnTakePictureResultListener(subject));
	}

	private void dispatchImportPictureIntentPermissionsChecked(final Subject subject) {
		Intent intent = new Intent();
		intent.setType("image/*");
		// ACTION_PICK with an image MIME type asks the user to pick an image; the returned URI is
		// handled by OnGalleryImportResultListener.
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, new OnGalleryImportResultListener(subject));
	}

	@Override
	protected void onDestroy() {
		// While tasks are still running their background work may use the DAO, so closing is left
		// to the last task's onPostExecute.
		if (mDAO != null && mRunningTasks == 0) {
			mDAO.close();
		}

		if (mPrefsDAO != null) {
			mPrefsDAO.close();
		}

		super.onDestroy();
	}

	protected abstract void initializeViews();

	protected abstract int getLayoutResId();

	/**
	 * Hook run after a snap has been saved in the background; the default does nothing.
	 */
	public void onEditPictureSuccess() {

	}

	protected void dispatchTakePictureIntent(final Subject subject) {
		requestPermission(Manifest.permission.CAMERA,
				new Runnable() {
					@Override
					public void run() {
						dispatchTakePictureIntentPermissionsChecked(subject);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyActivity.this, "Camera permission is required !", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Storage permission is requested before the picked file is read and copied.
	 */
	protected void dispatchImportPictureIntent(final Subject subject) {
		requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				new Runnable() {
					@Override
					public void run() {
						dispatchImportPictureIntentPermissionsChecked(subject);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyActivity.this, "Read/Write permission is required !", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Lists the subjects that coincide with subject. The dialog queries the list through the
	 * listener, and it is registered with the activity only while it is open and is unregistered
	 * on dismiss, so it reloads the list on each resume.
	 */
	protected void showCoincidingSessionsDialog(final Subject subject) {
		final CoincidingSessionsDialog coincidingSessionsDialog = new CoincidingSessionsDialog(this, new CoincidingSessionsDialog.SubjectListRequestListener() {
			@Override
			public List<Subject> requestSubjectList() {
				return getDAO().getSubjectDAO().coincidingSubjects(subject);
			}
		});

		addResumable(coincidingSessionsDialog);

		coincidingSessionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeResumable(coincidingSessionsDialog);
			}
		});

		coincidingSessionsDialog.show();
	}

	protected List<Subject> getArchiveSubjects() {
		if (mArchiveSubjects == null) {
			// Field flags are OR-combined to choose which subject columns are loaded.
			mArchiveSubjects = getDAO().getSubjectDAO().readArchiveSubjects(Subject.Field.TITLE | Subject.Field.DATE_ARCHIVED);
		}

		return mArchiveSubjects;
	}

	protected List<Subject> getScheduleSubjects() {
		if (mScheduleSubjects == null) {
			mScheduleSubjects = getDAO().getSubjectDAO().readScheduleSubjects(Subject.Field.TITLE);
		}

		return mScheduleSubjects;
	}

	/**
	 * Inner class tied to the enclosing activity. It shows a progress dialog before the work and
	 * dismisses it afterwards. Subclasses that override onPostExecute must call super or the
	 * dialog stays open, and the DAO stays open after the activity is destroyed.
	 */
	protected abstract class ProgressDialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
		private ProgressDialogFragment mProgressDialogFragment;
		private String mMessage;

		public ProgressDialogAsyncTask(String message) {
			mMessage = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Incremented before the dialog is shown and paired with the decrement in
			// onPostExecute, so onDestroy can tell whether the DAO is still needed.
			mRunningTasks++;
			mProgressDialogFragment = showProgressDialog(mMessage);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mRunningTasks--;
			// True when the activity that owns this task has been destroyed, so its dialog is no
			// longer attached.
			if (!getSupportFragmentManager().isDestroyed()) {
				dismissProgressDialog(mProgressDialogFragment);
			} else if (mRunningTasks == 0 && mDAO != null) {
				// The dialog went with the destroyed activity. The last task to end closes the DAO
				// that onDestroy left open, once the subclass's onPostExecute, which may still read
				// through it, has returned.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mDAO.close();
					}
				});
			}
		}

		/**
		 * Updates the dialog message on the main thread.
		 */
		protected void setMessage(final String message) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// mProgressDialogFragment is set in onPreExecute on the main thread; posting
					// keeps the fragment update off the background thread that calls setMessage.
					mProgressDialogFragment.setMessage(message);
				}
			});
		}
	}

	/**
	 * Parcelable so the pending listener can be saved in the activity's instance state and survive
	 * recreation.
	 */
	protected interface OnActivityResultListener extends Parcelable {
		void onActivityResultSuccess(Intent resultIntent, MyActivity activity);

		void onActivityResultFail(MyActivity activity);
	}

	/**
	 * First step of the camera chain: on success it sends the captured snap to the crop activity;
	 * a cancelled capture ends the chain.
	 */
	private static class OnTakePictureResultListener implements OnActivityResultListener {
		public static final Creator CREATOR = new Creator<OnTakePictureResultListener>() {
			@Override
			public OnTakePictureResultListener createFromParcel(Parcel source) {
				return new OnTakePictureResultListener(source);
			}

			@Override
			public OnTakePictureResultListener[] newArray(int size) {
				return new OnTakePictureResultListener[size];
			}
		};

		private Subject mSubject;

		public OnTakePictureResultListener(Subject subject) {
			mSubject = subject;
		}

		@Override
		public void onActivityResultSuccess(final Intent resultIntent, final MyActivity activity) {
			Intent intent = new Intent(activity, SnapCropActivity.class);
			// The captured snap goes to the crop activity and is also kept in the next listener,
			// so a failed crop can delete its raw file.
			Snap snap = resultIntent.getParcelableExtra(SnapEditActivity.SNAP_INTENT);
			intent.putExtra(SnapEditActivity.SNAP_INTENT, snap);
			activity.startActivityForResult(intent, new OnEditCameraPictureResultListener(mSubject, snap));
		}

		@Override
		public void onActivityResultFail(MyActivity activity) {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the subject is saved; the snap is read again from the result intent.
			dest.writeParcelable(mSubject, flags);
		}

		private OnTakePictureResultListener(Parcel in) {
			// Reads in the same order writeToParcel writes.
			mSubject = in.readParcelable(Subject.class.getClassLoader());
		}
	}

	private abstract static class OnEditPictureResultListener implements OnActivityResultListener {
		protected Subject mSubject;
		protected Snap mSnap;

		public OnEditPictureResultListener(Subject subject, Snap snap) {
			mSubject = subject;
			mSnap = snap;
		}

		@Override
		public void onActivityResultSuccess(final Intent resultIntent, final MyActivity activity) {
			// Created through activity.new because the listener is static and the activity may be
			// a new instance after recreation.
			activity.new ProgressDialogAsyncTask<Void, Void, Void>("Saving snap..") {
				@Override
				protected Void doInBackground(Void... params) {
					// Uses the snap returned by the crop activity, not mSnap, so the saved snap
					// reflects the crop.
					Snap snap = resultIntent.getParcelableExtra(SnapEditActivity.SNAP_INTENT);
					// Thumbnails and the raw file are written before the DAO row is created.
					snap.generateSmallThumbnail(activity);
					snap.generateCroppedThumbnail(activity);
					snap.persistRawFile(activity);
					activity.getDAO().getSnapDAO().createSnap(snap);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					// Runs after super.onPostExecute, so the progress dialog is dismissed first.
					activity.onEditPictureSuccess();
				}
			}.execute();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(mSubject, flags);
			// Writes subject then snap; the Parcel constructor reads them in the same order.
			dest.writeParcelable(mSnap, flags);
		}

		private OnEditPictureResultListener(Parcel in) {
			mSubject = in.readParcelable(Subject.class.getClassLoader());
			mSnap = in.readParcelable(Snap.class.getClassLoader());
		}
	}

	private static class OnEditCameraPictureResultListener extends OnEditPictureResultListener {
		public static final Creator CREATOR = new Creator<OnEditCameraPictureResultListener>() {
			@Override
			public OnEditCameraPictureResultListener createFromParcel(Parcel source) {
				return new OnEditCameraPictureResultListener(source);
			}

			@Override
			public OnEditCameraPictureResultListener[] newArray(int size) {
				return new OnEditCameraPictureResultListener[size];
			}
		};

		public OnEditCameraPictureResultListener(Subject subject, Snap snap) {
			super(subject, snap);
		}

		@Override
		public void onActivityResultFail(MyActivity activity) {
			// A cancelled crop discards the captured raw file and reopens the camera for the same
			// subject.
			mSnap.deleteRawFile();
			activity.dispatchTakePictureIntent(mSubject);
		}

		private OnEditCameraPictureResultListener(Parcel in) {
			super(in);
		}
	}

	private static class OnEditGalleryPictureResultListener extends OnEditPictureResultListener {
		public static final Creator CREATOR = new Creator<OnEditGalleryPictureResultListener>() {
			@Override
			public OnEditGalleryPictureResultListener createFromParcel(Parcel source) {
				return new OnEditGalleryPictureResultListener(source);
			}

			@Override
			public OnEditGalleryPictureResultListener[] newArray(int size) {
				return new OnEditGalleryPictureResultListener[size];
			}
		};

		public OnEditGalleryPictureResultListener(Subject subject, Snap snap) {
			super(subject, snap);
		}

		@Override
		public void onActivityResultFail(MyActivity activity) {
			// A cancelled crop reopens the image picker for the same subject.
			activity.dispatchImportPictureIntent(mSubject);
		}

		private OnEditGalleryPictureResultListener(Parcel in) {
			super(in);
		}
	}

	private static class OnGalleryImportResultListener implements OnActivityResultListener {
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator<OnGalleryImportResultListener>() {
			@Override
			public OnGalleryImportResultListener createFromParcel(Parcel source) {
				return new OnGalleryImportResultListener(source);
			}

			@Override
			public OnGalleryImportResultListener[] newArray(int size) {
				return new OnGalleryImportResultListener[size];
			}
		};
		private Subject mSubject;

		public OnGalleryImportResultListener(Subject subject) {
			mSubject = subject;
		}

		@Override
		public void onActivityResultSuccess(Intent resultIntent, final MyActivity activity) {
			String path = null;
			try {
				Uri selectedImageUri = resultIntent.getData();
				Log.d("SnapNotes", "URI::" + activity.getRealPathFromURI(selectedImageUri));
				// An exception from the query leaves path null, which leads to the toast below.
				path = activity.getRealPathFromURI(selectedImageUri);
			} catch (Exception exception) {
			}

			if (path == null || !(path.startsWith("/") || path.startsWith("file:"))) {
				// couldn't get the picture
				Toast.makeText(activity, "Couldn't load image !", Toast.LENGTH_LONG).show();
			} else {
				Snap snap = new Snap(mSubject);
				// The picked image is copied, so the crop and save steps work on a separate file
				// rather than on the picked one.
				File rawFile = FileUtils.createTemporaryFile(activity);
				FileUtils.copy(new File(path), rawFile);
				snap.setRawFile(rawFile);
				Intent intent = new Intent(activity, SnapCropActivity.class);
				intent.putExtra(SnapEditActivity.SNAP_INTENT, snap);
				activity.startActivityForResult(intent, new OnEditGalleryPictureResultListener(mSubject, snap));
			}
		}

		@Override
		public void onActivityResultFail(MyActivity activity) {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the subject is saved; the snap is built from the picked image when the result
			// arrives.
			dest.writeParcelable(mSubject, flags);
		}

		private OnGalleryImportResultListener(Parcel in) {
			mSubject = in.readParcelable(Subject.class.getClassLoader());
		}
	}
}
