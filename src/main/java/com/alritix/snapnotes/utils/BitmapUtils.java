/*
 * Decodes, scales, rotates and filters snap images from files, passing effects and perspective
 * cropping to the ScannerEngine singleton. Most decode paths first read only the image bounds.
 * They compute a target size from those bounds, rotated, and the limits, then decode the pixels
 * and scale them. getCroppedBitmap instead decodes a centered region with the target aspect ratio,
 * and convertBitmap is the plain full-size decode behind getOriginalSizeBitmap.
 */
package com.alritix.snapnotes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import vi.pdfscanner.main.ScannerEngine;

public class BitmapUtils {

    /**
     * Expects options already filled by a bounds-only decode; flipping inJustDecodeBounds lets the
     * same object decode pixels. Rotation happens before scaling, so dstWidth and dstHeight must
     * already describe the rotated shape.
     */
    private static Bitmap getScaledBitmap(String pathName, BitmapFactory.Options options, int dstWidth, int dstHeight, int rotation) {
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
        if (rotation % 360 != 0)
            bmp = rotateBitmap(bmp, rotation);
        Bitmap res = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
        // The intermediate is freed only when createScaledBitmap made a new bitmap; when sizes
        // already match it returns the same object, which must stay alive.
        if (bmp != res)
            bmp.recycle();
        return res;
    }

    public static Bitmap getOriginalSizeBitmap(String pathName, int rotation) {
        Bitmap bmp = convertBitmap(pathName);
        if (rotation % 360 != 0)
            bmp = BitmapUtils.rotateBitmap(bmp, rotation);
        return bmp;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle)
    { 
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // The filter flag gives bilinear sampling; at 90 or 270 degrees the result has width and
        // height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }  

    public static Bitmap applyMagicColor(Bitmap bitmap){
        return ScannerEngine.getInstance().getMagicColorBitmap(bitmap);
    }

    public static Bitmap applyGray(Bitmap bitmap){
        return ScannerEngine.getInstance().getGrayBitmap(bitmap);
    }

    public static Bitmap applyBlackAndWhite(Bitmap bitmap){
        return ScannerEngine.getInstance().getBWBitmap(bitmap);
    }

    /**
     * Returns fixed corners at 20% and 80% of each side, in the order top-left, top-right,
     * bottom-left, bottom-right; a 1000x500 bitmap yields (200,100), (800,100), (200,400),
     * (800,400).
     */
    public static Point[] findEdges(Bitmap bitmap) {
        return new Point[] {
                new Point((int)(bitmap.getWidth() * 0.2f), (int)(bitmap.getHeight() * 0.2f)),
                new Point((int)(bitmap.getWidth() * 0.8f), (int)(bitmap.getHeight() * 0.2f)),
                new Point((int)(bitmap.getWidth() * 0.2f), (int)(bitmap.getHeight() * 0.8f)),
                new Point((int)(bitmap.getWidth() * 0.8f), (int)(bitmap.getHeight() * 0.8f))
        };
    }

    public static Bitmap convertBitmap(String pathName){
        Bitmap bitmap= null;
        BitmapFactory.Options bfOptions=new BitmapFactory.Options();
        bfOptions.inDither=false;                     //Disable Dithering mode
        bfOptions.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        bfOptions.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        // A 32 KB scratch buffer is handed to the decoder for its temporary use.
        bfOptions.inTempStorage=new byte[32 * 1024];

        File file=new File(pathName);
        FileInputStream fs=null;
        // A missing file is only logged; fs stays null, the decode is skipped and null is
        // returned.
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if(fs!=null) bitmap=BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(fs!=null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap getCroppedBitmap(String pathName, int dstWidth, int dstHeight){
        BitmapRegionDecoder bitmapRegionDecoder = null;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            int selectedHeight = imageHeight;
            int selectedWidth = imageWidth;
            // Keeps the full length of the side with the smaller ratio and trims the other to the
            // target ratio: a 4000x3000 image for 1000x1000 compares 4.0 with 3.0, so the width
            // becomes 3000*1000/1000 = 3000.
            if(((float)imageWidth) / dstWidth < ((float)imageHeight) / dstHeight)
                selectedHeight = selectedWidth*dstHeight / dstWidth;
            else selectedWidth = selectedHeight*dstWidth / dstHeight;

            // Half of the trimmed amount on each side centers the region; in that example
            // translateX is 500, giving the rectangle (500,0)-(3500,3000).
            int translateX = (imageWidth - selectedWidth) / 2;
            int translateY = (imageHeight - selectedHeight) / 2;

            Rect decodeRegionRect = new Rect(translateX, translateY, imageWidth-translateX, imageHeight-translateY);
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(pathName, false);
            options.inJustDecodeBounds = false;
            Bitmap bmp = bitmapRegionDecoder.decodeRegion(decodeRegionRect, options);
            return Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the return and the IOException path, releasing the region decoder.
            if (bitmapRegionDecoder != null) bitmapRegionDecoder.recycle();
        }
    }

    public static Bitmap cropBitmap(Bitmap bmp, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
        return ScannerEngine.getInstance().getScannedBitmap(bmp, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    public static Bitmap getMaximumSizeBitmap(String pathName, int maxWidth, int maxHeight, int rotation) {
        int dstHeight;
        int dstWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathName, options);
	    int imageWidth = options.outWidth;
	    int imageHeight = options.outHeight;
        // A quarter turn swaps the source dimensions, so the fit is computed for the image as it
        // will appear.
        if (rotation % 180 != 0) {
            int aux = imageWidth;
            imageWidth = imageHeight;
            imageHeight = aux;
        }
		// The smaller scale factor sets the size: a 3000x4000 image in 1080x1920 gives 0.36
		// against 0.48, so the width is 1080 and the height is 1080*4000/3000 = 1440.
		if (((float) maxWidth) / imageWidth > ((float) maxHeight) / imageHeight) {
            dstHeight = maxHeight;
			dstWidth = dstHeight * imageWidth / imageHeight;
		} else {
            dstWidth = maxWidth;
			dstHeight = dstWidth * imageHeight / imageWidth;
		}
		return getScaledBitmap(pathName, options, dstWidth, dstHeight, rotation);
	}

    public static Bitmap getMaximumSizeIfBiggerBitmap(String pathName, int maxWidth, int maxHeight, int rotation) {
        int dstHeight;
        int dstWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathName, options);
	    int imageWidth = options.outWidth;
	    int imageHeight = options.outHeight;
        if (rotation % 180 != 0) {
            int aux = imageWidth;
            imageWidth = imageHeight;
            imageHeight = aux;
        }
        if (((float) maxWidth) / imageWidth > ((float) maxHeight) / imageHeight) {
            dstHeight = maxHeight;
            dstWidth = dstHeight * imageWidth / imageHeight;
        } else {
            dstWidth = maxWidth;
            dstHeight = dstWidth * imageHeight / imageWidth;
        }
		// When the fitted width is larger than the image, the image is returned at its own size
		// instead of being enlarged; otherwise it is scaled down as in getMaximumSizeBitmap.
		return dstWidth > imageWidth ?
				getOriginalSizeBitmap(pathName, rotation) :
				getScaledBitmap(pathName, options, dstWidth, dstHeight, rotation);
	}
}
