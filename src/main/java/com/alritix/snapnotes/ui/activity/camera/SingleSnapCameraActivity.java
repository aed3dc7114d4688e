package com.alritix.snapnotes.ui.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.ui.activity.snap.SnapEditActivity;
import com.alritix.snapnotes.utils.FileUtils;

/**
 * Takes one picture for the Snap passed in under SNAP_INTENT and returns that Snap as the result.
 */
public class SingleSnapCameraActivity extends CameraActivity {
    private Snap mSnap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry the Snap under SNAP_INTENT. Without it, mSnap is null
        // and getSubject() throws.
        mSnap = getIntent().getParcelableExtra(SnapEditActivity.SNAP_INTENT);

        setSubject(mSnap.getSubject());
    }

    private View.OnClickListener mTakePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSnap.setRawFile(FileUtils.createTemporaryFile(SingleSnapCameraActivity.this));
            // Picks up any subject change made in the dialog before the Snap is returned.
            mSnap.setSubject(mSubject);

            Intent intent = new Intent();
            intent.putExtra(SnapEditActivity.SNAP_INTENT, mSnap);

            mCameraView.takePicture(mSnap.getRawFile(), new Runnable() {
                @Override
                public void run() {
                    // The shutter button is never re-enabled here. The activity finishes once the
                    // picture is written.
                    SingleSnapCameraActivity.this.finish();
                }
            });

            // The result is set right away, but the caller only receives it when finish() runs in
            // the capture callback.
            setResult(Activity.RESULT_OK, intent);
        }
    };

    @Override
    protected View.OnClickListener getTakePictureClickListener() {
        return mTakePictureClickListener;
    }
}
