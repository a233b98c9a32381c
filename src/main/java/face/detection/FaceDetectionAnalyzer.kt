/*
 * Turns each CameraX analysis frame into an upright Bitmap, runs the ML Kit face detector on it
 * and passes one outcome per frame to the Listener. The frame is rotated before detection, so the
 * detector gets rotation 0. Its bounding boxes are therefore in the same coordinates as the Bitmap
 * handed to onFaceDetected and cropped by isBlurred. The detector is built once, and close()
 * releases it.
 */
package face.detection

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.Closeable

/**
 * Camera frame analyzer of the liveness check: hands each frame, upright, to the face detector and
 * reports no face, several faces, a blurred face, or the one sharp face with its frame.
 */
class FaceDetectionAnalyzer(private val listener: Listener) : ImageAnalysis.Analyzer, Closeable {

    interface Listener {
        fun onFaceDetected(face: Face, frameBitmap: Bitmap)
        fun onMultipleFaces()
        fun onBlurredFace()
        fun onNoFace()
    }

    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .build()
    )

    override fun analyze(imageProxy: ImageProxy) {
        val frame = upright(imageProxy.toBitmap(), imageProxy.imageInfo.rotationDegrees)
        // The callbacks are added without an executor, so the Tasks API runs them, and with them
        // the listener methods, on the main thread.
        detector.process(InputImage.fromBitmap(frame, 0))
            .addOnSuccessListener { faces ->
                when {
                    // Cases are checked in order, so blur is tested only when exactly one face was
                    // found. A box that misses the frame or is under 3 px either way counts as
                    // sharp.
                    faces.isEmpty() -> listener.onNoFace()
                    faces.size > 1 -> listener.onMultipleFaces()
                    isBlurred(frame, faces[0].boundingBox) -> listener.onBlurredFace()
                    else -> listener.onFaceDetected(faces[0], frame)
                }
            }
            // The frame is released only when detection has finished, so the camera sends the next one then.
            .addOnCompleteListener { imageProxy.close() }
    }

    override fun close() {
        detector.close()
    }

    private fun upright(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
        if (rotationDegrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Variance of the Laplacian of the face's grey levels, at most 64 px wide; low variance means few edges. */
    private fun isBlurred(frame: Bitmap, box: Rect): Boolean {
        // Rect(box) is a copy because intersect clips the rectangle it is called on in place.
        val area = Rect(box)
        if (!area.intersect(0, 0, frame.width, frame.height) || area.width() < 3 || area.height() < 3) return false
        // Faces wider than 64 px are scaled down to 64 px wide, keeping the aspect ratio, and
        // narrower ones keep their size. A 200 by 300 box gives a scale of 0.32 and a 64 by 96
        // crop.
        val scale = minOf(1f, SAMPLE_WIDTH / area.width())
        val w = maxOf(3, (area.width() * scale).toInt())
        val h = maxOf(3, (area.height() * scale).toInt())
        val crop = Bitmap.createScaledBitmap(
            Bitmap.createBitmap(frame, area.left, area.top, area.width(), area.height()), w, h, true
        )
        val pixels = IntArray(w * h)
        crop.getPixels(pixels, 0, w, 0, 0, w, h)
        val grey = DoubleArray(pixels.size) {
            val p = pixels[it]
            0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)
        }
        var sum = 0.0
        var sumSquares = 0.0
        var count = 0
        // Only interior pixels are used, so all four neighbours exist. A 64 by 96 crop gives 62
        // times 94 = 5828 samples, and w and h of at least 3 keep count above zero.
        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                val i = y * w + x
                val laplacian = grey[i - w] + grey[i + w] + grey[i - 1] + grey[i + 1] - 4 * grey[i]
                sum += laplacian
                sumSquares += laplacian * laplacian
                count++
            }
        }
        val mean = sum / count
        return sumSquares / count - mean * mean < BLUR_VARIANCE_THRESHOLD
    }

    private companion object {
        const val SAMPLE_WIDTH = 64f
        const val BLUR_VARIANCE_THRESHOLD = 50.0
    }
}
