/*
 * Shows a live camera preview for attendance photos and hands the chosen picture to the host
 * Activity, which must implement AttendanceCameraViewListener. The attribute-set constructor picks
 * the front or back camera from a shared preference, opens it through startCamera and wires three
 * buttons: snap takes a picture, cancel resumes the preview, and ok delivers photoData.
 * PhotoHandler receives the raw JPEG, rotates it by camera facing and by the static portrait flag
 * that an orientation listener keeps, recompresses it, and stores it in photoData. Snapping is
 * gated by the surface's safe-to-take-picture flag, which is cleared on snap and set again when
 * the picture callback runs.
 */
package com.renrirel.knownuggetssdk.views.attendance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.orientationListener.SimpleOrientationListener;
import com.renrirel.knownuggetssdk.views.CameraSurfaceView;

import java.io.ByteArrayOutputStream;

/**
 * Implements OnPhotoTakenListener so that PhotoHandler can pass the processed bytes back to this
 * same view.
 */
public class AttendanceCameraView extends LinearLayout implements OnPhotoTakenListener {
    AttendanceCameraViewListener listener;
    View rootView;
    Button photoOkButton;
    Button photoCancelButton;
    Button snapButton;
    private Camera camera;
    private int cameraId = 0;
    private boolean frontCamera = true;
    private boolean flipButton = false;
    private boolean flipEnabled = false;
    CameraSurfaceView cameraSurface;
    FrameLayout cameraContainer;
    /**
     * Holds the rotated, compressed JPEG of the last shot; it is nulled when snap is pressed and
     * filled by the picture callback, so the ok button can tell whether a photo has arrived.
     */
    byte[] photoData;
    /**
     * Static, so every instance shares it; the orientation listener writes it and
     * rotateAndCompress reads it to choose the front-camera rotation.
     */
    static boolean portrait = true;
    private ProgressDialog progressDialog;

    int cameraOrientation;

    private SimpleOrientationListener orientationListener;

    /**
     * Assumes the view was created with an Activity context; any other context fails this cast.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    private Camera getCameraInstance() {
        // Local variable that shadows the cameraOrientation field, so the field is not changed
        // here.
        int cameraOrientation;
        // This picks the camera that frontCamera asks for, keeping the current one if none faces
        // that way. The current camera is released before reopening, so camera must already be
        // open here.
        int foundId = frontCamera ? findFrontCamera() : findBackCamera();
        if (foundId != -1) {
            cameraId = foundId;
        }

        camera.release();

        camera = Camera.open(cameraId);
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        cameraOrientation = getCorrectCameraOrientation(camInfo,
                camera);
        camera.setDisplayOrientation(cameraOrientation);
        camera.lock();
        return camera;
    }

    /**
     * Computes the value for Camera.setDisplayOrientation from the sensor mount angle and the
     * current display rotation. The camera argument is not read, so callers may pass null.
     */
    public int getCorrectCameraOrientation(android.hardware.Camera.CameraInfo info, Camera camera) {
        int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front facing camera rotated anti-clock wise. So it will be
        // 0,270,180,90
        // whereas back-facing camera will be 0,90,180,270
        int result;
        // Front cameras are mirrored, so the summed angle is negated: a sensor at 270 with the
        // display at 0 gives (270+0)%360=270, then (360-270)%360=90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back cameras subtract the display rotation, and adding 360 first keeps the result
            // non-negative: a sensor at 90 with the display at 270 gives (90-270+360)%360=180.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    public void setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public void setFlipButton(boolean flipButton) {
        this.flipButton = flipButton;
    }

    /**
     * Callbacks for camera lookup errors and the result of taking a photo.
     */

    public interface AttendanceCameraViewListener {

         /**
          * Called when snapping or restarting the preview throws, or when ok was pressed and no
          * photo exists two seconds later.
          */
         void onImageTakenFailed();

        /**
         * Receives the rotated JPEG bytes compressed at quality 40.
         */
        void onOkayButtonSelected(byte[] photoData);

        /**
         * Receives the cant_find_front_camera string when no camera of the wanted facing exists.
         */
        void onCameraFindError(String message);
    }

    /**
     * Builds an empty view: nothing is inflated, no listener is set and no camera is opened,
     * because only the attribute-set constructor wires the layout.
     */
    public AttendanceCameraView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is created only in the attribute-set constructor, so it is null with the
        // one-argument constructor.
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disabling before super stops orientation callbacks once the view leaves the window.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    public AttendanceCameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The hosting context must implement AttendanceCameraViewListener, otherwise this cast
        // throws ClassCastException.
        listener = (AttendanceCameraViewListener)getContext();

        rootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_attendance_camera, this, true);
        cameraContainer = rootView.findViewById(AppResources.id.cameraSurface);
        snapButton = rootView.findViewById(AppResources.id.snapButton);
        photoOkButton = rootView.findViewById(AppResources.id.photoOkButton);
        photoCancelButton = rootView.findViewById(AppResources.id.photoCancelButton);

        // Defaults to the front camera when the preference has not been stored.
        boolean isFrontCam = SharePrefUtils.getBoolean(getContext(), "KNOW_CAM_PREF", "isFrontCam", true);
        if (isFrontCam) {
            frontCamera = true;
        } else {
            frontCamera = false;
        }

        // Must run after the buttons and container are looked up, because startCamera sets their
        // visibility and adds the preview to the container.
        startCamera();

        // Only landscape and portrait update the static flag; any other value leaves the last one
        // in place.
        orientationListener = new SimpleOrientationListener(context) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    portrait = false;
                    Log.d("ORION", "land");
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portrait = true;
                    Log.d("ORION", "port");
                }
            }
        };
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the previous picture callback has set the flag back to true,
                // so only one capture is in flight at a time.
                if (cameraSurface.isSafeToTakePicture()) {
                    try {
                        // Clearing photoData first lets the ok button tell this shot apart from
                        // the previous one.
                        photoData = null;
                        camera.startPreview();
                        camera.takePicture(null, null,
                                new PhotoHandler(getContext(), AttendanceCameraView.this));

                        photoOkButton.setVisibility(View.VISIBLE);
                        photoCancelButton.setVisibility(View.VISIBLE);
                        snapButton.setVisibility(View.INVISIBLE);

                        // PhotoHandler.onPictureTaken sets this back to true once the image is
                        // processed.
                        cameraSurface.setSafeToTakePicture(false);
                        showProgressDialog();
                    } catch (Exception e) {
                        Log.e("AttendanceCameraView", "Taking picture failed", e);
                        if (listener != null) {
                            listener.onImageTakenFailed();
                        }
                    }
                }
            }
        });

        photoCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    photoOkButton.setVisibility(View.INVISIBLE);
                    photoCancelButton.setVisibility(View.INVISIBLE);
                    snapButton.setVisibility(View.VISIBLE);
                    // The picture callback stopped the preview, so it has to be restarted before
                    // another shot.
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e("AttendanceCameraView", "Restarting preview failed", e);
                    if (listener != null) {
                        listener.onImageTakenFailed();
                    }
                }


            }
        });

        photoOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final byte[] data = photoData;
                final Handler handler = new Handler();
                // Runs after 2 seconds and reports failure only if photoData is still null then; a
                // photo that arrives within that time is not delivered by this runnable.
                Runnable screenShotRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && photoData == null) {
                            listener.onImageTakenFailed();
                        }
                    }
                };
                handler.postDelayed(screenShotRunnable, 2000);
                // When the photo is already processed, the timeout is cancelled and the bytes go
                // to the listener straight away.
                if (photoData != null) {
                    handler.removeCallbacks(screenShotRunnable);
                    if (listener != null)
                        listener.onOkayButtonSelected(photoData);
                }
            }
        });
    }

    /**
     * Replaces the open camera through getCameraInstance, which releases it first, so startCamera
     * must already have opened one; then puts a fresh preview surface into the container.
     */
    public void restartCamera(Context context){
        camera = getCameraInstance(); // get an instance of the camera
        cameraSurface = new CameraSurfaceView(context, camera);
        FrameLayout preview = (FrameLayout) findViewById(AppResources.id.cameraSurface);
        cameraContainer = preview;
        // As in startCamera, the container is cleared before the new surface is added.
        preview.removeAllViews();
        preview.addView(cameraSurface);
    }
    public void startCamera() {
        photoOkButton.setVisibility(View.INVISIBLE);
        photoCancelButton.setVisibility(View.INVISIBLE);
        snapButton.setVisibility(View.VISIBLE);
        if(frontCamera){
            cameraId = findFrontCamera();
        }else {
            cameraId = findBackCamera();
        }
        // With no matching camera, the listener gets the front-camera error string whichever
        // facing was requested, the Activity is sent back, and camera and cameraSurface stay
        // unset.
        if (cameraId == -1) {
            listener.onCameraFindError(getContext().getString(AppResources.string.cant_find_front_camera));
            ((Activity) getContext()).onBackPressed();
            return;
        }
        camera = Camera.open(cameraId);
        android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, camInfo);
        int cameraOrientation = getCorrectCameraOrientation(camInfo,
                camera);
        camera.setDisplayOrientation(cameraOrientation);
        cameraSurface = new CameraSurfaceView(getContext(), camera);
        // The existing preview is removed first so that only one surface is shown in the
        // container.
        if (cameraContainer != null) {
            cameraContainer.removeAllViews();
            cameraContainer.addView(cameraSurface);
        }
    }

    /**
     * Detaches the preview surface only; the camera object stays assigned, and getCameraInstance
     * releases it when restartCamera runs.
     */
    public void stopCamera() {
        if (cameraSurface != null) {
            cameraContainer = findViewById(AppResources.id.cameraSurface);
            cameraContainer.removeView(cameraSurface);
            cameraSurface = null;
        }
    }


    /**
     * Decodes the JPEG, rotates it, and re-encodes it at quality 40. Front shots turn 270 degrees
     * in portrait and 0 in landscape, while back shots always turn 90; the logged orientation
     * value is not used for the rotation.
     */
    private byte[] rotateAndCompress(byte[] data, Camera.CameraInfo camInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        Matrix matrix = new Matrix();
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && portrait) {
            Log.d("resultOrientation", "" + getCorrectCameraOrientation(camInfo, null));
            matrix.postRotate(270);
        } else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.d("resultOrientation", "" + getCorrectCameraOrientation(camInfo, null));
            matrix.postRotate(0);
        } else {
            matrix.postRotate(90);
        }
        // The filter flag smooths the result, and width and height swap when the rotation is 90 or
        // 270.
        Bitmap rotatedBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return baos.toByteArray();
    }

    /**
     * Receives the JPEG from Camera.takePicture, stores the processed bytes in photoData,
     * re-enables snapping, and passes a processed copy to its listener.
     */
    class PhotoHandler implements Camera.PictureCallback {

        private final Context context;
        private OnPhotoTakenListener listener;

        public PhotoHandler(Context context, OnPhotoTakenListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {


            // Stopping the preview freezes the view on the taken shot until cancel restarts it.
            camera.stopPreview();

            Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
            // Uses the outer cameraId, so the info matches whichever camera is open at the time.
            android.hardware.Camera.getCameraInfo(cameraId, camInfo);
            Log.d("ORIENTATION", "" + getCorrectCameraOrientation(camInfo, camera));
            photoData = rotateAndCompress(data, camInfo);
            cameraSurface.setSafeToTakePicture(true);
            if (this.listener != null) {
                // The listener is the outer view, whose onPhotoTaken dismisses the progress
                // dialog; rotateAndCompress runs a second time here on the same raw data.
                listener.onPhotoTaken(rotateAndCompress(data, camInfo));
            }
        }
    }

    @Override
    public void onPhotoTaken(byte[] photoData) {
        dismissProgressDialog();
        if (photoData != null && photoData.length > 0) {
            this.photoData = photoData;
        }
    }

    private void dismissProgressDialog() {
        // Exceptions are swallowed, so a dismissal from the timeout after the window is gone does
        // nothing.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showProgressDialog() {
        try {
            // Nothing is shown when the Activity is finishing, since a dialog cannot attach to it
            // then.
            if (!getActivity().isFinishing()) {
                // Failsafe: dismiss the progress dialog after 10 seconds
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 10000);

                // Reused across shots, so each view has at most one dialog instance.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(getContext().getString(AppResources.string.processing_please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none or the device
     * reports no cameras.
     */
    private int findBackCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none; startCamera
     * treats -1 as the error case.
     */
    private int findFrontCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }
}
