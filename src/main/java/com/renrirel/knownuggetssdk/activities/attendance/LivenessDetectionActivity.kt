/*
 * Runs a front-camera liveness check and returns the resulting selfie to the caller as an activity
 * result. onCreate reads the timeout and fallback extras, builds a Compose screen that redraws
 * from the view model's state flows, and starts the camera once camera permission is held or
 * granted. Camera frames pass through a single-thread executor to FaceDetectionAnalyzer, whose
 * callbacks feed the view model. When the phase reaches ALL_PASSED, the captured bitmap is
 * JPEG-encoded into a static field on ShiftDetailActivity and the activity finishes with
 * RESULT_OK. The back, close and dismiss paths set RESULT_CANCELED, and the skip option finishes
 * with result code 2.
 */
package com.renrirel.knownuggetssdk.activities.attendance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.mlkit.vision.face.Face
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.liveness.LivenessDetectionViewModel
import com.renrirel.knownuggetssdk.liveness.LivenessDetectionViewModel.LivenessState
import face.detection.FaceDetectionAnalyzer
import face.detection.LivenessAction
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.delay
import liveness.ui.showLivenessScreen

class LivenessDetectionActivity : AppCompatActivity() {

    private lateinit var viewModel: LivenessDetectionViewModel
    /**
     * Created anew in each bindCameraUseCases call and closed in onDestroy only if binding got
     * that far.
     */
    private var faceAnalyzer: FaceDetectionAnalyzer? = null
    /**
     * Stays null until the provider future completes on the main executor, so onDestroy skips
     * unbindAll if the activity dies first.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Created in onCreate before setContent, because the composable force-unwraps it.
     */
    private var previewView: PreviewView? = null
    /**
     * The one thread that runs every analyzer call; it is shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    override fun onBackPressed() {
        // Sets the cancel result before the default back handling finishes the activity.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        viewModel = ViewModelProvider(this)[LivenessDetectionViewModel::class.java]
        cameraExecutor = Executors.newSingleThreadExecutor()

        previewView = PreviewView(this)

        val allowMockFallback = intent.getBooleanExtra("allow_liveness_failure", false)
        // Falls back to 10 seconds when the caller passes no timeout extra.
        val timeoutSeconds = intent.getIntExtra("liveness_timeout_seconds", 10)
        viewModel.setTimeoutSeconds(timeoutSeconds)

        setContent {
            val phase by viewModel.phase.collectAsState()
            val progress by viewModel.progress.collectAsState()
            val challenge by viewModel.currentChallenge.collectAsState()
            val challengeIndex by viewModel.challengeIndex.collectAsState()
            val countdown by viewModel.countdown.collectAsState()
            val failureCount by viewModel.failureCount.collectAsState()
            // The skip button needs both the extra and at least three failures: with the extra
            // true, a failureCount of 2 hides it and 3 shows it.
            val mockFallback = allowMockFallback && failureCount >= 3

            // Restarts on every phase change. Only ALL_PASSED with a non-null captured bitmap
            // leads to a result; any other phase does nothing.
            LaunchedEffect(phase) {
                when (phase) {
                    LivenessState.ALL_PASSED -> {
                        val bitmap = viewModel.capturedBitmap.value
                        if (bitmap != null) {
                            // The effect is keyed on phase, so if the phase leaves ALL_PASSED during
                            // this 1200 ms pause the coroutine is cancelled and nothing is
                            // returned.
                            delay(1200)
                            returnCapturedImage(bitmap)
                        }
                    }
                    else -> {}
                }
            }

            showLivenessScreen(
                previewView = previewView!!,
                state = phase,
                action = LivenessAction.valueOf(challenge.name),
                actionStep = challengeIndex,
                captureProgress = progress,
                secondsLeft = countdown,
                showSkipToPhoto = mockFallback,
                onBack = { setResult(RESULT_CANCELED); finish() },
                onRetry = { viewModel.retry() },
                onClose = { setResult(RESULT_CANCELED); finish() },
                onDismiss = { setResult(RESULT_CANCELED); finish() },
                onSkipToPhoto = {
                    setResult(2)
                    finish()
                }
            )
        }

        if (hasCameraPermission()) {
            startCamera()
            // startCamera only queues an asynchronous provider lookup, so this reset runs before
            // the camera is actually bound.
            viewModel.reset()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraProvider?.unbindAll()
        cameraExecutor.shutdown()
        faceAnalyzer?.close()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, as from an interrupted request, takes the denial branch and
        // closes the activity.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
            viewModel.reset()
        } else {
            Toast.makeText(this, "Camera permission required", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun startCamera() {
        // Returns silently if there is no preview view, leaving the camera unbound.
        val pv = previewView ?: return

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so the field write and the binding both happen
        // on the main thread.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases(pv)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases(pv: PreviewView) {
        val cameraProvider = cameraProvider ?: return

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(pv.surfaceProvider)
        }

        // Translates analyzer events into view model calls: several faces restart the flow, a
        // blurred face counts as spoofing, and no face clears the capture progress.
        faceAnalyzer = FaceDetectionAnalyzer(object : FaceDetectionAnalyzer.Listener {
            override fun onFaceDetected(face: Face, frameBitmap: Bitmap) {
                viewModel.analyzeFrame(face, frameBitmap)
            }

            override fun onMultipleFaces() {
                viewModel.onStart()
            }

            override fun onBlurredFace() {
                viewModel.onSpoofDetected()
            }

            override fun onNoFace() {
                viewModel.resetCapture()
            }
        })

        val imageAnalysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also {
                it.setAnalyzer(cameraExecutor, faceAnalyzer!!)
            }

        try {
            // Clears earlier bindings first, so rebinding the same lifecycle does not conflict
            // with use cases that are already bound.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_FRONT_CAMERA,
                preview,
                imageAnalysis
            )
        } catch (e: Exception) {
            // Retry binding once after a short delay before giving up
            android.os.Handler(mainLooper).postDelayed({
                // Reuses the same preview and analysis use cases after 500 ms on the main looper.
                // A second failure finishes without a result, so the caller gets the default
                // RESULT_CANCELED.
                try {
                    cameraProvider.unbindAll()
                    cameraProvider.bindToLifecycle(
                        this,
                        CameraSelector.DEFAULT_FRONT_CAMERA,
                        preview,
                        imageAnalysis
                    )
                } catch (e: Exception) {
                    Toast.makeText(this, "Failed to start camera", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, 500)
        }
    }

    private fun returnCapturedImage(bitmap: Bitmap) {
        val stream = java.io.ByteArrayOutputStream()
        // Encodes at JPEG quality 90. The bytes go out through a static field, not intent extras,
        // so the empty result intent carries no image and the caller must read
        // ShiftDetailActivity.attendanceImageBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        val compressedBytes = stream.toByteArray()
        ShiftDetailActivity.attendanceImageBytes = compressedBytes
        Log.d("LivenessSelfie", "returnCapturedImage — bitmap=${bitmap.width}x${bitmap.height}, bytes=${compressedBytes.size}, stored in static field")

        val resultIntent = Intent()
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to this activity's camera
         * request.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 1001
    }
}
