package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alritix.snapnotes.R;

/**
 * A cell of item_snap: the clickable cell and the image inside its FrameLayout.
 */
public class SnapViewHolder extends RecyclerView.ViewHolder {

    private ImageView mSnapItemImageView;

    public SnapViewHolder(View itemView) {
        super(itemView);
        mSnapItemImageView = (ImageView) itemView.findViewById(R.id.snap_item_image);
    }

    public View getLayout() {
        return itemView;
    }

    public ImageView getSnapItemImageView() {
        return mSnapItemImageView;
    }
}
