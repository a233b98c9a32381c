/*
 * Shows a camera's preview on this view's surface and keeps a flag telling callers whether a
 * picture can be taken. The holder callbacks drive the flag. Surface creation and each size change
 * attach the preview, start it and set the flag, while destruction clears it. Callers may also set
 * the flag themselves.
 */
package com.renrirel.knownuggetssdk.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Live preview of a camera; a picture may be taken once the preview runs.
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSurfaceView";

    private final Camera camera;
    private boolean safeToTakePicture = false;

    public CameraSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Nothing starts until the surface exists. The preview is started from surfaceCreated, not
        // here.
        getHolder().addCallback(this);
    }

    public boolean isSafeToTakePicture() {
        return safeToTakePicture;
    }

    public void setSafeToTakePicture(boolean safeToTakePicture) {
        this.safeToTakePicture = safeToTakePicture;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            safeToTakePicture = true;
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // The preview is stopped before being rebound to the changed surface. Any failure in this
        // step is swallowed so that the restart below still runs.
        try {
            camera.stopPreview();
        } catch (Exception ignored) {
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            safeToTakePicture = true;
        } catch (Exception e) {
            Log.d(TAG, "Error restarting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the flag, so callers checking isSafeToTakePicture stop once the surface is gone.
        safeToTakePicture = false;
    }
}
