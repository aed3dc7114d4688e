package com.alritix.snapnotes.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview over android.hardware.Camera. The camera is opened by the constructor and
 * released when the preview surface goes; it is opened again when the surface comes back.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private Camera.Parameters mParameters;

    /**
     * Throws a RuntimeException when the camera can't be opened.
     */
    public CameraView(Context context) {
        super(context);
        mCamera = openCamera();
        mParameters = mCamera.getParameters();
        getHolder().addCallback(this);
    }

    private static Camera openCamera() {
        Camera camera = Camera.open();
        if (camera == null) {
            throw new RuntimeException("No camera");
        }
        return camera;
    }

    private void applyParameters() {
        mCamera.setParameters(mParameters);
        mParameters = mCamera.getParameters();
    }

    public String getFlashMode() {
        return mParameters.getFlashMode();
    }

    /**
     * A mode the camera doesn't support is left unset, so getFlashMode keeps the previous one.
     */
    public void setFlashMode(String flashMode) {
        List<String> flashModes = mParameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flashMode)) {
            mParameters.setFlashMode(flashMode);
            applyParameters();
        }
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        return mParameters.getSupportedPictureSizes();
    }

    public void setPictureSize(Pair<Integer, Integer> widthAndHeight) {
        mParameters.setPictureSize(widthAndHeight.first, widthAndHeight.second);
        applyParameters();
    }

    public void setPictureSize(Camera.Size size) {
        mParameters.setPictureSize(size.width, size.height);
        applyParameters();
    }

    /**
     * Picks the supported size with the most pixels.
     */
    public void setMaxSupportedPictureSize() {
        Camera.Size maxSize = null;
        for (Camera.Size size : getSupportedPictureSizes()) {
            if (maxSize == null || size.width * size.height > maxSize.width * maxSize.height) {
                maxSize = size;
            }
        }
        if (maxSize != null) {
            setPictureSize(maxSize);
        }
    }

    public Camera.Size getPictureSize() {
        return mParameters.getPictureSize();
    }

    /**
     * Writes the JPEG the camera hands back to file, restarts the preview, then runs runnable on
     * the main thread.
     */
    public void takePicture(final File file, final Runnable runnable) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                camera.startPreview();

                new Handler(Looper.getMainLooper()).post(runnable);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera == null) {
                mCamera = openCamera();
                applyParameters();
            }
            mCamera.setPreviewDisplay(holder);
            // The camera screens are held in portrait.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null && holder.getSurface() != null) {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
