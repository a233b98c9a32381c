/*
 * The camera opens only once the host has called onResume and the texture surface exists,
 * whichever of the two happens last. It closes on onPause or when the surface is destroyed. A snap
 * captures a JPEG, turns it upright using the same display rotation as the preview, and keeps it
 * until Cancel discards it and restarts the preview, or OK passes it on. The safeToTakePicture
 * flag blocks captures while no preview is running or while a capture is pending. Whether the
 * front or back camera is used comes from a saved preference.
 */
package com.renrirel.knownuggetssdk.views.customcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.io.ByteArrayOutputStream;

/**
 * Camera preview on a TextureView for the attendance photo. Snap freezes the shot and shows OK and
 * Cancel; OK hands the rotated JPEG to the hosting activity, which must implement
 * CustomCameraViewListener. The host calls onResume/onPause from its own lifecycle.
 */
public class CustomCameraView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "CustomCameraView";

    public interface CustomCameraViewListener {

        void onCameraFindError(String errorMessage);

        void onOkayButtonSelected(byte[] pictureByte);
    }

    private CustomCameraViewListener listener;
    private TextureView textureView;
    private Button snapButton;
    private Button okButton;
    private Button cancelButton;
    private Camera camera;
    /**
     * The index found by findCamera, or -1 when no camera with the wanted facing exists;
     * getDisplayOrientation and rotate both read it.
     */
    private int cameraId = -1;
    private boolean frontCamera = true;
    private boolean resumed;
    private boolean safeToTakePicture;
    private byte[] pictureData;

    public CustomCameraView(Context context) {
        this(context, null);
    }

    public CustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a host that implements the listener, errors and the OK result are silently
        // dropped.
        if (context instanceof CustomCameraViewListener) {
            listener = (CustomCameraViewListener) context;
        }
        View rootView = LayoutInflater.from(context).inflate(AppResources.layout.view_custom_camera, this, true);
        textureView = rootView.findViewById(AppResources.id.customCameraTextureView);
        snapButton = rootView.findViewById(AppResources.id.customCamerasnapButton);
        okButton = rootView.findViewById(AppResources.id.customCameraOkButton);
        cancelButton = rootView.findViewById(AppResources.id.customCameraCancelButton);
        textureView.setSurfaceTextureListener(this);
        // Read only once, in the constructor, so a changed preference takes effect only for a new
        // view; the front camera is the default.
        frontCamera = SharePrefUtils.getBoolean(context, "KNOW_CAM_PREF", "isFrontCam", true);
        showSnapButton();

        snapButton.setOnClickListener(v -> takePicture());
        cancelButton.setOnClickListener(v -> {
            // Taking a picture stops the preview, so Cancel restarts it before another snap is
            // allowed.
            pictureData = null;
            if (camera != null) {
                try {
                    camera.startPreview();
                    safeToTakePicture = true;
                } catch (Exception e) {
                    Log.d(TAG, "Error restarting preview: " + e.getMessage());
                }
            }
            showSnapButton();
        });
        okButton.setOnClickListener(v -> {
            // OK before any shot does nothing; after a shot it hands over the rotated bytes but
            // leaves the preview stopped and the buttons as they are.
            if (pictureData != null && listener != null) {
                listener.onOkayButtonSelected(pictureData);
            }
        });
    }

    public void onResume() {
        resumed = true;
        // If the surface is not ready yet, onSurfaceTextureAvailable opens the camera later,
        // because resumed is now true.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    public void onPause() {
        resumed = false;
        releaseCamera();
    }

    private void showSnapButton() {
        snapButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
    }

    private void takePicture() {
        // Blocks a second snap while a capture is pending or while the camera is closed.
        if (camera == null || !safeToTakePicture) {
            return;
        }
        safeToTakePicture = false;
        try {
            // Passes no shutter or raw callback; only the JPEG callback runs, and it rotates the
            // data and swaps the buttons.
            camera.takePicture(null, null, (data, cam) -> {
                pictureData = rotate(data);
                snapButton.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            });
        } catch (Exception e) {
            // A failed capture re-enables snapping, since no JPEG callback will arrive.
            safeToTakePicture = true;
            Log.d(TAG, "Error taking picture: " + e.getMessage());
        }
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                // The first camera with the wanted facing is used.
                return i;
            }
        }
        return -1;
    }

    private void openCamera(SurfaceTexture surface) {
        if (camera != null) {
            // A second open is a no-op, because both onResume and onSurfaceTextureAvailable can
            // reach this method.
            return;
        }
        cameraId = findCamera(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (cameraId == -1) {
            if (listener != null) {
                listener.onCameraFindError(getContext().getString(AppResources.string.cant_find_front_camera));
            }
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewTexture(surface);
            camera.startPreview();
            // Snapping is allowed only once the preview has started.
            safeToTakePicture = true;
        } catch (Exception e) {
            Log.d(TAG, "Error opening camera: " + e.getMessage());
            // Releases whatever was opened before the failure, then reports the exception's
            // message.
            releaseCamera();
            if (listener != null) {
                listener.onCameraFindError(e.getMessage());
            }
        }
    }

    private void releaseCamera() {
        // Cleared first, so no snap can start while the camera is being released.
        safeToTakePicture = false;
        if (camera != null) {
            try {
                // A stopPreview failure is ignored so that release still happens.
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private int displayRotationDegrees() {
        if (!(getContext() instanceof Activity)) {
            // A host that is not an Activity is treated as having no rotation.
            return 0;
        }
        switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 with the display at 0 gives (360 - 270)
            // % 360 = 90, which compensates for the mirrored front preview.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera example: sensor orientation 90 with the display turned 90 gives (90 - 90 +
        // 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    // Turns the sensor's JPEG upright as the user saw it in the preview.
    private byte[] rotate(byte[] data) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayRotationDegrees();
        // For the front camera the angle is sensor orientation plus display rotation, so 270 at
        // display 0 rotates by 270. For the back camera it is orientation minus display rotation,
        // so 90 at display 0 rotates by 90.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null) {
            // Bytes that do not decode as an image are returned unrotated.
            return data;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at quality 80, so even a 0-degree rotation changes the
        // bytes.
        rotated.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (resumed) {
            openCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true lets the TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
