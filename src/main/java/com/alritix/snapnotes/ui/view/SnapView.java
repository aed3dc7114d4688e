/*
 * Base view that shows one snap image scaled to fit and centered, while subclasses choose the
 * file, the rotation field and any extra drawing. onMeasure records the full size and flags a
 * change. The next onDraw then calls initDimensions and loadSnapBitmap, which decodes the image at
 * the largest size that fits, centers it, clears the flag and calls onSnapBitmapLoad. rotateLeft
 * and rotateRight add 270 or 90 degrees to the stored rotation, let the subclass react, then
 * redraw on the main thread.
 */
package com.alritix.snapnotes.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.utils.BitmapUtils;

import java.io.File;

public abstract class SnapView extends MyView {

    protected Snap mSnap;
    protected Bitmap mBitmap;

    protected int mFullWidth;
    protected int mFullHeight;
    protected Point mBitmapPosition;

    protected View.OnTouchListener mOnTouchListener;

    /**
     * Starts true so the first onDraw loads the bitmap; onMeasure sets it again whenever the size
     * changes.
     */
    private boolean mDimensionsChanged = true;

    protected Paint mAntiAliasPaint;

    /**
     * Fails at construction when the snap's raw file is absent, so the view is only built for a
     * snap whose raw file existed at that moment.
     */
    public SnapView(Context context, Snap snap) throws IllegalArgumentException {
        super(context, null, 0);
        mSnap = snap;
        if (!mSnap.getRawFile().exists()) {
            throw new IllegalArgumentException("Image not found !");
        }
        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Loading runs here rather than in onMeasure, so it happens once per size change and after
        // a non-zero size is known.
        if (mDimensionsChanged) {
            initDimensions();
            loadSnapBitmap();
            if (mOnViewFirstDrawnListener != null) {
                mOnViewFirstDrawnListener.onViewFirstDrawn(getWidth(), getHeight());
                // Cleared so the listener fires only after the first load.
                mOnViewFirstDrawnListener = null;
            }
        }

        // Relies on loadSnapBitmap having set mBitmap and mBitmapPosition; that only happens when
        // getSnapFile is non-null and the width is non-zero.
        canvas.drawBitmap(mBitmap, mBitmapPosition.x, mBitmapPosition.y, mAntiAliasPaint);

        drawOnSnap(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero width is ignored, so a measure pass with no space never starts a load.
        if (width != 0 && (width != mFullWidth || height != mFullHeight)) {
            mFullWidth = width;
            mFullHeight = height;
            mDimensionsChanged = true;
        }
    }

    protected void loadSnapBitmap() {
        if (getSnapFile() != null && mFullWidth != 0) {
            mBitmap = BitmapUtils.getMaximumSizeBitmap(getSnapFile().getAbsolutePath(),
                    mFullWidth, mFullHeight, getSnapRotation());
            // Centering offset: a 1080x810 bitmap in a 1080x1920 view is drawn at (0, 555).
            mBitmapPosition = new Point((mFullWidth - mBitmap.getWidth()) / 2,
                    (mFullHeight - mBitmap.getHeight()) / 2);
            mDimensionsChanged = false;
            onSnapBitmapLoad();
        }
    }

    protected abstract void initDimensions();

    protected abstract File getSnapFile();
    protected abstract void onSnapBitmapLoad();
    protected abstract void drawOnSnap(Canvas canvas);
    protected abstract void onRotateLeft();
    protected abstract void onRotateRight();

    public abstract int getSnapRotation();
    public abstract void setSnapRotation(int rotation);

    public void rotateLeft() {
        rotate(new Runnable() {
            @Override
            public void run() {
                onRotateLeft();
            }
        }, 270);
    }

    public void rotateRight() {
        rotate(new Runnable() {
            @Override
            public void run() {
                onRotateRight();
            }
        }, 90);
    }

    private void rotate(Runnable rotateRunnable, int degrees) {
        if (getSnapFile() != null) {
            // Touch is detached during the rotation and restored in the posted runnable after the
            // redraw.
            setOnTouchListener(null);
            setSnapRotation(getSnapRotation() + degrees);
            // Keeps the angle in 0..359: 270 + 270 = 540 is stored as 180.
            setSnapRotation(getSnapRotation() % 360);
            rotateRunnable.run();
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                invalidate();
                setOnTouchListener(mOnTouchListener);
            }});
        }
    }
}
