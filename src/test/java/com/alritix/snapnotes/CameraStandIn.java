package com.alritix.snapnotes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Test stand-in for the camera (a device): Robolectric's ShadowCamera, except that a shot hands
 * back a real JPEG of {@link #picture()} instead of an empty byte array.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    @RealObject
    private Camera mRealCamera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        jpeg.onPictureTaken(out.toByteArray(), mRealCamera);
    }

    /** A 400x300 photo of a page: a dim border round a pale page with a dark block at its top left. */
    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 50, 40));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(190, 180, 160));
        canvas.drawRect(40, 30, 360, 270, paint);
        paint.setColor(Color.rgb(70, 90, 120));
        canvas.drawRect(80, 60, 200, 150, paint);
        return bitmap;
    }
}
