/*
 * Labels a bitmap with an on-device AutoML image model fetched through Firebase and reports the
 * outcome through callbacks. loadAttendanceModel is the entry point: it stores the result
 * callback, checks whether the named remote model is on the device, and then either runs
 * analyzeImage at once or first calls downloadModel with a callback that runs the analysis on
 * success. analyzeImage and downloadModel each race their Firebase task against a Handler timer,
 * and a shared timedOut flag stops a late task result from being reported after the timer has
 * fired.
 */
package com.renrirel.knownuggetssdk.mLHelper

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.Log

import androidx.compose.runtime.internal.StabilityInferred

import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.automl.FirebaseAutoMLRemoteModel
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions
import com.renrirel.knownuggetssdk.utils.NetworkUtils

@StabilityInferred(parameters = 0)
class AttendanceMLHelper {
  private val TAG = "AttendanceMLHelper"

  /**
   * Runs the labeler on the bitmap and reports through mResultCallback. If the task has not
   * answered within 2000 ms, a failure labelled "nomask" with confidence 100 is reported instead.
   */
  fun analyzeImage(
    imageBitMap: Bitmap,
    labeler: FirebaseVisionImageLabeler
  ) {
    Log.d("MaskResult", "analyzeImage")
    // timedOut is set by the timer and read by the task listeners. Handler() binds to the calling
    // thread's Looper, so this must be called on a thread that has one.
    var timedOut = false
    val handler = Handler()
    val runnable = Runnable {
      timedOut = true
      Log.d("MaskResult", "TO")
      mResultCallback.onImageRecognitionFailed("nomask", 100f)
    }
    handler.postDelayed(runnable, 2000)
    try {
      val image: FirebaseVisionImage = FirebaseVisionImage.fromBitmap(imageBitMap)
      labeler.processImage(image)
        .addOnSuccessListener { labels ->
          if (!timedOut) {
            // Cancelling the pending timer stops it from also reporting a failure after the
            // result.
            handler.removeCallbacks(runnable)
            checkLabels(labels)
          }
        }
        .addOnFailureListener { e: Exception? ->
          Log.d("MaskResult", "1exception")
          if (!timedOut) {
            handler.removeCallbacks(runnable)
            mResultCallback.onImageRecognitionFailed("nomask", 100f)
          }
        }
    } catch (e: Exception) {
      Log.d("MaskResult", "2exception")
      e.printStackTrace()
    }
  }

  /**
   * An empty list reports "nomask" with confidence 1. Otherwise only the first label is examined:
   * "mask" reports success, and any other text reports failure with that label and its confidence.
   */
  private fun checkLabels(labels: List<FirebaseVisionImageLabel>) {
    var allLabelsEmpty = false

    if (labels != null && labels.size === 0) {
      allLabelsEmpty = true
    }

    if (allLabelsEmpty) {
      Log.d("MaskResult", "labels size " + labels.size)
      mResultCallback.onImageRecognitionFailed("nomask", 1f)
    }

    // Only the first (top) label decides the result
    for (label in labels) {
      val lText = label?.text
      val lConfidence = label?.confidence
      Log.d("MaskResult", "$lText $lConfidence")
      // If confidence or text is null, no callback is made for this image.
      if (lConfidence != null) {
        // The match is exact and case-sensitive, so "Mask" is reported as a failure.
        if (lText != null && lText.equals("mask")) {
          mResultCallback.onImageRecognitionSuccess(lText, lConfidence)
        } else if (lText != null) {
          mResultCallback.onImageRecognitionFailed(lText, lConfidence)
        }
      }
      break
    }
  }


  /**
   * When online, calls onDownloadStarted and then one of onSuccess or onFailed, with a 15000 ms
   * timer reporting onFailed. When offline, it only checks whether the model is present and calls
   * onFailed if it is not.
   */
  fun downloadModel(context: Context, modelName: String,modelDownloadCallback: ModelDownloadCallback) {
    if (NetworkUtils.isConnected(context)) {
      var timedOut = false
      val handler = Handler()
      val runnable = Runnable {
        timedOut = true
        modelDownloadCallback.onFailed()
      }
      handler.postDelayed(runnable, 15000)

      modelDownloadCallback.onDownloadStarted()

      val remoteModel = FirebaseAutoMLRemoteModel.Builder(modelName)
        .build()

      val conditions: FirebaseModelDownloadConditions = FirebaseModelDownloadConditions.Builder()
        .build()

      val manager = FirebaseModelManager.getInstance()

      manager.download(remoteModel, conditions)
        .addOnSuccessListener {
          // The timer is removed before timedOut is checked, so a result arriving in time cancels
          // the timer's onFailed.
          handler.removeCallbacks(runnable)

          if (!timedOut) {
            modelDownloadCallback.onSuccess()
          }
          Log.d(TAG, "$modelName Download Success")
        }
        .addOnFailureListener { e ->
          handler.removeCallbacks(runnable)
          if (!timedOut) {
            modelDownloadCallback.onFailed()
          }
          Log.d(TAG, "$modelName Download Failed")
          e.printStackTrace()
        }
    } else {
      val remoteModel = FirebaseAutoMLRemoteModel.Builder(modelName)
        .build()
      val manager = FirebaseModelManager.getInstance()
      manager.isModelDownloaded(remoteModel)
        .addOnSuccessListener { isDownloaded ->
          if (!isDownloaded) {
            modelDownloadCallback.onFailed()
          }
        }
    }
  }

  fun loadAttendanceModel(context: Context,bitmap: Bitmap, modelName: String, resultCallback: AttendanceMLresultCallback) {
    // This is set before any async work, because the analysis and the download callback both
    // report through this field. A second call replaces it for any request still pending.
    mResultCallback = resultCallback
    val remoteModel = FirebaseAutoMLRemoteModel.Builder(modelName)
      .build()
    val manager = FirebaseModelManager.getInstance()
    manager.isModelDownloaded(remoteModel)
      .addOnSuccessListener { isDownloaded ->
        if (isDownloaded) {
          Log.d("MaskResult", "isDownloaded")
          // A 0.65 confidence threshold drops weaker labels, which can leave the list empty, and
          // checkLabels reports that case as "nomask".
          val options = FirebaseVisionOnDeviceAutoMLImageLabelerOptions.Builder(remoteModel)
            .setConfidenceThreshold(0.65f)
            .build()
          val labeler = FirebaseVision.getInstance().getOnDeviceAutoMLImageLabeler(options)
          analyzeImage(bitmap,labeler)
        } else {
          Log.d("MaskResult", "!isDownloaded")
          val callback = object : ModelDownloadCallback {
            override fun onSuccess() {
              val options = FirebaseVisionOnDeviceAutoMLImageLabelerOptions.Builder(remoteModel)
                .setConfidenceThreshold(0.65f)
                .build()
              val labeler = FirebaseVision.getInstance()
                .getOnDeviceAutoMLImageLabeler(options)
              analyzeImage(bitmap, labeler)
            }

            override fun onFailed() {
              mResultCallback.onModelDownloadFailed()
            }

            override fun onDownloadStarted() {
              mResultCallback.onModelDownloadStarted()
            }
          }
          downloadModel(context, modelName, callback)
        }
      }
      .addOnFailureListener { e ->
        Log.d("MaskResult", "FAILED")
        // A failed presence check uses the no-argument failure overload.
        mResultCallback.onImageRecognitionFailed()
      }
  }


  interface AttendanceMLresultCallback {
    fun onImageRecognitionSuccess(label: String, confidence: Float)
    fun onImageRecognitionFailed(label: String, confidence: Float)
    fun onImageRecognitionFailed()
    fun onModelDownloadStarted()
    fun onModelDownloadFailed()
  }

  /**
   * Reading this before loadAttendanceModel assigns it throws
   * UninitializedPropertyAccessException.
   */
  lateinit var mResultCallback: AttendanceMLresultCallback

  interface ModelDownloadCallback {
    fun onSuccess()
    fun onFailed()
    fun onDownloadStarted()
  }

}
