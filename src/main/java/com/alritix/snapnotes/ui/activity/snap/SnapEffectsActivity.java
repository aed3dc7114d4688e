/*
 * Applies an effects mode to a cropped snap and saves the result to a persistent file. The option
 * button shows or hides an effects toolbar, and back hides it first. Each of the toolbar's four
 * buttons switches the view's mode inside a progress task. Submit takes the edited bitmap, writes
 * it as a persistent JPEG, sets it as the snap's processed file, and returns the snap only if that
 * write succeeded.
 */
package com.alritix.snapnotes.ui.activity.snap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.EffectsMode;
import com.alritix.snapnotes.ui.view.SnapEffectsView;
import com.alritix.snapnotes.ui.view.SnapView;
import com.alritix.snapnotes.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class SnapEffectsActivity extends SnapEditActivity {
	private ViewGroup mEffectsToolbarLayout;
	private SnapEffectsView mSnapEffectsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The option button serves as the effects toggle on this screen.
		mOptionImageView.setImageResource(R.drawable.effects_bg_30dp);
		getEffectsImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar switches between VISIBLE and INVISIBLE, so it keeps its layout space
				// while hidden.
				if (mEffectsToolbarLayout.getVisibility() == View.VISIBLE) {
					mEffectsToolbarLayout.setVisibility(View.INVISIBLE);
				} else {
					mEffectsToolbarLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageView originalEffectImageView = (ImageView) findViewById(R.id.effects_original);
		originalEffectImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEffectsMode(EffectsMode.ORIGINAL);
			}
		});

		ImageView magicEffectImageView = (ImageView) findViewById(R.id.effects_magic);
		magicEffectImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEffectsMode(EffectsMode.MAGIC);
			}
		});

		ImageView grayEffectImageView = (ImageView) findViewById(R.id.effects_gray);
		grayEffectImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEffectsMode(EffectsMode.GRAY);
			}
		});

		ImageView blackAndWhiteEffectImageView = (ImageView) findViewById(R.id.effects_bw);
		blackAndWhiteEffectImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEffectsMode(EffectsMode.BW);
			}
		});
	}

	@Override
	protected void setSnapViewMargins(RelativeLayout.LayoutParams lp) {
		// The effects view spans the full width, unlike the crop view.
		lp.setMargins(0, 0, 0, 0);
	}

	private void setEffectsMode(final EffectsMode effectsMode) {
		final Runnable setEffectsModeRunnable = new Runnable() {
			@Override
			public void run() {
				mSnapEffectsView.setEffectsMode(effectsMode);
			}
		};

		// The message uses the mode's enum name, for example "Applying GRAY effects mode..".
		new ProgressDialogAsyncTask<Void, Void, Void>("Applying "
				+ effectsMode + " effects mode..") {
			@Override
			protected Void doInBackground(Void... params) {
				setEffectsModeRunnable.run();
				return null;
			}
		}.execute();
	}

	@Override
	protected void submit() {

		// The callable defers reading the edited bitmap to the task's background step.
		final Callable<Bitmap> bitmapCallable = new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				return mSnapEffectsView.getEdittedBitmap();
			}
		};

		// The Boolean result carries write success from the background step to onPostExecute.
		new ProgressDialogAsyncTask<Void, Void, Boolean>("Processing snap..") {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Bitmap bitmap = bitmapCallable.call();
					File file = FileUtils
							.createPersistentFile(SnapEffectsActivity.this);
					if (FileUtils.saveSnapBitmapToJpegFile(file, bitmap)) {
						mSnap.setProcessedFile(file);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The result is false both when the write reports failure and when any exception
				// is thrown.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				// When saving failed the snap is not handed back, and the user stays here.
				super.onPostExecute(saved);
				if (saved) {
					returnSnap();
				} else {
					Toast.makeText(SnapEffectsActivity.this, "The snap could not be saved !", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	@Override
	protected SnapView getSnapView() {
		return mSnapEffectsView;
	}

	private ImageView getEffectsImageView() {
		return mOptionImageView;
	}

	@Override
	protected SnapView createSnapView() {
		// The view is built from the snap as it arrived from the crop screen.
		mSnapEffectsView = new SnapEffectsView(this, mSnap);
		return mSnapEffectsView;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open effects toolbar, and only leaves the screen when the toolbar
		// is already hidden.
		if (mEffectsToolbarLayout.getVisibility() == View.VISIBLE) {
			mEffectsToolbarLayout.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initializeViews() {
		// super runs first so the base views are found, then the effects toolbar is looked up.
		super.initializeViews();
		mEffectsToolbarLayout = (ViewGroup) findViewById(R.id.effects_mode_toolbar);
	}
}
