/*
 * Builds the crop request as an Intent: of() puts the source image in the data and the destination
 * uri under EXTRA_OUTPUT, asSquare() optionally adds the aspect extras, and start() addresses the
 * intent to CropImageActivity. The caller matches REQUEST_CROP in onActivityResult, then reads the
 * uri with getOutput or the Throwable with getError. The extra keys are package-private so that
 * CropImageActivity reads and writes the same names.
 */
package com.renrirel.knownuggetssdk.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts CropImageActivity for an image and reads its result: RESULT_OK carries the cropped
 * image's uri, RESULT_ERROR the error.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    /**
     * Result code that CropImageActivity sets when decoding or saving fails; compare it with
     * resultCode.
     */
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        // A 1:1 ratio makes CropImageActivity cut the largest centred square; without these extras
        // it reads 0 and keeps the whole image.
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public void start(Activity activity) {
        // The component is set only here, so the request can be started from whichever activity is
        // to receive the result.
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        // Set only with RESULT_OK; it is the uri the JPEG was written to, which is the destination
        // given to of().
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
