/*
 * Stand-in for vi.pdfscanner.main.ScannerEngine, outside code that no registry serves: a small
 * working replacement written from the app's callers (BitmapUtils), with only the members they
 * call, doing the image work with android.graphics. Every method returns a new bitmap and leaves
 * its argument as it is.
 */
package vi.pdfscanner.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ScannerEngine {
    private static ScannerEngine sInstance;

    private ScannerEngine() {
    }

    public static synchronized ScannerEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ScannerEngine();
        }
        return sInstance;
    }

    private static int luminance(int color) {
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }

    private static int[] getPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap createBitmap(Bitmap source, int[] pixels) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }

    /**
     * Each pixel takes its luminance (0.299 R + 0.587 G + 0.114 B) on all three channels.
     */
    public Bitmap getGrayBitmap(Bitmap bitmap) {
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int y = luminance(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), y, y, y);
        }
        return createBitmap(bitmap, pixels);
    }

    /**
     * Pixels at least as bright as the picture's mean luminance turn white, the others black.
     */
    public Bitmap getBWBitmap(Bitmap bitmap) {
        int[] pixels = getPixels(bitmap);
        long sum = 0;
        for (int pixel : pixels) {
            sum += luminance(pixel);
        }
        int threshold = pixels.length == 0 ? 0 : (int) (sum / pixels.length);
        for (int i = 0; i < pixels.length; i++) {
            int value = luminance(pixels[i]) >= threshold ? 255 : 0;
            pixels[i] = Color.argb(Color.alpha(pixels[i]), value, value, value);
        }
        return createBitmap(bitmap, pixels);
    }

    /**
     * Stretches contrast and brightness: the luminance range, less the darkest and the brightest
     * 1% of the pixels, is spread over 0..255 on each channel. A picture of one brightness stays
     * as it is.
     */
    public Bitmap getMagicColorBitmap(Bitmap bitmap) {
        int[] pixels = getPixels(bitmap);
        int[] histogram = new int[256];
        for (int pixel : pixels) {
            histogram[luminance(pixel)]++;
        }
        int cut = pixels.length / 100;
        int low = 0;
        int count = histogram[low];
        while (count <= cut && low < 255) {
            low++;
            count += histogram[low];
        }
        int high = 255;
        count = histogram[high];
        while (count <= cut && high > 0) {
            high--;
            count += histogram[high];
        }
        if (high > low) {
            float scale = 255f / (high - low);
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                pixels[i] = Color.argb(Color.alpha(pixel),
                        stretch(Color.red(pixel), low, scale),
                        stretch(Color.green(pixel), low, scale),
                        stretch(Color.blue(pixel), low, scale));
            }
        }
        return createBitmap(bitmap, pixels);
    }

    private static int stretch(int value, int low, float scale) {
        return Math.max(0, Math.min(255, Math.round((value - low) * scale)));
    }

    /**
     * Maps the quadrilateral with corners top-left (x1,y1), top-right (x2,y2), bottom-left (x3,y3)
     * and bottom-right (x4,y4) onto an upright rectangle. Its width is the longer of the top and
     * bottom sides, its height the longer of the left and right sides.
     */
    public Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2,
                                   float x3, float y3, float x4, float y4) {
        int width = Math.max(1, Math.round(Math.max(distance(x1, y1, x2, y2), distance(x3, y3, x4, y4))));
        int height = Math.max(1, Math.round(Math.max(distance(x1, y1, x3, y3), distance(x2, y2, x4, y4))));

        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(
                new float[]{x1, y1, x2, y2, x3, y3, x4, y4}, 0,
                new float[]{0, 0, width, 0, 0, height, width, height}, 0, 4);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static float distance(float xa, float ya, float xb, float yb) {
        return (float) Math.hypot(xb - xa, yb - ya);
    }
}
