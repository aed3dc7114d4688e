/*
 * File helpers for snap storage: they name new files, place them in the app's private files or
 * cache directory, write bitmaps as JPEG and copy files. Persistent files live in getFilesDir and
 * temporary ones in getCacheDir, which clearTempDir empties. A lookup by name returns null rather
 * than a File that does not exist.
 */
package com.alritix.snapnotes.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    private static final String FILE_NAME_PATTERN = "ddMMyyyyHHmmss";

    public static final int SNAP_JPEG_QUALITY = 90;
    public static final int SNAP_THUMBNAIL_JPEG_QUALITY = 60;

    /**
     * A random non-negative int, then day-month-year-hour-minute-second, then .snp, so two files
     * made in the same second differ only in the random part.
     */
    private static String randomFileName() {
        return ((int)(Math.random() * Integer.MAX_VALUE)) +
                new SimpleDateFormat(FILE_NAME_PATTERN).format(new Date()) +
                ".snp";
    }

    public static File getPersistentFile(Context context, String fileName){
        if(fileName == null)
            return null;
        File file = new File(context.getFilesDir(), fileName);
        return file.exists() ? file : null;
    }

    public static File createPersistentFile(Context context){
        return new File(context.getFilesDir(), randomFileName());
    }

    public static File tempDir(Context context){
        return context.getCacheDir();
    }

    public static File createTemporaryFile(Context context) {
        return new File(tempDir(context), randomFileName());
    }

    public static void clearTempDir(Context context){
        File dir = tempDir(context);
        // Deletes direct entries only; File.delete does not remove a non-empty subdirectory.
        for(File file : dir.listFiles())
            file.delete();
    }

    public static boolean saveSnapBitmapToJpegFile(File file, Bitmap bitmap){
        return saveBitmapToJpegFile(file, bitmap, SNAP_JPEG_QUALITY);
    }

    public static boolean saveSnapThumbnailBitmapToJpegFile(File file, Bitmap bitmap){
        return saveBitmapToJpegFile(file, bitmap, SNAP_THUMBNAIL_JPEG_QUALITY);
    }

    public static boolean saveBitmapToJpegFile(File file, Bitmap bitmap, int jpegQuality) {
        // Deleting first means a failed write leaves none of the old content.
        if (file.exists())
            file.delete();
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // Returns true whenever no IOException is thrown; the boolean from compress is not
            // consulted.
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copy(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies 1 KB at a time until read returns -1; an IOException closes both streams and
            // returns false, and dst may then be partly written.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
