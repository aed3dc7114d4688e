/*
 * Crops a snap on top of the shared edit screen: it supplies a crop view, which runs edge
 * detection on first draw when the snap has no corners yet. Submitting crops the bitmap in a
 * progress task's background step and writes it to a temporary JPEG that becomes the snap's
 * intermediate file. It then opens the effects screen with the snap. Either result from that
 * screen deletes the temporary file; on success the returned snap replaces this one and goes back
 * to the caller. The save button skips cropping and returns the snap with only its current corners
 * recorded.
 */
package com.alritix.snapnotes.ui.activity.snap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.view.MyView;
import com.alritix.snapnotes.ui.view.SnapCropView;
import com.alritix.snapnotes.ui.view.SnapView;
import com.alritix.snapnotes.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class SnapCropActivity extends SnapEditActivity {

	private SnapCropView mSnapCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The option button serves as the save button here. This must follow super.onCreate, since
		// the base onCreate already relies on the views found by initializeViews.
		mOptionImageView.setImageResource(R.drawable.save_bg_30dp);
		getSaveImageView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// prepareSnap runs first so the corners the user dragged are stored in the snap
				// before returnSnap puts it into the result intent.
				prepareSnap();
				returnSnap();
				Toast.makeText(SnapCropActivity.this,
						"This snap has been saved for later editing !",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void setSnapViewMargins(RelativeLayout.LayoutParams lp) {
		// The crop view gets side margins from a dimension resource, while the effects screen uses
		// none.
		int horizontal_margin = (int) getResources().getDimension(
				R.dimen.snapview_horizontal_margin);
		lp.setMargins(horizontal_margin, 0, horizontal_margin, 0);
	}

	@Override
	protected void submit() {

		// Wrapping the call defers reading the crop until the task's background step, rather than
		// doing it at click time.
		Callable<Bitmap> bitmapCallable = new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				return mSnapCropView.getCroppedBitmap();
			}
		};

		new SubmitProgressDialogAsyncTask().execute(bitmapCallable);
	}

	private class SubmitProgressDialogAsyncTask extends
			ProgressDialogAsyncTask<Callable<Bitmap>, Void, Void> {

		public SubmitProgressDialogAsyncTask() {
			super("Cropping snap..");
		}

		@Override
		protected Void doInBackground(Callable<Bitmap>... bitmapCallable) {
			try {
				// Only the first callable is used; submit always passes exactly one.
				Bitmap bitmap = bitmapCallable[0].call();
				File file = FileUtils.createTemporaryFile(SnapCropActivity.this);
				// The temporary file lives only while effects are applied. Both result callbacks
				// delete it. It is set only once written.
				if (FileUtils.saveSnapBitmapToJpegFile(file, bitmap)) {
					mSnap.setIntermediateFile(file);
				}
			} catch (Exception e) {
				// Any failure, whether from the crop or the file write, leaves the intermediate
				// file unset, and onPostExecute treats that as a failed crop.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// A failed crop or write leaves no file for the effects screen; the user stays here.
			if (mSnap.getIntermediateFile() == null) {
				Toast.makeText(SnapCropActivity.this, "The snap could not be cropped !", Toast.LENGTH_LONG).show();
				// The base task's post-execution runs on both paths, after the toast and after the
				// effects screen is started.
				super.onPostExecute(nothing);
				return;
			}
			Intent intent = new Intent(SnapCropActivity.this,
					SnapEffectsActivity.class);
			// The corners are copied in before the snap is parceled, so they travel to the effects
			// screen and come back with the result.
			prepareSnap();
			intent.putExtra(SnapEditActivity.SNAP_INTENT, mSnap);
			// The listener is a static, parcelable class, so it captures no activity and receives
			// the activity as an argument in each callback.
			startActivityForResult(intent, new OnEffectsPictureResultListener());
			super.onPostExecute(nothing);
		}
	}

	/**
	 * The result listener reads and replaces the snap through these accessors.
	 */
	public Snap getSnap() {
		return mSnap;
	}

	public void setSnap(Snap snap) {
		mSnap = snap;
	}

	@Override
	protected void prepareSnap() {
		super.prepareSnap();
		// The crop view's current corners overwrite any corners the snap had.
		mSnap.setCorners(mSnapCropView.getCorners());
	}

	@Override
	protected SnapView createSnapView() {
		mSnapCropView = new SnapCropView(this, mSnap);
		if (mSnap.getCorners() == null) {
			/*
			 * Trigger automatic snap edge detection only if the snap has no
			 * corners yet, i.e. snap.getCorners returns null
			 */
			mSnapCropView
					.setOnViewFirstDrawnListener(new MyView.OnViewFirstDrawnListener() {
						@Override
						public void onViewFirstDrawn(int w, int h) {
							// Detection waits until the view has first been drawn; the reported
							// width and height are not used here.
							mSnapCropView.findEdges();
						}
					});
		}

		return mSnapCropView;
	}

	@Override
	protected SnapView getSnapView() {
		return mSnapCropView;
	}

	private ImageView getSaveImageView() {
		return mOptionImageView;
	}

	private static class OnEffectsPictureResultListener implements
			OnActivityResultListener {
		@Override
		public void onActivityResultSuccess(Intent resultIntent,
				MyActivity activity) {
			SnapCropActivity snapCropActivity = (SnapCropActivity) activity;
			// The temporary file is deleted through the current snap before it is replaced by the
			// snap that the effects screen sent back.
			snapCropActivity.getSnap().deleteIntermediateFile();
			snapCropActivity.setSnap(resultIntent
					.getParcelableExtra(SnapEditActivity.SNAP_INTENT));
			// The processed snap is handed to this screen's caller, and the crop screen finishes.
			snapCropActivity.returnSnap();
		}

		@Override
		public void onActivityResultFail(MyActivity activity) {
			SnapCropActivity snapCropActivity = (SnapCropActivity) activity;
			// On failure or cancel, the snap keeps its corners and the user stays on the crop
			// screen.
			snapCropActivity.getSnap().deleteIntermediateFile();
		}

		/**
		 * The listener has no state, so unparceling just builds a fresh instance.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SnapCropActivity.OnEffectsPictureResultListener>() {
			@Override
			public OnEffectsPictureResultListener createFromParcel(
					Parcel source) {
				return new OnEffectsPictureResultListener(source);
			}

			@Override
			public OnEffectsPictureResultListener[] newArray(int size) {
				return new OnEffectsPictureResultListener[size];
			}
		};

		public OnEffectsPictureResultListener() {
		}

		private OnEffectsPictureResultListener(Parcel in) {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}
}
