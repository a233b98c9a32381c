/*
 * Runs a one-shot camera scan. onCreate reads the mode flags from intent extras, then either
 * starts the camera or asks for the camera permission and starts it from
 * onRequestPermissionsResult. startCamera binds a preview and a frame analyzer on the back camera
 * to the activity lifecycle. analyze decodes each frame with ZXing on one background thread and
 * posts any text to the UI thread, where onScanned accepts only the first text, acts by mode and
 * finishes. The static listener is shared across launches and consumed on use.
 */
package com.renrirel.knownuggetssdk.activities.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code with the camera. Attendance scans (qrTimeAttendance / qrShiftAttendance) are
 * posted as a QRScannedEvent; a self sign-up scan returns the URL as selfSignUpUrl; a launchURL
 * scan opens the scanned URL; any other scan returns the text as qrDecodedValue and is handed to the
 * listener set with setBarcodeListener, if any.
 */
public class BarCodeActivity extends BaseToolbarActivity {

    public interface BarcodeSuccessListener {
        void barcodeSuccess(String barcodeData);
    }

    /**
     * Static, so it is set before launch and outlives any one activity. onScanned clears it only
     * in the plain-scan branch; other modes, or closing without a scan, leave it set for the next
     * launch.
     */
    private static BarcodeSuccessListener barcodeListener;

    public static void setBarcodeListener(BarcodeSuccessListener listener) {
        barcodeListener = listener;
    }

    private PreviewView previewView;
    private ExecutorService analysisExecutor;
    /**
     * One reader is reused for every frame. It is used only on the single analysis thread, and
     * analyze resets it after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Read and set only on the UI thread; results from frames still in flight after the first are
     * dropped.
     */
    private boolean isScanned = false;

    /**
     * Passed on only in the QRScannedEvent; the other modes ignore it.
     */
    private boolean isCheckIn;
    /**
     * onScanned checks the mode flags in this order: either attendance flag, then selfSignUpScan,
     * then launchURL. With both selfSignUpScan and launchURL true, the scan gives a self sign-up
     * result and opens no browser.
     */
    private boolean qrTimeAttendance;
    private boolean qrShiftAttendance;
    private boolean selfSignUpScan;
    private boolean launchURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_bar_code);
        previewView = findViewById(AppResources.id.previewView);
        Intent intent = getIntent();
        String pageTitle = intent.getStringExtra("pageTitle");
        setToolbarTitle(pageTitle != null ? pageTitle : getString(AppResources.string.scanning));
        isCheckIn = intent.getBooleanExtra("isCheckIn", false);
        qrTimeAttendance = intent.getBooleanExtra("qrTimeAttendance", false);
        qrShiftAttendance = intent.getBooleanExtra("qrShiftAttendance", false);
        selfSignUpScan = intent.getBooleanExtra("selfSignUpScan", false);
        launchURL = intent.getBooleanExtra("launchURL", false);

        // Created before startCamera can run, because the analyzer is bound to it; one thread
        // means frames are decoded one at a time.
        analysisExecutor = Executors.newSingleThreadExecutor();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // When granted, the camera is started later from onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionDialogHelper.PermissionConstants.CAMERA_PERMISSION_CODE);
        }
    }

    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor once the provider is ready, and the use cases are
        // bound there.
        future.addListener(() -> {
            try {
                ProcessCameraProvider provider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                ImageAnalysis analysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                analysis.setAnalyzer(analysisExecutor, this::analyze);
                // Clears any use cases already bound to this provider, so binding starts from
                // nothing.
                provider.unbindAll();
                // Tied to this activity's lifecycle, so the camera stops and is released with the
                // activity without explicit teardown.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(AppResources.string.error_retrieving_data);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /** Decodes the luminance (Y) plane of one camera frame. */
    private void analyze(ImageProxy image) {
        try {
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Copies the bytes out because the buffer belongs to the image, which is closed in
            // finally.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            // Uses the row stride as the data width and crops to getWidth(), so row padding is
            // skipped. With width 640 and stride 704, each row spans 704 bytes but only the first
            // 640 are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, plane.getRowStride(),
                    image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            // No hints were set on the reader, so it tries all its formats.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            final String text = result.getText();
            // Hopped to the UI thread, where isScanned guards against several frames decoding
            // before finish takes effect.
            runOnUiThread(() -> onScanned(text));
        } catch (ReaderException e) {
            // No code in this frame
        } finally {
            // Runs for every frame. Closing the image lets analysis deliver the next frame; an
            // unclosed image would stall it.
            reader.reset();
            image.close();
        }
    }

    private void onScanned(String value) {
        // Ignores results that arrive after a first one or after finish has been called.
        if (isScanned || isFinishing()) {
            return;
        }
        isScanned = true;
        Intent result = new Intent();
        if (qrTimeAttendance || qrShiftAttendance) {
            // Attendance scans both post the event and return the raw value as a result.
            EventBus.getDefault().post(new QRScannedEvent(value, isCheckIn, qrTimeAttendance, qrShiftAttendance));
            result.putExtra("qrDecodedValue", value);
            setResult(RESULT_OK, result);
        } else if (selfSignUpScan) {
            // A non-URL still finishes with RESULT_OK but without selfSignUpUrl. A scan of
            // "ABC123" gives RESULT_OK with an empty intent, so callers must check for the extra.
            if (isUrl(value)) {
                result.putExtra("selfSignUpUrl", value);
            }
            setResult(RESULT_OK, result);
        } else if (launchURL) {
            // No setResult is called in this branch, so the caller receives the default
            // RESULT_CANCELED even when a browser opens.
            if (isUrl(value)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
            } else {
                showToast(AppResources.string.invalid_qr);
            }
        } else {
            result.putExtra("qrDecodedValue", value);
            setResult(RESULT_OK, result);
            if (barcodeListener != null) {
                // Copied and cleared before the call, so a listener that registers a new one
                // inside barcodeSuccess keeps it.
                BarcodeSuccessListener listener = barcodeListener;
                barcodeListener = null;
                listener.barcodeSuccess(value);
            }
        }
        // Reached in every branch, including an invalid URL after its toast.
        finish();
    }

    private boolean isUrl(String value) {
        return value != null && (value.startsWith("http://") || value.startsWith("https://"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionDialogHelper.PermissionConstants.CAMERA_PERMISSION_CODE) {
            // Empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                // On denial the camera is not started and PermissionDialogHelper takes over.
                PermissionDialogHelper.alertUserForPermission(this, requestCode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (analysisExecutor != null) {
            // shutdown lets an already queued frame finish and then ends the analysis thread.
            analysisExecutor.shutdown();
        }
    }
}
