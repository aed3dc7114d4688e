/*
 * Runs a camera screen whose subclasses only supply the shutter action through
 * getTakePictureClickListener. onCreate wires up the subject picker, the flash and resolution
 * toolbars and an accelerometer listener, and then asks for the camera permission. Only after the
 * permission is granted does addCameraView create the CameraView, place it under the controls and
 * fill the resolution toolbar from the camera's picture sizes. The flash and resolution toolbars
 * never show together: opening one hides the other, and Back closes whichever is open before
 * leaving. Each tap disables the shutter, and it stays disabled until a subclass re-enables it.
 */
package com.alritix.snapnotes.ui.activity.camera;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.dialog.SelectSubjectDialog;
import com.alritix.snapnotes.ui.view.CameraView;
import com.alritix.snapnotes.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CameraActivity extends MyActivity {
    protected ImageView mTakePictureImageView;
    private ImageView mSelectedFlashModeImageView;
    private ImageView mFlashOnImageView;
    private ImageView mFlashOffImageView;
    private ImageView mFlashAutoImageView;
    private ImageView mFlashTorchImageView;
    private ViewGroup mFlashModeToolbar;
    private ViewGroup mResolutionToolbar;
    private ViewGroup mSelectedResolutionLayout;
    private LinearLayout mResolutionToolbarLayout;
    private ImageView mSelectedSubjectImageView;
    private TextView mSelectedSubjectTextView;
    private TextView mSelectedResolutionTextView;
    /**
     * Holds at most six supported picture sizes, largest area first, and is filled once by
     * addCameraView.
     */
    private List<Camera.Size> mSupportedCameraSizes;
    /**
     * Stays null until the permission is granted and the CameraView constructor succeeds, so the
     * flash and resolution handlers depend on that having happened.
     */
    protected CameraView mCameraView;
    protected Subject mSubject;
    /**
     * Kept in a field so that onDestroy can unregister the same listener instance.
     */
    private SensorEventListener mOrientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are used right after this call, so they must already be bound by
        // initializeViews when it returns.
        super.onCreate(savedInstanceState);

        final ViewGroup selectedSubjectLayout =
                (ViewGroup) findViewById(R.id.selected_subject_layout);

        selectedSubjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current subject and both subject lists, and the chosen
                // subject is passed back through setSubject.
                new SelectSubjectDialog(CameraActivity.this, mSubject,
                        getScheduleSubjects(), getArchiveSubjects(),
                        new SelectSubjectDialog.SubjectChangedListener() {
                            @Override
                            public void subjectChanged(Subject subject) {
                                setSubject(subject);
                            }
                        }).show();
            }
        });

        mTakePictureImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shutter is disabled before the subclass action runs, so a second tap
                        // cannot start another capture. It stays disabled until the subclass calls
                        // setEnabled(true).
                        mTakePictureImageView.setEnabled(false);

                        getTakePictureClickListener().onClick(v);
                    }
                }
        );

        // The listener is registered whether or not the camera permission is later granted.
        setOrientationSensor();

        mSelectedResolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. Opening the resolution toolbar first hides the flash toolbar,
                // so the two never overlap.
                if (mResolutionToolbar.getVisibility() == View.VISIBLE) {
                    mResolutionToolbar.setVisibility(View.INVISIBLE);
                } else {
                    mFlashModeToolbar.setVisibility(View.INVISIBLE);
                    mResolutionToolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        mSelectedFlashModeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the resolution toggle: opening the flash toolbar hides the resolution
                // one.
                if (mFlashModeToolbar.getVisibility() == View.VISIBLE) {
                    mFlashModeToolbar.setVisibility(View.INVISIBLE);
                } else {
                    mResolutionToolbar.setVisibility(View.INVISIBLE);
                    mFlashModeToolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        mFlashOnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlashModeClick(Camera.Parameters.FLASH_MODE_ON);
            }
        });

        mFlashOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlashModeClick(Camera.Parameters.FLASH_MODE_OFF);
            }
        });

        mFlashAutoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlashModeClick(Camera.Parameters.FLASH_MODE_AUTO);
            }
        });

        mFlashTorchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlashModeClick(Camera.Parameters.FLASH_MODE_TORCH);
            }
        });

        // The camera view is only built once the permission is granted. If it is denied, a toast
        // is shown and the activity finishes, and mCameraView is never created.
        requestPermission(Manifest.permission.CAMERA,
                new Runnable() {
                    @Override
                    public void run() {
                        addCameraView();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraActivity.this, "Camera permission is required !", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    /**
     * Maps a flash mode to its toolbar icon, and any mode outside these four falls to the default
     * icon. flashMode must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getFlashModeImageViewId(String flashMode) {
        int id;

        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_ON:
                id = R.drawable.flash_on_40dp;
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                id = R.drawable.flash_off_40dp;
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                id = R.drawable.flash_auto_40dp;
                break;
            case Camera.Parameters.FLASH_MODE_TORCH:
                id = R.drawable.flash_torch_40dp;
                break;
            default:
                id = R.drawable.flash_on_primary_40dp;
        }

        return id;
    }

    protected void setSubject(Subject subject) {
        mSubject = subject;
        // subject must not be null, because its title is read straight away.
        mSelectedSubjectTextView.setText(subject.getTitle());
    }

    /**
     * The icon follows the mode that the camera view reports back, not the one that was requested.
     */
    private void changeFlashModeImageView() {
        mSelectedFlashModeImageView.setImageResource(
                getFlashModeImageViewId(mCameraView.getFlashMode())
        );
    }

    /**
     * Applies the mode, confirms it with a toast, closes the toolbar and then refreshes the icon
     * from the camera's reported mode.
     */
    private void onFlashModeClick(String flashMode) {
        mCameraView.setFlashMode(flashMode);

        Toast.makeText(CameraActivity.this, "Flash " + flashMode, Toast.LENGTH_SHORT).show();

        mFlashModeToolbar.setVisibility(View.INVISIBLE);

        changeFlashModeImageView();
    }

    private void addCameraView() {
        // Any exception while constructing the view ends the screen. The user is told, and the
        // method returns before any camera-dependent field or label is touched.
        try {
            mCameraView = new CameraView(this);
        } catch (Exception e) {
            Toast.makeText(this, "Opening camera service failed ! Please try again in a moment !", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );

        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mCameraView.setLayoutParams(relativeLayoutParams);

        // The first child of the content root must be a RelativeLayout. Adding the preview at
        // index 0 puts it beneath the existing controls, so they draw on top of it.
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);

        ((RelativeLayout) parent.getChildAt(0)).addView(mCameraView, 0);

        // The flash icon can only be set once mCameraView exists, which is why it happens here and
        // not in onCreate.
        changeFlashModeImageView();

        // Limit camera resolutions to max 6
        List<Camera.Size> cameraSizes = mCameraView.getSupportedPictureSizes();

        Collections.sort(cameraSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                // Sorts by pixel count, descending. For 4000x3000 (12,000,000) against 1920x1080
                // (2,073,600), the result is negative, so the larger size comes first.
                return rhs.width*rhs.height - lhs.width*lhs.height;
            }
        });

        mSupportedCameraSizes = new ArrayList<>(6);

        // Copies the first six sizes, which are the six largest after the sort. If the camera
        // offers fewer, all of them are kept.
        int i = 0;
        for (final Camera.Size size : cameraSizes) {
            mSupportedCameraSizes.add(size);
            if (++i == 6) break;
        }

        // A saved resolution is restored if one exists, otherwise the largest supported size is
        // used. The saved size need not be among the six listed.
        Pair<Integer, Integer> pictureResolution = getPrefsDAO().loadCameraPictureResolution();

        if (pictureResolution != null) {
            mCameraView.setPictureSize(pictureResolution);
        } else {
            mCameraView.setMaxSupportedPictureSize();
        }

        // The label shows the size that is actually in effect, read back from the camera view
        // rather than taken from preferences.
        Camera.Size currentPictureSize = mCameraView.getPictureSize();

        mSelectedResolutionTextView.setText(
                Utils.getHumanReadableSize(currentPictureSize.width*currentPictureSize.height)
        );

        // Builds one toolbar row per listed size. Each row's click updates the label, hides the
        // toolbar, saves the choice, shows a toast and then applies the size.
        for (final Camera.Size size : mSupportedCameraSizes) {
            TextView sizeTextView =
                    (TextView) (
                            getLayoutInflater().inflate(R.layout.textview_floating_toolbar,
                                    mResolutionToolbarLayout, false)
                    );

            int res = size.width*size.height;

            final String humanFriendlyRes = Utils.getHumanReadableSize(res);
            // The label is the human-readable pixel count followed by the dimensions. For
            // 4000x3000 the count passed in is 12,000,000 and the suffix is " (4000x3000)".
            final String resolutionString = humanFriendlyRes + " (" + size.width + "x" + size.height + ")";

            sizeTextView.setText(resolutionString);

            sizeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedResolutionTextView.setText(humanFriendlyRes);
                    mResolutionToolbar.setVisibility(View.INVISIBLE);

                    getPrefsDAO().saveCameraPictureResolution(size.width, size.height);
                    Toast.makeText(CameraActivity.this, "Resolution " + resolutionString, Toast.LENGTH_SHORT).show();

                    // A Handler created on the UI thread queues setPictureSize as a later message,
                    // so it runs only after this click callback has returned.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraView.setPictureSize(size);
                        }
                    });
                }
            });

            mResolutionToolbarLayout.addView(sizeTextView);
        }
    }

    /**
     * Rotates all eight controls together. The sensor listener calls this only on a change to
     * landscape, not on every reading.
     */
    private void onOrientationLandscape() {
        mTakePictureImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mSelectedFlashModeImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mSelectedSubjectImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mFlashOnImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mFlashOffImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mFlashAutoImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mFlashTorchImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
        mSelectedResolutionTextView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_landscape)
        );
    }

    /**
     * The counterpart of onOrientationLandscape, called only when the listener sees a change back
     * to portrait.
     */
    private void onOrientationPortrait() {
        mTakePictureImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mSelectedFlashModeImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mSelectedSubjectImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mFlashOnImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mFlashOffImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mFlashAutoImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mFlashTorchImageView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
        mSelectedResolutionTextView.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate_to_portrait)
        );
    }

    private void setOrientationSensor() {
        SensorManager sensorManager =
                (SensorManager) getSystemService (Context.SENSOR_SERVICE);

        // Polls the accelerometer at SENSOR_DELAY_GAME rate, and the listener keeps its own
        // last-known orientation between events.
        sensorManager.registerListener(mOrientationListener = new SensorEventListener() {
                                           // 1 means portrait and 0 means landscape. Starting at 1
                                           // means a first portrait reading triggers no animation.
                                           int orientation = 1;

                                           @Override
                                           public void onSensorChanged(SensorEvent event) {
                                               // values[0] is acceleration along the device's x
                                               // axis. Held upright it is near 0 m/s², so the
                                               // device counts as portrait. Turned on its side it
                                               // nears ±9.8, past the ±6.5 band, so it counts as
                                               // landscape.
                                               if (event.values[0] < 6.5 && event.values[0] > -6.5) {
                                                   if (orientation != 1) {
                                                       onOrientationPortrait();
                                                   }

                                                   orientation = 1;
                                               } else {
                                                   if (orientation != 0) {
                                                       onOrientationLandscape();
                                                   }

                                                   orientation = 0;
                                               }
                                           }

                                           @Override
                                           public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                           }
                                       },
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Releases the orientation listener that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mOrientationListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open toolbar, resolution before flash, and only leaves the screen
        // when neither is visible.
        if (mResolutionToolbar.getVisibility() == View.VISIBLE) {
            mResolutionToolbar.setVisibility(View.INVISIBLE);
        } else if (mFlashModeToolbar.getVisibility() == View.VISIBLE) {
            mFlashModeToolbar.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        // This layout must contain every id that initializeViews and onCreate look up.
        return R.layout.activity_camera;
    }

    @Override
    protected void initializeViews() {
        mSelectedSubjectTextView = (TextView) findViewById(R.id.subject_title);
        mSelectedResolutionLayout = (ViewGroup) findViewById(R.id.selected_resolution_layout);
        mResolutionToolbar = (ViewGroup) findViewById(R.id.resolution_toolbar);
        mResolutionToolbarLayout = (LinearLayout) findViewById(R.id.resolution_toolbar_layout);
        mFlashModeToolbar = (ViewGroup) findViewById(R.id.flash_mode_toolbar);
        mTakePictureImageView = (ImageView) findViewById(R.id.take_picture);
        mSelectedFlashModeImageView = (ImageView) findViewById(R.id.selected_flash_mode);
        mSelectedSubjectImageView = (ImageView) findViewById(R.id.subjects_icon);
        mSelectedResolutionTextView = (TextView) findViewById(R.id.selected_resolution);
        mFlashOnImageView = (ImageView) findViewById(R.id.flash_on);
        mFlashOffImageView = (ImageView) findViewById(R.id.flash_off);
        mFlashAutoImageView = (ImageView) findViewById(R.id.flash_auto);
        mFlashTorchImageView = (ImageView) findViewById(R.id.flash_torch);
    }

    /**
     * Called after the shutter has been disabled. If the screen stays open, the returned listener
     * must re-enable mTakePictureImageView.
     */
    protected abstract View.OnClickListener getTakePictureClickListener();
}
