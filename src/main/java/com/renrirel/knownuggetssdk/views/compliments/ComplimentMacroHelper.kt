/*
 * Opens the compliment dialog activity for a MacroNotificationData. When an image URL is present,
 * it first fetches and decodes the image through Fresco's pipeline. It then opens the dialog with
 * is_random false on success or true on failure. Without a URL, it opens the dialog at once with
 * is_random true. The dialog starts only when the context is an Activity that is not finishing.
 * Callers go through showMacroNotification, which forwards to the private loader.
 */
package com.renrirel.knownuggetssdk.views.compliments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.macroNotification.MacroNotificationDialog
import com.renrirel.knownuggetssdk.modelClasses.gamification.MacroNotificationData
import com.renrirel.knownuggetssdk.utils.LogUtils

class ComplimentMacroHelper {
    companion object {

        private val mainHandler = Handler()

        private fun openMacroNotificationDialog(context: Context, macroNotificationData: MacroNotificationData) {
            // A null or empty URL skips the fetch entirely.
            if (macroNotificationData.imgUrl != null && macroNotificationData.imgUrl!!.isNotEmpty()) {
                val imageRequest = ImageRequestBuilder
                    .newBuilderWithSource( Uri.parse(macroNotificationData.imgUrl))
                    .setProgressiveRenderingEnabled(false)
                    .build()
                val imagePipeline = Fresco.getImagePipeline()
                // The companion object is passed as the caller context of the image request.
                val dataSource = imagePipeline.fetchDecodedImage(imageRequest, this@Companion)

                try {
                    // CallerThreadExecutor runs these callbacks directly on whichever thread
                    // finishes the fetch, without switching threads first.
                    dataSource.subscribe(object : BaseDataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>() {
                        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) {
                            // The decoded image is not used here. Its reference is closed at once,
                            // and the dialog opens only when a result is present; a null result
                            // opens nothing.
                            val bitmap = dataSource.result
                            if (bitmap != null) {
                                CloseableReference.closeSafely(bitmap)
                                showMacroNotificationDialog(context, macroNotificationData, false)
                            }
                        }

                        // On failure the data source is closed and the dialog still opens, marked
                        // with is_random true.
                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) {
                            dataSource.close()
                            Log.d("imageFailure", dataSource.toString() + "")
                            showMacroNotificationDialog(context, macroNotificationData, true)
                        }
                    }, CallerThreadExecutor.getInstance())
                } catch (e: Exception) {
                    LogUtils.LOGE("complimentMacroHelper", "Exception in image loading " + e.localizedMessage)
                }

            } else {
                showMacroNotificationDialog(context, macroNotificationData, true)
            }

        }

        internal fun showMacroNotificationDialog(context: Context, macroNotificationData: MacroNotificationData, isRandom: Boolean) {
            // The context must be an Activity, because this cast throws otherwise.
            val activity = context as Activity
            if (!activity.isFinishing) {
                val intent = Intent(context, MacroNotificationDialog::class.java)
                val bundle = Bundle()
                // These extras are read by MacroNotificationDialog. Here isCompliment is always
                // true, and is_random tells it whether the image failed or was absent.
                bundle.putSerializable("macro_notification_data", macroNotificationData)
                bundle.putBoolean("is_random", isRandom)
                bundle.putBoolean("isCompliment", true)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                // Applies the fade-in and fade-out animations to the transition just started from
                // this activity.
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            } else {
                LogUtils.LOGE("complimentMacroHelper", "Activity is entering finished state")
            }
        }

        fun showMacroNotification(context: Context, macroNotificationData: MacroNotificationData) {
            openMacroNotificationDialog(context, macroNotificationData)
        }
    }

}
