/*
 * Shows a snap's intermediate file with a color effect on top, keeping the unfiltered bitmap so
 * the effect can be switched without reading the file again. SnapView loads and scales the bitmap,
 * then onSnapBitmapLoad keeps it as the source and replaces mBitmap with a filtered copy.
 * setEffectsMode stores the mode in the Snap and filters that same source again. Rotation reloads
 * from disk, which reapplies the filter, and getEdittedBitmap repeats the filter on a
 * full-resolution decode.
 */
package com.alritix.snapnotes.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.alritix.snapnotes.model.EffectsMode;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.utils.BitmapUtils;

import java.io.File;

public class SnapEffectsView extends SnapView {

    /**
     * Unfiltered bitmap as scaled by SnapView; each effect is computed from this, so switching
     * modes never stacks filters.
     */
    private Bitmap mOriginalBitmap;

    public SnapEffectsView(Context context, Snap snap) {
        super(context, snap);
    }

    @Override
    protected void onSnapBitmapLoad() {
        // Must be captured before applyEffect overwrites mBitmap, or the next mode change would
        // filter an already filtered image.
        mOriginalBitmap = mBitmap;
        applyEffect();
    }

    public void setEffectsMode(EffectsMode mode){
        if(getEffectsMode() != mode) {
            mSnap.setEffectsMode(mode);
            applyEffect();
            // invalidate is posted to the main looper so this setter may be called off the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                invalidate();
            }});
        }
    }

    private void applyEffect() {
        mBitmap = applyEffect(mOriginalBitmap, getEffectsMode());
    }

    /**
     * Any mode other than the three listed returns the input bitmap itself.
     */
    private static Bitmap applyEffect(Bitmap bitmap, EffectsMode mode) {
        switch (mode) {
            case MAGIC:
                return BitmapUtils.applyMagicColor(bitmap);
            case GRAY:
                return BitmapUtils.applyGray(bitmap);
            case BW:
                return BitmapUtils.applyBlackAndWhite(bitmap);
            default:
                return bitmap;
        }
    }

    @Override
    protected void onRotateLeft() {
        onRotate();
    }

    @Override
    protected void onRotateRight() {
        onRotate();
    }

    @Override
    public int getSnapRotation() {
        return mSnap.getRotationAfterCrop();
    }

    @Override
    public void setSnapRotation(int rotation) {
        mSnap.setRotationAfterCrop(rotation);
    }

    @Override
    protected File getSnapFile() {
        return mSnap.getIntermediateFile();
    }

    /**
     * SnapView.rotate has already updated the rotation; reloading decodes the file at that angle
     * and, through onSnapBitmapLoad, reapplies the current effect.
     */
    private void onRotate() {
        loadSnapBitmap();
    }

    public EffectsMode getEffectsMode() {
        return mSnap.getEffectsMode();
    }

    /**
     * Decodes the intermediate file at full resolution rather than using the view-sized mBitmap,
     * so the result matches the screen but at file size.
     */
    public Bitmap getEdittedBitmap() {
        Bitmap bitmap = BitmapUtils.getOriginalSizeBitmap(getSnapFile().getAbsolutePath(), getSnapRotation());
        return applyEffect(bitmap, getEffectsMode());
    }

    @Override
    protected void drawOnSnap(Canvas canvas) {
    }

    @Override
    protected void initDimensions() {
    }
}
