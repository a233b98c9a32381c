/*
 * Classifies a bitmap with a remotely hosted custom image-labeling model and reports through
 * ResultCallback whether the top label is "mask". startRecognition stores the callback and checks
 * whether the model is already on the device, then either labels at once or downloads it first.
 * runLabeler builds the labeler, recognizeImage runs it under a two-second timeout, and
 * handleLabels decides the outcome. The stored callback is shared by all private steps, so
 * startRecognition must run first, while downloadModelWithCallback only fetches the model and
 * reports to its own callback.
 */
package app.attendance.ml

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import com.google.mlkit.common.model.CustomRemoteModel
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.linkfirebase.FirebaseModelSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabel
import com.google.mlkit.vision.label.ImageLabeler
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions
import com.renrirel.knownuggetssdk.utils.NetworkUtils

class AttendanceMLHelper {

    /**
     * Set on every startRecognition call and read by all later asynchronous listeners, so a second
     * call before the first finishes makes both report to the newer callback.
     */
    private lateinit var mResultCallback: ResultCallback
    private val tag = "AttendanceMLHelper"

    fun startRecognition(
        context: Context,
        bitmap: Bitmap,
        modelName: String,
        resultCallback: ResultCallback
    ) {
        mResultCallback = resultCallback

        val remoteModel = CustomRemoteModel.Builder(
            FirebaseModelSource.Builder(modelName).build()
        ).build()

        val modelManager = RemoteModelManager.getInstance()

        // The check is asynchronous, and a failure to query the local model store is reported as a
        // download failure, not a recognition failure.
        modelManager.isModelDownloaded(remoteModel)
            .addOnSuccessListener { isDownloaded ->
                if (isDownloaded) {
                    runLabeler(remoteModel, bitmap)
                } else {
                    downloadModel(context, modelManager, remoteModel, bitmap)
                }
            }
            .addOnFailureListener {
                mResultCallback.onModelDownloadFailed()
            }
    }

    private fun recognizeImage(bitmap: Bitmap, labeler: ImageLabeler) {
        val image = InputImage.fromBitmap(bitmap, 0)
        // Shared by the timeout runnable and the task listeners so that only one outcome is
        // reported, whichever of timeout or result comes first.
        var recognitionTimedOut = false

        // Handler() binds to the Looper of the calling thread, which must have one.
        val handler = Handler()
        val timeoutRunnable = Runnable {
            recognitionTimedOut = true
            // A timeout is reported as a failure labelled "nomask" with confidence 100, the same
            // values used when the labeler itself fails.
            mResultCallback.onImageRecognitionFailed("nomask",100f)
        }
        handler.postDelayed(timeoutRunnable, 2000) // 2 second timeout

        labeler.process(image)
            .addOnSuccessListener { labels ->
                if (recognitionTimedOut) {
                    // Ignore result if already timed out
                    return@addOnSuccessListener
                }
                // Cancels the pending timeout so it cannot fire after a real result has been
                // delivered.
                handler.removeCallbacks(timeoutRunnable)
                handleLabels(labels)
            }
            .addOnFailureListener {
                if (recognitionTimedOut) return@addOnFailureListener
                handler.removeCallbacks(timeoutRunnable)
                mResultCallback.onImageRecognitionFailed("nomask",100f)
            }
            .addOnCompleteListener {
                // Runs after success or failure, including after a timeout, so the labeler is
                // closed in every case.
                labeler.close()
            }
    }


    private fun handleLabels(labels: List<ImageLabel>) {
        // Labels below the 0.65 threshold set in runLabeler are dropped, so an empty list means
        // nothing scored high enough; this case reports "nomask" with confidence 1.
        if (labels.isEmpty()) {
            mResultCallback.onImageRecognitionFailed("nomask", 1f)
            return
        }

        // Only the first label is judged: a first label "Mask" at 0.82 gives
        // onImageRecognitionSuccess("Mask", 0.82), while "nomask" at 0.9 gives a failure with
        // those same values.
        val top = labels.first()
        Log.d(tag, "Label: ${top.text} \u2014 Confidence: ${top.confidence}")

        if (top.text.equals("mask", true)) { // Case-insensitive check
            mResultCallback.onImageRecognitionSuccess(top.text, top.confidence)
        } else {
            mResultCallback.onImageRecognitionFailed(top.text, top.confidence)
        }
    }


    private fun runLabeler(model: CustomRemoteModel, bitmap: Bitmap) {
        val options = CustomImageLabelerOptions.Builder(model)
            .setConfidenceThreshold(0.65f)
            .build()
        val labeler = ImageLabeling.getClient(options)
        recognizeImage(bitmap, labeler)
    }


    private fun downloadModel(context: Context, modelManager: RemoteModelManager, remoteModel: CustomRemoteModel, bitmap: Bitmap) {
        // Only some connection is required here, but the download conditions below additionally
        // require Wi-Fi.
        val isConnected=NetworkUtils.isConnected(context)
        if(!isConnected){
            mResultCallback.onModelDownloadFailed()
            return
        }
        mResultCallback.onModelDownloadStarted()
        val conditions = DownloadConditions.Builder()
            .requireWifi()
            .build()

        modelManager.download(remoteModel, conditions)
            .addOnSuccessListener {
                // After a successful download, the same bitmap passed to startRecognition is
                // labeled.
                runLabeler(remoteModel, bitmap)
            }
            .addOnFailureListener {
                mResultCallback.onModelDownloadFailed()
            }
    }
    /**
     * Fetches the model without running recognition and never touches mResultCallback, so it can
     * be called before startRecognition.
     */
    fun downloadModelWithCallback(context: Context,modelName: String, modelDownloadCallback: ModelDownloadCallback) {
        val isConnected=NetworkUtils.isConnected(context)
        if(!isConnected){
           modelDownloadCallback.onFailed()
            return
        }
        modelDownloadCallback.onDownloadStarted()
        val firebaseModelSource  =FirebaseModelSource.Builder(modelName).build()
        val remoteModel = CustomRemoteModel.Builder(firebaseModelSource).build()

        val modelManager = RemoteModelManager.getInstance()
        val conditions = DownloadConditions.Builder()
            .requireWifi()
            .build()

        modelManager.download(remoteModel, conditions)
            .addOnSuccessListener {
                Log.d(tag, "$modelName download success")
                modelDownloadCallback.onSuccess()
            }
            .addOnFailureListener {exception->
                Log.d(tag, "$modelName download failed",exception)
                modelDownloadCallback.onFailed()
            }
    }

    interface ResultCallback {
        fun onModelDownloadStarted()
        fun onModelDownloadFailed()
        fun onImageRecognitionSuccess(label: String, confidence: Float)
        fun onImageRecognitionFailed(label: String, confidence: Float)
    }

    interface ModelDownloadCallback {
        fun onDownloadStarted()
        fun onSuccess()
        fun onFailed()
    }
}
