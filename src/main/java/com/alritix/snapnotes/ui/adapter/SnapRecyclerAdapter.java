/*
 * Shows a subject's snaps as thumbnails followed by one extra camera item. Tapping a thumbnail
 * passes the snap's id to the GoTo given at construction. Tapping the camera item runs the
 * Runnable handed in with setSubject, so the subject and the Runnable are always set together.
 */
package com.alritix.snapnotes.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.holder.SnapViewHolder;

public class SnapRecyclerAdapter extends RecyclerView.Adapter<SnapViewHolder> {

    private Subject mSubject;
    private GoTo mGoTo;
    private Runnable mDispatchCameraRunnable;

    public SnapRecyclerAdapter(GoTo goTo) {
        mGoTo = goTo;
    }

    @Override
    public SnapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View snapView = inflater.inflate(R.layout.item_snap, parent, false);

        return new SnapViewHolder(snapView);
    }

    @Override
    public void onBindViewHolder(SnapViewHolder holder, final int position) {
        // With no subject the count is zero, so no row is normally bound without one.
        if (mSubject != null) {
            // The extra last item is the camera button
            if (mSubject.getSnapList().size() == position) {
                // Layout params and scale type are set in both branches because holders are
                // recycled between camera and snap rows. Without this reset, a thumbnail could
                // inherit the small centered camera layout, or the camera item could inherit the
                // full-size thumbnail layout.
                FrameLayout.LayoutParams layoutParams
                        = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                holder.getSnapItemImageView().setScaleType(ImageView.ScaleType.CENTER);
                holder.getSnapItemImageView().setLayoutParams(layoutParams);
                holder.getSnapItemImageView().setImageResource(R.drawable.camera_100dp);
                holder.getLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDispatchCameraRunnable.run();
                    }
                });
            } else {
                FrameLayout.LayoutParams layoutParams
                        = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                holder.getSnapItemImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getSnapItemImageView().setLayoutParams(layoutParams);
                final Snap snapAtPos = mSubject.getSnapList().get(position);
                ImageView snapImageView = holder.getSnapItemImageView();
                // The image is loaded from the snap's cropped thumbnail file through a file URI.
                snapImageView.setImageURI(Uri.fromFile(snapAtPos.getCroppedThumbnailFile()));
                holder.getLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendToSnapPagerActivity(snapAtPos.getId());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is one more than the number of snaps, to make room for the camera item. Three
        // snaps give four items: positions 0 to 2 are thumbnails and 3 is the camera.
        return mSubject != null ? mSubject.getSnapList().size() + 1 : 0;
    }

    /**
     * Replaces the subject and the camera action together, then redraws every row.
     */
    public void setSubject(Subject subject, Runnable dispatchCameraRunnable) {
        mSubject = subject;
        mDispatchCameraRunnable = dispatchCameraRunnable;
        notifyDataSetChanged();
    }

    /**
     * This is the only route out of the adapter for snaps; the id goes to GoTo.go.
     */
    private void sendToSnapPagerActivity(long snapId) {
        mGoTo.go(snapId);
    }
}
