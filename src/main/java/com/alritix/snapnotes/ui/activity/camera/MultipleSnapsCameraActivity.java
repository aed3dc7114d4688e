/*
 * Keeps the camera open for repeated shots. Each tap creates a new Snap for mSubject and captures
 * into a temporary file. When the capture callback runs, it builds both thumbnails, persists the
 * raw file, stores the Snap and re-enables the shutter for the next shot.
 */
package com.alritix.snapnotes.ui.activity.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.utils.FileUtils;

public class MultipleSnapsCameraActivity extends CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ImageView) findViewById(R.id.take_picture))
                .setImageResource(R.drawable.camera_quick_bg_40dp);

        // Starts on the subject that the subject DAO reports as current. The picker can change
        // mSubject later, and each Snap takes the subject that is current when the shutter is
        // tapped.
        setSubject(getDAO().getSubjectDAO().currentSubject());
    }

    private View.OnClickListener mTakePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Snap snap = new Snap(mSubject);
            snap.setRawFile(FileUtils.createTemporaryFile(MultipleSnapsCameraActivity.this));

            mCameraView.takePicture(snap.getRawFile(), new Runnable() {
                @Override
                public void run() {
                    snap.generateSmallThumbnail(MultipleSnapsCameraActivity.this);
                    snap.generateCroppedThumbnail(MultipleSnapsCameraActivity.this);
                    snap.persistRawFile(MultipleSnapsCameraActivity.this);

                    getDAO().getSnapDAO().createSnap(snap);

                    mTakePictureImageView.setEnabled(true);
                }
            });
        }
    };

    @Override
    protected View.OnClickListener getTakePictureClickListener() {
        return mTakePictureClickListener;
    }
}
