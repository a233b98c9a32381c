/*
 * Turns raw hotspot data into lists of points, loads an image into a Fresco SimpleDraweeView, and
 * lays a touch overlay over the image once the final image is set. createHotSpotImage parses the
 * points first and then registers a controller listener. On failure the listener retries with a
 * fallback URL. On success it scales every point by the fit-center factor, removes any HotSpotView
 * already in the container and adds a new one. Touches on the overlay reach the caller through
 * HotSpotInOutListener as inside or outside a hotspot.
 */
package com.renrirel.knownuggetssdk.utils.hotspot

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import callbacks.HotSpotCallback
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.renrirel.knownuggetssdk.customViews.HotSpotView
import com.renrirel.knownuggetssdk.modelClasses.HotSpot
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import kotlin.math.min

class HotSpotUtil {
    companion object {

        /**
         * Expects a list whose elements are lists of maps holding "x" and "y". Each outer element
         * yields one inner list, which is empty when the element is not a list. Entries that are
         * not maps, or that lack either key, are skipped. A present x or y that is not a Long
         * throws ClassCastException.
         */
        private fun getHotspots(hotspotList: ArrayList<Any>): ArrayList<ArrayList<HotSpot>> {
            return ArrayList<ArrayList<HotSpot>>().apply {
                hotspotList.forEach { obj ->
                    add(ArrayList<HotSpot>().apply {
                        (obj as? ArrayList<*>)?.forEach { hsp ->
                            (hsp as? HashMap<*, *>)?.apply {
                                if (containsKey("x") && containsKey("y")) {
                                    val spot = HotSpot(
                                        (get("x") as Long).toFloat(),
                                        (get("y") as Long).toFloat()
                                    )

                                    Log.d("hotspot x", "" + spot.x)
                                    Log.d("hotspot y", "" + spot.y)

                                    add(spot)
                                }
                            }
                        }
                    })
                }
            }
        }

        /**
         * actualImageView must be a SimpleDraweeView, since it is cast to one. When viewGroup is
         * null the image still loads but no overlay is added.
         */
        fun createHotSpotImage(
            context: Context,
            imageURL: String,
            hotspots: ArrayList<Any>,
            actualImageView: ImageView,
            viewGroup: FrameLayout?,
            hotspotInOutListener: HotSpotInOutListener
        ) {
            val hotspots1 = getHotspots(hotspots)
            val simpleDraweeView = actualImageView as SimpleDraweeView
            val hierarchy = simpleDraweeView.hierarchy as GenericDraweeHierarchy
            // FIT_CENTER keeps the whole image visible and centered, and the point mapping in
            // onFinalImageSet reproduces this scaling.
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER

            // Local to this call, so it only tracks the overlay made by this call's listener.
            // Overlays from earlier calls are removed by the HotSpotView scan below.
            var overlay: HotSpotView? = null

            var callback: HotSpotCallback? = null
            val uri = Uri.parse(MediaBaseUrlWrapper.returnMediaURl(imageURL))
            val controllerListener = object : BaseControllerListener<ImageInfo>() {
                // Reruns the whole setup with a fallback URL from MediaBaseUrlWrapper. An empty
                // fallback ends the chain.
                override fun onFailure(id: String, throwable: Throwable) {
                    val url = MediaBaseUrlWrapper.returnMediaURlOnError(imageURL)
                    if (url.isEmpty())
                        return
                    createHotSpotImage(context, url, hotspots, actualImageView, viewGroup, hotspotInOutListener)
                }

                override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                    if (imageInfo == null) {
                        return
                    }
                    // Queued with post so the width and height are read on the view's thread after
                    // pending work has run.
                    actualImageView.post {
                        val ivW = actualImageView.width.toDouble()
                        val ivH = actualImageView.height.toDouble()
                        val iw = imageInfo.width.toDouble()
                        val ih = imageInfo.height.toDouble()

                        // This is the same factor FIT_CENTER uses: for a 1080x1920 view and a
                        // 540x1200 image, scale is min(2.0, 1.6) = 1.6, so the displayed image is
                        // 864x1920.
                        val scale = min(ivW / iw, ivH / ih)

                        val displayedW = iw * scale
                        val displayedH = ih * scale

                        val offsetX = (ivW - displayedW) / 2.0
                        val offsetY = (ivH - displayedH) / 2.0

                        Log.d(
                            "imageViewProp",
                            "ivW=$ivW ivH=$ivH iw=$iw ih=$ih"
                        )
                        Log.d(
                            "imageViewProp",
                            "scale=$scale displayedW=$displayedW displayedH=$displayedH"
                        )
                        Log.d(
                            "imageViewProp",
                            "offsetX=$offsetX offsetY=$offsetY"
                        )

                        // Points arrive in image pixels and are multiplied by scale in place: with
                        // scale 1.6, a hotspot at (100, 200) becomes (160, 320). The stored
                        // HotSpot objects are changed, not copied.
                        hotspots1.forEach {
                            it.forEach {
                                val hotspot = it

                                val normalizedX = hotspot.x
                                val normalizedY = hotspot.y

                                val mappedX = (normalizedX * scale).toFloat()
                                val mappedY = (normalizedY * scale).toFloat()
                                hotspot.x = mappedX
                                hotspot.y = mappedY
                            }
                        }
                        if (overlay != null) {
                            viewGroup?.removeView(overlay)
                            overlay = null
                        }
                        // Walks the children from last to first so that removing one does not
                        // shift the indices still to be checked.
                        viewGroup?.let { vg ->
                            for (i in vg.childCount - 1 downTo 0) {
                                if (vg.getChildAt(i) is HotSpotView) vg.removeViewAt(i)
                            }
                        }

                        callback = HotSpotCallback { insideHS ->
                            if (insideHS) {
                                hotspotInOutListener.touchedIn()
                                Log.d("hotspotclicked", "inside")
                            } else {
                                hotspotInOutListener.touchedOut()
                                Log.d("hotspotclicked", "outside")
                            }
                        }

                        overlay = HotSpotView(context, hotspots1, true, callback)
                        viewGroup?.apply {

                            isClickable = true

                            // Add overlay exactly matching the displayed image size
                            val lp = FrameLayout.LayoutParams(displayedW.toInt(), displayedH.toInt()).apply {
                                gravity = Gravity.CENTER
                            }

                            // The overlay has the displayed image's size and is centered, as
                            // FIT_CENTER centers the image.
                            addView(overlay, lp)
                            Log.d("hotspotclicked","overlay added childCount=${this.childCount}")
                        }
                    }
                }
            }
            // Progressive rendering lets partial images show while loading, but the overlay is
            // placed only from onFinalImageSet.
            val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build()
            simpleDraweeView.controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .setImageRequest(request)
                .build()
        }
    }

    /**
     * The caller implements this. touchedIn runs when HotSpotView reports a touch inside a
     * hotspot, and touchedOut runs otherwise.
     */
    interface HotSpotInOutListener {
        fun touchedIn()
        fun touchedOut()
    }
}
