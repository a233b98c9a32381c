package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, resizing and encoding of images before upload or display.
 */
public class BitmapHelper {

    /** Longest side, in pixels, of an image prepared for upload. */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * JPEG bytes of the bitmap at the given quality (0-100).
     */
    public static byte[] toByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    public static byte[] BitmapToByte(Bitmap bitmap) {
        return toByteArray(bitmap, 80);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, 80);
    }

    /**
     * Base64 (no line breaks) of the bitmap as JPEG at the given quality.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        return Base64.encodeToString(toByteArray(bitmap, quality), Base64.NO_WRAP);
    }

    /**
     * Base64 (no line breaks) of the bitmap scaled to width x height, as PNG so that transparent
     * parts such as the background of a signature stay transparent.
     */
    public static String bitmapToBase64(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the file, keeping one pixel in sampleSize along each side. Null when the file cannot
     * be decoded.
     */
    public static Bitmap getBitmap(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap down so that its longer side is at most MAX_IMAGE_SIZE, keeping the aspect
     * ratio. A bitmap that is already small enough is returned as it is; null gives null.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= MAX_IMAGE_SIZE && height <= MAX_IMAGE_SIZE) {
            return bitmap;
        }
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = MAX_IMAGE_SIZE;
            height = (int) (MAX_IMAGE_SIZE / ratio);
        } else {
            height = MAX_IMAGE_SIZE;
            width = (int) (MAX_IMAGE_SIZE * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the file at a sample size that brings it near MAX_IMAGE_SIZE, then resizes it.
     */
    public static Bitmap getResizedBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return getResizedBitmap(BitmapFactory.decodeFile(path, options));
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    /**
     * Like getBitmapFromUri, but turned upright according to the image's EXIF orientation.
     */
    public static Bitmap getImageBitmapFromUri(Context context, Uri uri) throws IOException {
        Bitmap bitmap = getBitmapFromUri(context, uri);
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        return rotate(bitmap, orientation);
    }

    /**
     * JPEG bytes of the resized image at the uri, or an empty array when it cannot be read.
     */
    public static byte[] getImageByteArrayFromUri(Context context, Uri uri, int quality) {
        try {
            Bitmap bitmap = getResizedBitmap(getImageBitmapFromUri(context, uri));
            if (bitmap != null) {
                return toByteArray(bitmap, quality);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the bitmap to path as JPEG; false when it could not be written.
     */
    public static boolean saveBitmapToFile(String path, Bitmap bitmap) {
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites the image file upright according to its EXIF orientation and returns its path, or
     * null when it cannot be read or written.
     */
    public static String getRotationCorrectedBitmapPath(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                return path;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null || !saveBitmapToFile(path, rotate(bitmap, orientation))) {
                return null;
            }
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int calculateSampleSize(int width, int height) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= MAX_IMAGE_SIZE && height / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
