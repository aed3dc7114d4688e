/*
 * Pager page showing one snap. A small rotated thumbnail appears as soon as the view is built, and
 * the full image is loaded into a zoomable tiled view only while the page is selected. Selection
 * posts the load to a main-thread Handler and hides the thumbnail once the image has loaded.
 * Unselection shows the thumbnail again, hides the full view and posts a recycle. Both paths clear
 * the Handler's pending work first, so a quick unselect and reselect cancels whichever step has
 * not run yet.
 */
package com.alritix.snapnotes.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.utils.BitmapUtils;

public class SnapPagerFragment extends ViewPagerFragment {

    public static final String SNAP_BUNDLE = "SNAP_BUNDLE";
    public static final String SNAP_ROTATION_BUNDLE = "SNAP_ROTATION_BUNDLE";
    /**
     * Created lazily by whichever callback runs first and then shared, so each side can cancel the
     * other's pending runnable.
     */
    private Handler mHandler;
    private Snap mSnap;
    private int mRotation;
    private SubsamplingScaleImageView mSnapImageView;
    /**
     * Set when a full-image load starts and cleared on unselect, so repeated selections start only
     * one load.
     */
    private boolean mSnapImageViewLoadingStarted = false;
    private ImageView mThumbnailImageView;

    public static SnapPagerFragment createInstance(Snap snap, int rotation) {
        SnapPagerFragment snapPagerFragment = new SnapPagerFragment();
        Bundle b = new Bundle();
        b.putParcelable(SNAP_BUNDLE, snap);
        b.putInt(SNAP_ROTATION_BUNDLE, rotation);
        snapPagerFragment.setArguments(b);
        return snapPagerFragment;
    }

    @Nullable
    @Override
    protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_snap, container, false);
        Bundle bundle = getArguments();
        mSnap = bundle.getParcelable(SNAP_BUNDLE);
        mRotation = bundle.getInt(SNAP_ROTATION_BUNDLE);
        mThumbnailImageView = (ImageView) v.findViewById(R.id.thumbnail);
        mSnapImageView = (SubsamplingScaleImageView) v.findViewById(R.id.fragment_snap_image);
        // The thumbnail is decoded directly on the calling thread with the rotation applied, so
        // something is visible before the full image arrives.
        mThumbnailImageView.setImageBitmap(BitmapUtils.getOriginalSizeBitmap(mSnap.getSmallThumbnailFile().getAbsolutePath(), mRotation));
        return v;
    }

    @Override
    public void onPageSelectedInternal() { // called whenever a child fragment is made visible to the user
        // The loading flag is set inside the posted runnable, so it is checked both here
        // and again when the runnable executes to avoid starting the image load twice.
        if (mSnapImageView != null && !mSnapImageViewLoadingStarted) {
            if (mHandler != null) {
                // Drops any recycle still pending from a previous unselect, so it cannot run after
                // the new load begins.
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSnapImageView != null && !mSnapImageViewLoadingStarted) {
                        mSnapImageViewLoadingStarted = true;
                        mSnapImageView.setImage(ImageSource.uri(mSnap.getSnapFile().getAbsolutePath()));
                    }
                }
            });
            // The load waits in the Handler queue, so orientation, visibility and the listener are
            // set before it starts.
            mSnapImageView.setOrientation(mRotation);
            mSnapImageView.setVisibility(View.VISIBLE);
            mSnapImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {
                    // Once the full image is ready, the thumbnail beneath it is hidden, and
                    // removing the listener makes this fire once per load.
                    mThumbnailImageView.setVisibility(View.INVISIBLE);
                    mSnapImageView.setOnImageEventListener(null);
                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {

                }

                @Override
                public void onTileLoadError(Exception e) {

                }

                @Override
                public void onPreviewReleased() {

                }
            });
        }
    }

    @Override
    public void onPageUnselectedInternal() { // called whenever a child fragment is hidden from the user
        if (mSnapImageView != null) {
            // Clearing the flag lets the next selection load the image again after the recycle.
            mSnapImageViewLoadingStarted = false;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mThumbnailImageView.setVisibility(View.VISIBLE);
            mSnapImageView.setOnImageEventListener(null);
            mSnapImageView.setVisibility(View.INVISIBLE);
            // The recycle is posted rather than done here, and a reselection before it runs
            // removes it from the queue.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSnapImageView.recycle();
                }
            });
        }
    }
}
