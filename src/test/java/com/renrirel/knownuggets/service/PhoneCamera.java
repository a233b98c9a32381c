package com.renrirel.knownuggets.service;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the camera a phone has. Robolectric's shadow camera with a front and a back camera;
 * a shot gives a small JPEG picture (Robolectric's gives an empty one). Use with
 * {@code @Config(shadows = PhoneCamera.class)}, call {@link #install()}, and {@link #showPreview}
 * once the camera screen is up, as the system hands a shown preview its surface.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A 160 x 120 JPEG of speckles (a plain picture would compress below what the app takes for a photo). */
    public static byte[] picture() {
        try {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            java.util.Random random = new java.util.Random(1);
            for (int x = 0; x < 160; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, random.nextInt());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
    }

    /** Hands each camera preview under [view] its surface. */
    public static void showPreview(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showPreview(((ViewGroup) view).getChildAt(i));
        }
    }
}
