/*
 * Lets the user drag four corner handles over a photo shown by the parent snap view, and turns
 * their positions into a perspective crop of the full-size image. Corners are kept in view pixels,
 * offset by mBitmapPosition from the displayed bitmap, and getCorners, setCorners, rotate and
 * getCroppedBitmap convert them to and from fractions of that bitmap's width and height. Once the
 * base class reports the bitmap loaded, onSnapBitmapLoad installs the touch listener and places
 * the corners stored in the snap. After that, touches move the nearest corner and each redraw dims
 * everything outside the quadrilateral and shows a circular close-up of the dragged corner.
 * Rotating reloads the bitmap and remaps the corners onto it.
 */
package com.alritix.snapnotes.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.utils.BitmapUtils;

import java.io.File;

/**
 * View for cropping snap photos.
 */
public class SnapCropView extends SnapView {
  /**
   * Corner handles in view coordinates, so each includes the bitmap offset; drawing, touch
   * handling and rotate test mTopLeftCorner alone to decide whether corners exist.
   */
  private Point mTopLeftCorner;
  private Point mTopRightCorner;
  private Point mBottomLeftCorner;
  private Point mBottomRightCorner;

  /**
   * While a drag is in progress this refers to the same object as one of the four corners, so
   * writing to it moves that corner; other code compares it by identity to tell which corner it
   * is. Null when nothing is dragged.
   */
  private Point mTouchedCorner;

  private Paint mCornerPaint;
  private Paint mMaskWhitePaint;
  private Paint mMaskClearPaint;
  private Paint mPreviewWhitePaint;
  private Paint mPreviewContourPaint;
  private Paint mPreviewClearPaint;
  private Paint mPreviewCenterPaint;

  /**
   * Set in initDimensions from the view width; mCornerRadius is also the minimum gap between
   * opposing corners and the half-length of the preview crosshair.
   */
  private int mCornerRadius, mPreviewBitmapSize;
  /**
   * Stroke width for handles, outline and preview ring, and the inset of the preview's clipping
   * disc.
   */
  private final static int LINE_THICKNESS = 3;
  private final static float CORNER_RADIUS_PROPORTION = 0.025f;
  private final static float PREVIEW_BITMAP_PROPORTION = 0.25f;

  public SnapCropView(Context context, Snap snap) {
    super(context, snap);

    // Returns true for every event so the view keeps receiving the gesture; events are ignored
    // until corners exist.
    mOnTouchListener = new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (mTopLeftCorner != null) {
          // Picks the corner with the smallest Manhattan distance |dx|+|dy| to the touch,
          // comparing strictly in the order top-left, top-right, bottom-right, bottom-left, so the
          // earlier one wins a tie; e.g. a touch at (100,100) scores 20 against top-left at
          // (90,90) and 210 against top-right at (300,90), so top-left is taken.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float topLeftDist = Math.abs(event.getX() - mTopLeftCorner.x) +
                    Math.abs(event.getY() - mTopLeftCorner.y);
            float topRightDist = Math.abs(event.getX() - mTopRightCorner.x) +
                    Math.abs(event.getY() - mTopRightCorner.y);
            float bottomLeftDist = Math.abs(event.getX() - mBottomLeftCorner.x)
                    + Math.abs(event.getY() - mBottomLeftCorner.y);
            float bottomRightDist = Math.abs(event.getX() - mBottomRightCorner.x)
                    + Math.abs(event.getY() - mBottomRightCorner.y);

            float minDist = topLeftDist;
            Point closestCorner = mTopLeftCorner;

            if (topRightDist < minDist) {
              minDist = topRightDist;
              closestCorner = mTopRightCorner;
            }

            if (bottomRightDist < minDist) {
              minDist = bottomRightDist;
              closestCorner = mBottomRightCorner;
            }

            if (bottomLeftDist < minDist) {
              closestCorner = mBottomLeftCorner;
            }

            mTouchedCorner = closestCorner;
          } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            mTouchedCorner = null;
          }

          if (mTouchedCorner != null) {
            // Removes any listener set through the base class's setOnViewFirstDrawnListener as
            // soon as a corner is moved by hand.
            setOnViewFirstDrawnListener(null);
            // The corner jumps to the finger on the down event too, not only on moves.
            mTouchedCorner.x = (int) event.getX();
            mTouchedCorner.y = (int) event.getY();

            keepCornerInBounds();
          }

          // Redraws on every event so the preview appears on down and disappears on up.
          invalidate();
        }

        return true;
      }
    };

    mCornerPaint = new Paint();
    mCornerPaint.setColor(Color.CYAN);
    mCornerPaint.setAntiAlias(true);
    mCornerPaint.setStrokeWidth(LINE_THICKNESS);
    mCornerPaint.setStyle(Paint.Style.STROKE);

    // Half-transparent white (alpha 127) laid over the whole bitmap to dim the area outside the
    // crop.
    mMaskWhitePaint = new Paint();
    mMaskWhitePaint.setAntiAlias(true);
    mMaskWhitePaint.setColor(Color.argb(127, 255, 255, 255));

    // DST_OUT erases the destination wherever this paint is opaque, so filling the crop path with
    // it cuts a clear hole in the white mask; the blue never shows, only its full alpha matters.
    mMaskClearPaint = new Paint();
    mMaskClearPaint.setColor(Color.BLUE);
    mMaskClearPaint.setStyle(Paint.Style.FILL);
    mMaskClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

    mPreviewContourPaint = new Paint();
    mPreviewContourPaint.setColor(Color.GRAY);
    mPreviewContourPaint.setStyle(Paint.Style.STROKE);
    mPreviewContourPaint.setStrokeWidth(LINE_THICKNESS);
    mPreviewContourPaint.setAntiAlias(true);

    mPreviewWhitePaint = new Paint();
    mPreviewWhitePaint.setAntiAlias(true);
    mPreviewWhitePaint.setColor(Color.WHITE);
    mPreviewWhitePaint.setStyle(Paint.Style.FILL);

    // DST_IN keeps the destination only where the source has alpha, which trims the square preview
    // to the disc drawn in the mask.
    mPreviewClearPaint = new Paint();
    mPreviewClearPaint.setAntiAlias(true);
    mPreviewClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    mPreviewCenterPaint = new Paint();
    mPreviewCenterPaint.setAntiAlias(true);
    mPreviewCenterPaint.setStrokeWidth(1);
    mPreviewCenterPaint.setColor(Color.CYAN);
  }

  /**
   * First clamps the dragged corner to the bitmap area, taking the right and bottom limits as full
   * size minus the left and top offset, which is the bitmap's far edge when it is centred as
   * rotate places it. Then it keeps left corners left of both right corners and top corners above
   * both bottom ones by at least mCornerRadius; this second clamp runs last, so it wins if the two
   * disagree.
   */
  private void keepCornerInBounds() {
    // Horizontal bounds
    if (mTouchedCorner.x < mBitmapPosition.x)
      mTouchedCorner.x = mBitmapPosition.x;
    else if (mTouchedCorner.x > mFullWidth - mBitmapPosition.x)
      mTouchedCorner.x = mFullWidth - mBitmapPosition.x;

    // Vertical bounds
    if (mTouchedCorner.y < mBitmapPosition.y)
      mTouchedCorner.y = mBitmapPosition.y;
    else if (mTouchedCorner.y > mFullHeight - mBitmapPosition.y)
      mTouchedCorner.y = mFullHeight - mBitmapPosition.y;

    // Example: dragging top-left to x 495 with top-right at x 500, bottom-right at x 480 and
    // radius 10 caps it at min(500, 480) - 10 = 470.
    if (mTouchedCorner == mTopLeftCorner) {
      // Horizontal bounds
      int closestRightCornerX = Math.min(mTopRightCorner.x, mBottomRightCorner.x);
      if (mTouchedCorner.x > closestRightCornerX - mCornerRadius)
        mTouchedCorner.x = closestRightCornerX - mCornerRadius;
      // Vertical bounds
      int closestBottomCornerY = Math.min(mBottomRightCorner.y, mBottomLeftCorner.y);
      if (mTouchedCorner.y > closestBottomCornerY - mCornerRadius)
        mTouchedCorner.y = closestBottomCornerY - mCornerRadius;
    } else if (mTouchedCorner == mTopRightCorner) {
      // Horizontal bounds
      int closestLeftCornerX = Math.max(mTopLeftCorner.x, mBottomLeftCorner.x);
      if (mTouchedCorner.x < mCornerRadius + closestLeftCornerX)
        mTouchedCorner.x = mCornerRadius + closestLeftCornerX;
      // Vertical bounds
      int closestBottomCornerY = Math.min(mBottomRightCorner.y, mBottomLeftCorner.y);
      if (mTouchedCorner.y > closestBottomCornerY - mCornerRadius)
        mTouchedCorner.y = closestBottomCornerY - mCornerRadius;
    } else if (mTouchedCorner == mBottomRightCorner) {
      // Horizontal bounds
      int closestLeftCornerX = Math.max(mTopLeftCorner.x, mBottomLeftCorner.x);
      if (mTouchedCorner.x < mCornerRadius + closestLeftCornerX)
        mTouchedCorner.x = mCornerRadius + closestLeftCornerX;
      // Vertical bounds
      int closestTopCornerY = Math.max(mTopRightCorner.y, mTopLeftCorner.y);
      if (mTouchedCorner.y < mCornerRadius + closestTopCornerY)
        mTouchedCorner.y = mCornerRadius + closestTopCornerY;
    } else if (mTouchedCorner == mBottomLeftCorner) {
      // Horizontal bounds
      int closestRightCornerX = Math.min(mTopRightCorner.x, mBottomRightCorner.x);
      if (mTouchedCorner.x > closestRightCornerX - mCornerRadius)
        mTouchedCorner.x = closestRightCornerX - mCornerRadius;
      // Vertical bounds
      int closestTopCornerY = Math.max(mTopRightCorner.y, mTopLeftCorner.y);
      if (mTouchedCorner.y < mCornerRadius + closestTopCornerY)
        mTouchedCorner.y = mCornerRadius + closestTopCornerY;
    }
  }

  @Override
  protected void drawOnSnap(Canvas canvas) {
    // Order matters: the mask goes first so handles and outline stay fully visible on top of it,
    // and the preview last so it covers them.
    if (mTopLeftCorner != null) {
      canvas.drawBitmap(getMaskBitmap(), mBitmapPosition.x, mBitmapPosition.y, mAntiAliasPaint);

      canvas.drawCircle(mTopLeftCorner.x, mTopLeftCorner.y, mCornerRadius, mCornerPaint);
      canvas.drawCircle(mTopRightCorner.x, mTopRightCorner.y, mCornerRadius, mCornerPaint);
      canvas.drawCircle(mBottomRightCorner.x, mBottomRightCorner.y, mCornerRadius, mCornerPaint);
      canvas.drawCircle(mBottomLeftCorner.x, mBottomLeftCorner.y, mCornerRadius, mCornerPaint);

      // Offsets of zero because the corners are already in view coordinates; getMaskBitmap passes
      // the negative bitmap offset instead.
      Path cornersPath = getCornersPath(0, 0);
      canvas.drawPath(cornersPath, mCornerPaint);

      drawCornerPreviewBitmap(canvas);
    }
  }

  /**
   * While a corner is dragged, builds a new square bitmap on each draw holding the region of
   * mBitmap centred on that corner at roughly one-to-one scale, clips it to a circle and adds a
   * ring and a crosshair marking the corner's exact spot.
   */
  private void drawCornerPreviewBitmap(Canvas canvas) {
    if (mTouchedCorner != null) {
      Bitmap previewBitmap = Bitmap.createBitmap(mPreviewBitmapSize, mPreviewBitmapSize,
              Bitmap.Config.ARGB_8888);
      Canvas previewCanvas = new Canvas(previewBitmap);
      previewCanvas.drawRect(0, 0, mPreviewBitmapSize, mPreviewBitmapSize, mPreviewWhitePaint);

      // The source window is in bitmap pixels, so the view offset is subtracted; e.g. size 270 and
      // a corner at view x 500 with offset 140 gives left 500 - 135 - 140 = 225 and right 495.
      Rect source = new Rect(
              mTouchedCorner.x - mPreviewBitmapSize / 2 - mBitmapPosition.x,
              mTouchedCorner.y - mPreviewBitmapSize / 2 - mBitmapPosition.y,
              mTouchedCorner.x + mPreviewBitmapSize / 2 - mBitmapPosition.x,
              mTouchedCorner.y + mPreviewBitmapSize / 2 - mBitmapPosition.y
      );
      Rect dest = new Rect(
              0,
              0,
              previewBitmap.getWidth(),
              previewBitmap.getHeight());

      previewCanvas.drawBitmap(mBitmap, source, dest, null);

      Bitmap maskBitmap = Bitmap.createBitmap(mPreviewBitmapSize, mPreviewBitmapSize,
              Bitmap.Config.ARGB_8888);
      Canvas maskCanvas = new Canvas(maskBitmap);
      // Opaque disc inset by the contour stroke width, so after the DST_IN draw only this circle
      // of the preview remains and the ring drawn next sits on its rim.
      maskCanvas.drawCircle(mPreviewBitmapSize / 2, mPreviewBitmapSize / 2,
              mPreviewBitmapSize / 2 - mPreviewContourPaint.getStrokeWidth(),
              mPreviewWhitePaint);
      previewCanvas.drawBitmap(maskBitmap, 0, 0, mPreviewClearPaint);

      previewCanvas.drawCircle(mPreviewBitmapSize / 2, mPreviewBitmapSize / 2,
              mPreviewBitmapSize / 2 - 2, mPreviewContourPaint);

      // Two lines of length 2 × mCornerRadius cross at the preview centre, which is where the
      // dragged corner lies.
      previewCanvas.drawLine(mPreviewBitmapSize / 2 - mCornerRadius, mPreviewBitmapSize / 2,
                             mPreviewBitmapSize / 2 +mCornerRadius, mPreviewBitmapSize / 2,
                             mPreviewCenterPaint);
      previewCanvas.drawLine(mPreviewBitmapSize / 2, mPreviewBitmapSize / 2 - mCornerRadius,
                             mPreviewBitmapSize / 2, mPreviewBitmapSize / 2 + mCornerRadius,
                             mPreviewCenterPaint);

      // The preview goes to the top-left of the view, but to the bottom-left when the top-left
      // corner is dragged, so it is not drawn over the region that corner usually occupies.
      if (mTouchedCorner != mTopLeftCorner) {
        canvas.drawBitmap(previewBitmap, mCornerRadius, mCornerRadius, mAntiAliasPaint);
      } else {
        canvas.drawBitmap(previewBitmap,
                mCornerRadius,
                mFullHeight - mPreviewBitmapSize - mCornerRadius,
                mAntiAliasPaint);
      }
    }
  }

  /**
   * Returns the closed Path that joins the corner points into a quadrilateral.
   *
   * @param dX extra x-offset to apply to every corner point
   * @param dY extra y-offset to apply to every corner point
   */
  private Path getCornersPath(int dX, int dY) {
    Path cornersPath = new Path();
    cornersPath.reset();
    // Visits corners in perimeter order TL, TR, BR, BL, unlike the TL, TR, BL, BR order of the
    // corner arrays, so the outline runs around the shape rather than across it.
    cornersPath.moveTo(mTopLeftCorner.x + dX, mTopLeftCorner.y + dY);
    cornersPath.lineTo(mTopRightCorner.x + dX, mTopRightCorner.y + dY);
    cornersPath.lineTo(mBottomRightCorner.x + dX, mBottomRightCorner.y + dY);
    cornersPath.lineTo(mBottomLeftCorner.x + dX, mBottomLeftCorner.y + dY);
    cornersPath.close();
    return cornersPath;
  }

  /**
   * Returns a bitmap the size of mBitmap, drawn at mBitmapPosition, that dims everything except
   * the inside of the crop quadrilateral; the path is shifted by the negative offset into this
   * bitmap's own coordinates. drawOnSnap calls it on every draw, so a new bitmap is allocated each
   * time.
   */
  private Bitmap getMaskBitmap() {
    Bitmap bmp = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
            Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), mMaskWhitePaint);
    Path cornersPath = getCornersPath(-mBitmapPosition.x, -mBitmapPosition.y);
    canvas.drawPath(cornersPath, mMaskClearPaint);
    return bmp;
  }

  @Override
  protected void initDimensions() {
    // Both scale with view width; e.g. 1080 px gives a radius of 27 and a preview of 270.
    mCornerRadius = (int) (CORNER_RADIUS_PROPORTION * mFullWidth);
    mPreviewBitmapSize = (int) (PREVIEW_BITMAP_PROPORTION * mFullWidth);
  }

  @Override
  protected void onSnapBitmapLoad() {
    // setCorners needs mBitmap and mBitmapPosition to turn the snap's fractions into view pixels,
    // so it can only run once the bitmap exists.
    setOnTouchListener(mOnTouchListener);
    setCorners(mSnap.getCorners());
  }

  /**
   * Callback for rotate: receives the new bitmap size and each corner as fractions of the old
   * bitmap, and must store the remapped corners in view pixels using the already-updated
   * mBitmapPosition.
   */
  private interface RotateCorners {
    void rotate(int newWidth, int newHeight, float tlx, float tly, float trx, float try_,
                float blx, float bly, float brx, float bry);
  }

  /**
   * Reloads the displayed bitmap at the rotation getSnapRotation now returns and then remaps the
   * corners; the old width and height must be read before the reload, since mBitmap is replaced.
   */
  private void rotate(RotateCorners rotateCorners) {
    int oldWidth = mBitmap.getWidth();
    int oldHeight = mBitmap.getHeight();

    mBitmap = BitmapUtils.getMaximumSizeBitmap(getSnapFile().getAbsolutePath(),
            mFullWidth, mFullHeight, getSnapRotation());

    // Without corners, as setCorners allows, only the bitmap turns and is centred again.
    if (mTopLeftCorner == null) {
      mBitmapPosition = new Point((mFullWidth - mBitmap.getWidth()) / 2,
                                  (mFullHeight - mBitmap.getHeight()) / 2);
      return;
    }

    // Still the previous bitmap's offset here; mBitmapPosition must not be replaced before this
    // subtraction, or the fractions would mix old and new geometry.
    mTopLeftCorner.x -= mBitmapPosition.x;
    mTopLeftCorner.y -= mBitmapPosition.y;
    mTopRightCorner.x -= mBitmapPosition.x;
    mTopRightCorner.y -= mBitmapPosition.y;
    mBottomLeftCorner.x -= mBitmapPosition.x;
    mBottomLeftCorner.y -= mBitmapPosition.y;
    mBottomRightCorner.x -= mBitmapPosition.x;
    mBottomRightCorner.y -= mBitmapPosition.y;

    int newWidth = mBitmap.getWidth();
    int newHeight = mBitmap.getHeight();

    // Fractions of the old size; e.g. a corner 200 px into an 800 px wide bitmap gives 0.25.
    float tlx = mTopLeftCorner.x / (float) oldWidth;
    float tly = mTopLeftCorner.y / (float) oldHeight;
    float trx = mTopRightCorner.x / (float) oldWidth;
    float try_ = mTopRightCorner.y / (float) oldHeight;
    float blx = mBottomLeftCorner.x / (float) oldWidth;
    float bly = mBottomLeftCorner.y / (float) oldHeight;
    float brx = mBottomRightCorner.x / (float) oldWidth;
    float bry = mBottomRightCorner.y / (float) oldHeight;

    mBitmapPosition = new Point((mFullWidth - mBitmap.getWidth()) / 2,
                                (mFullHeight - mBitmap.getHeight()) / 2);

    rotateCorners.rotate(newWidth, newHeight, tlx, tly, trx, try_, blx, bly, brx, bry);
  }

  @Override
  protected void onRotateLeft() {
    // Quarter turn counter-clockwise: a point at fractions (x, y) moves to (y, 1 - x), and each
    // corner takes the place of the old corner clockwise from it; e.g. old top-right at (0.9, 0.1)
    // becomes new top-left at (0.1, 0.1).
    rotate(new RotateCorners() {
      @Override
      public void rotate(int newWidth, int newHeight, float tlx, float tly, float trx,
                         float try_, float blx, float bly, float brx, float bry) {
        mTopLeftCorner.x = (int) (newWidth * try_ + mBitmapPosition.x);
        mTopLeftCorner.y = (int) (newHeight - newHeight * trx + mBitmapPosition.y);

        mBottomLeftCorner.x = (int) (newWidth * tly + mBitmapPosition.x);
        mBottomLeftCorner.y = (int) (newHeight - newHeight * tlx + mBitmapPosition.y);

        mBottomRightCorner.x = (int) (newWidth * bly + mBitmapPosition.x);
        mBottomRightCorner.y = (int) (newHeight - newHeight * blx + mBitmapPosition.y);

        mTopRightCorner.x = (int) (newWidth * bry + mBitmapPosition.x);
        mTopRightCorner.y = (int) (newHeight - newHeight * brx + mBitmapPosition.y);
      }
    });
  }

  @Override
  protected void onRotateRight() {
    // Quarter turn clockwise: (x, y) goes to (1 - y, x), and each corner takes the place of the
    // old corner counter-clockwise from it; e.g. old bottom-left at (0.1, 0.9) becomes new
    // top-left at (0.1, 0.1).
    rotate(new RotateCorners() {
      @Override
      public void rotate(int newWidth, int newHeight,float tlx,float tly,float trx,
                         float try_, float blx, float bly, float brx, float bry) {
        mTopLeftCorner.x = (int) (newWidth - newWidth * bly + mBitmapPosition.x);
        mTopLeftCorner.y = (int) (newHeight * blx + mBitmapPosition.y);

        mBottomLeftCorner.x = (int) (newWidth - newWidth * bry + mBitmapPosition.x);
        mBottomLeftCorner.y = (int) (newHeight * brx + mBitmapPosition.y);

        mBottomRightCorner.x = (int) (newWidth - newWidth * try_ + mBitmapPosition.x);
        mBottomRightCorner.y = (int) (newHeight * trx + mBitmapPosition.y);

        mTopRightCorner.x = (int) (newWidth - newWidth * tly + mBitmapPosition.x);
        mTopRightCorner.y = (int) (newHeight * tlx + mBitmapPosition.y);
      }
    });
  }

  @Override
  public int getSnapRotation() {
    // Uses the snap's rotation from before cropping, matching getSnapFile, which supplies the
    // uncropped raw file.
    return mSnap.getRotationBeforeCrop();
  }

  @Override
  public void setSnapRotation(int newRotation) {
    mSnap.setRotationBeforeCrop(newRotation);
  }

  @Override
  protected File getSnapFile() {
    return mSnap.getRawFile();
  }

  /**
   * Returns corners as fractions of the displayed bitmap, in the TL, TR, BL, BR order that
   * setCorners reads back; e.g. top-left at view x 340 with offset 140 on an 800 px bitmap gives
   * 0.25. Corners must be set, as they are read without a null check.
   */
  public PointF[] getCorners() {
    PointF[] corners = new PointF[4];
    corners[0] = new PointF(
            (mTopLeftCorner.x - mBitmapPosition.x) / (float) mBitmap.getWidth(),
            (mTopLeftCorner.y - mBitmapPosition.y) / (float) mBitmap.getHeight()
    );
    corners[1] = new PointF(
            (mTopRightCorner.x - mBitmapPosition.x) / (float) mBitmap.getWidth(),
            (mTopRightCorner.y - mBitmapPosition.y) / (float) mBitmap.getHeight()
    );
    corners[2] = new PointF(
            (mBottomLeftCorner.x - mBitmapPosition.x) / (float) mBitmap.getWidth(),
            (mBottomLeftCorner.y - mBitmapPosition.y) / (float) mBitmap.getHeight()
    );
    corners[3] = new PointF(
            (mBottomRightCorner.x - mBitmapPosition.x) / (float) mBitmap.getWidth(),
            (mBottomRightCorner.y - mBitmapPosition.y) / (float) mBitmap.getHeight()
    );

    return corners;
  }

  /**
   * @return the cropped Bitmap corresponding to the corners' positions,
   * with dimensions proportional to the original Bitmap's dimensions.
   */
  public Bitmap getCroppedBitmap() {
    /*
     * Get original Bitmap. Previous Bitmap had been resized to display it on the
     * screen.
     */
    Bitmap rawBitmap = BitmapUtils.getOriginalSizeBitmap(getSnapFile().getAbsolutePath(),
            getSnapRotation());

    // Fractions of the displayed bitmap are scaled to the full-size bitmap, so the crop matches
    // what the user saw; e.g. 0.25 of a 4000 px wide original becomes x 1000.
    int oldWidth = mBitmap.getWidth();
    int oldHeight = mBitmap.getHeight();

    float tlx = (mTopLeftCorner.x - mBitmapPosition.x) / (float) oldWidth;
    float tly = (mTopLeftCorner.y - mBitmapPosition.y) / (float) oldHeight;
    float trx = (mTopRightCorner.x - mBitmapPosition.x) / (float) oldWidth;
    float try_ = (mTopRightCorner.y - mBitmapPosition.y) / (float) oldHeight;
    float blx = (mBottomLeftCorner.x - mBitmapPosition.x) / (float) oldWidth;
    float bly = (mBottomLeftCorner.y - mBitmapPosition.y) / (float) oldHeight;
    float brx = (mBottomRightCorner.x - mBitmapPosition.x) / (float) oldWidth;
    float bry = (mBottomRightCorner.y - mBitmapPosition.y) / (float) oldHeight;

    int newWidth = rawBitmap.getWidth();
    int newHeight = rawBitmap.getHeight();

    tlx *= newWidth;
    tly *= newHeight;
    trx *= newWidth;
    try_ *= newHeight;
    blx *= newWidth;
    bly *= newHeight;
    brx *= newWidth;
    bry *= newHeight;

    // Points are passed in TL, TR, BL, BR order, as pixel coordinates of rawBitmap.
    Bitmap result = BitmapUtils.cropBitmap(rawBitmap, tlx, tly, trx, try_, blx, bly, brx, bry);
    // The full-size bitmap is recycled once cropping has returned and must not be used after this.
    rawBitmap.recycle();

    return result;
  }

  /**
   * Null input leaves the corners unchanged, so if none were set there is still no overlay and
   * touches are ignored. Otherwise four entries are read as fractions in TL, TR, BL, BR order,
   * each scaled value truncated before the offset is added; e.g. 0.25 × 800 + 140 = 340.
   */
  private void setCorners(PointF[] corners) {
    if (corners != null) {
      PointF tl = corners[0];
      PointF tr = corners[1];
      PointF bl = corners[2];
      PointF br = corners[3];

      mTopLeftCorner = new Point((int) (tl.x * mBitmap.getWidth()) + mBitmapPosition.x,
              (int) (tl.y * mBitmap.getHeight()) + mBitmapPosition.y);
      mTopRightCorner = new Point((int) (tr.x * mBitmap.getWidth()) + mBitmapPosition.x,
              (int) (tr.y * mBitmap.getHeight()) + mBitmapPosition.y);
      mBottomLeftCorner = new Point((int) (bl.x * mBitmap.getWidth()) + mBitmapPosition.x,
              (int) (bl.y * mBitmap.getHeight()) + mBitmapPosition.y);
      mBottomRightCorner = new Point((int) (br.x * mBitmap.getWidth()) + mBitmapPosition.x,
              (int) (br.y * mBitmap.getHeight()) + mBitmapPosition.y);
    }
  }

  /**
   * Automatically set corners' positions by finding the document's edges within the photo.
   */
  public void findEdges() {
    // The first four points returned are read as TL, TR, BL, BR in mBitmap pixels and shifted into
    // view coordinates; new Point objects replace the old corners.
    Point dPos = mBitmapPosition;
    Point[] edgePoints = BitmapUtils.findEdges(mBitmap);
    mTopLeftCorner = new Point(edgePoints[0].x + dPos.x, edgePoints[0].y + dPos.y);
    mTopRightCorner = new Point(edgePoints[1].x + dPos.x, edgePoints[1].y + dPos.y);
    mBottomLeftCorner = new Point(edgePoints[2].x + dPos.x, edgePoints[2].y + dPos.y);
    mBottomRightCorner = new Point(edgePoints[3].x + dPos.x, edgePoints[3].y + dPos.y);

    invalidate();
  }
}
