/*
 * Runs the crop screen for a Crop request. onCreate reads the source uri, destination and aspect
 * extras, decodes a downsampled bitmap with decodeSampled and shows it; the bitmap field then
 * holds the image until Done calls saveCrop. Every exit sets a result before finish():
 * RESULT_CANCELED for Cancel or a missing bitmap or destination, RESULT_OK with the uri after
 * writing, and Crop.RESULT_ERROR through setResultError when decoding or writing fails.
 */
package com.renrirel.knownuggetssdk.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.renrirel.knownuggetssdk.AppResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image to crop with a Done/Cancel bar. Done cuts the largest centred area with the
 * requested aspect ratio (the whole image when none is set) and writes it as JPEG to the output uri.
 */
public class CropImageActivity extends Activity {

    /**
     * Limit on each side, in pixels, that decodeSampled halves the image towards, which bounds the
     * memory used by large photos.
     */
    private static final int MAX_SIDE = 2048;

    private Uri sourceUri;
    private Uri saveUri;
    private int aspectX;
    private int aspectY;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.crop__activity_crop);
        Intent intent = getIntent();
        sourceUri = intent.getData();
        saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Both are 0 when Crop.asSquare was not called; saveCrop then keeps the full image.
        aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);

        findViewById(AppResources.id.btn_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(AppResources.id.btn_done).setOnClickListener(v -> saveCrop());

        try {
            bitmap = decodeSampled(sourceUri);
        } catch (IOException | RuntimeException e) {
            setResultError(e);
            finish();
            return;
        }
        // decodeStream returns null, rather than throwing, for data it cannot decode, so that case
        // is turned into an error result here.
        if (bitmap == null) {
            setResultError(new IOException("Cannot decode " + sourceUri));
            finish();
            return;
        }
        ((ImageView) findViewById(AppResources.id.crop_image)).setImageBitmap(bitmap);
    }

    /** Decodes the image halving its size until both sides fit in MAX_SIDE. */
    private Bitmap decodeSampled(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        // Doubles until both sides fit. For 5000x3000, 5000/2 = 2500 is still over 2048, while
        // 5000/4 = 1250 and 3000/4 = 750 fit, so sampleSize is 4.
        while (bounds.outWidth / sampleSize > MAX_SIDE || bounds.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // A second stream is opened because the bounds pass consumed the first one.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void saveCrop() {
        // Done with no image or no output target ends as a cancel, not an error.
        if (bitmap == null || saveUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The comparison below uses long so that width*aspectY and height*aspectX cannot overflow
        // int.
        if (aspectX > 0 && aspectY > 0) {
            // Largest area with the aspect ratio aspectX:aspectY that fits the image, centred.
            if ((long) width * aspectY > (long) height * aspectX) {
                // The image is wider than the ratio, so the height is kept and the width narrowed;
                // 1200x800 at 1:1 gives width 800.
                width = height * aspectX / aspectY;
            } else {
                // Otherwise the width is kept; 600x900 at 1:1 gives height 600.
                height = width * aspectY / aspectX;
            }
        }
        // The offsets centre the cut: for 1200x800 cut to 800x800, the left edge is (1200-800)/2 =
        // 200 and the top is 0.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        try (OutputStream out = getContentResolver().openOutputStream(saveUri)) {
            if (out == null) {
                // openOutputStream can return null; throwing sends that case into the same error
                // result as a failed write.
                throw new IOException("Cannot open " + saveUri);
            }
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Reached only after compress has run, so RESULT_OK is never set when the stream could
            // not be opened.
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
        } catch (IOException | RuntimeException e) {
            setResultError(e);
        }
        // Reached after both success and error, so whichever result was set above is delivered.
        finish();
    }

    private void setResultError(Throwable error) {
        // Throwable is Serializable, so the whole exception travels in the intent for
        // Crop.getError to read.
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
    }
}
