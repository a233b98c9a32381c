package com.renrirel.knownuggetssdk.activities

import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.renrirel.knownuggetssdk.R

class SampleImageActivity : AppCompatActivity() {

    /**
     * Applies safe insets as padding to the provided view.
     * This ensures content in the view avoids being drawn behind status and navigation bars.
     *
     * @param v the view to apply padding on
     * @param insets the WindowInsetsCompat object
     */
    private fun applySystemBarPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom)
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_image)
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets to keep it clear.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(android.R.id.content)
        ) { v, insets -> applySystemBarPadding(v, insets) }
        val url = intent.getStringExtra("url")
        val sdv: SimpleDraweeView = findViewById(R.id.sdv)

        // A missing "url" extra throws here and ends onCreate with a crash.
        loadImage(sdv, url!!)
    }

    private fun loadImage(simpleDraweeView: SimpleDraweeView, url: String) {

        val imageRequest =
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build()

        val controllerBuilder = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(simpleDraweeView.controller)
            .setControllerListener(ImageLoadListener(simpleDraweeView))
            .build()

        simpleDraweeView.controller = controllerBuilder as DraweeController
    }

    /**
     * Nested rather than inner, so the listener holds only the view and no reference to the
     * activity.
     */
    class ImageLoadListener(private val view: SimpleDraweeView) : ControllerListener<Any?> {

        override fun onSubmit(id: String?, callerContext: Any?) {

        }

        override fun onFinalImageSet(
            id: String?,
            imageInfo: Any?,
            animatable: Animatable?
        ) {
            (applyImageLayout(id!!, imageInfo as ImageInfo, animatable))
        }

        fun handleIntermediateImage(id: String, info: ImageInfo?) {
        }

        override fun onIntermediateImageSet(
            id: String?,
            imageInfo: Any?
        ) {
            handleIntermediateImage(id!!, imageInfo as ImageInfo?)
        }

        /**
         * Calculate and set the appropriate layout for the ImageView
         */
        fun applyImageLayout(id: String, info: ImageInfo, animatable: Animatable?) {

            // Get the image dimensions
            val imageWidth = info.width
            val imageHeight = info.height

            // Set ImageView to fill parent width and adjust height
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.aspectRatio = imageWidth.toFloat() / imageHeight

            // Set the calculated height and width
            view.setLayoutParams(layoutParams)

            // Only strictly wider counts as landscape: 1200x800 gets CENTER_CROP, while 1000x1000
            // gets FIT_CENTER.
            if (imageWidth > imageHeight ) {
                // If image is landscape, use CENTER_CROP to fill width while maintaining aspect ratio
                (view.hierarchy as GenericDraweeHierarchy).actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
            } else {
                // If image is portrait or square, use FIT_CENTER to fit within bounds
                (view.hierarchy as GenericDraweeHierarchy).actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
            }
        }

        override fun onFailure(id: String, throwable: Throwable) {
        }

        override fun onIntermediateImageFailed(id: String, throwable: Throwable) {
        }

        override fun onRelease(id: String) {
        }
    }

}
