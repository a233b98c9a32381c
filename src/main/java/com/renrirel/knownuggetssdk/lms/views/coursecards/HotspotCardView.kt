/*
 * Shows a quiz image with a DottedPoints overlay on which hotspot markers are placed or displayed.
 * createQuizHotSpotTypeModelList turns raw option lists into hotspotTypeModelList, and
 * buildDottedPoints hands that list to the overlay and wires the overlay's callbacks to
 * UpdateListener. setImage loads the picture, and one second after it renders,
 * calculateScaledHotspot rewrites every stored coordinate from image pixels to view pixels before
 * the overlay is redrawn. Coordinates must be in the list before that delayed step, since only
 * entries present then are converted, and isValidate must be set before both calls.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.databinding.HotspotViewBinding
import com.facebook.imagepipeline.image.ImageInfo
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.Coordinates
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizHotSpotTypeModel
import com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils

class HotspotCardView : RelativeLayout {
    lateinit var binding: HotspotViewBinding
    /**
     * This same list object is given to the overlay as its options, so coordinate changes made
     * here in place are what it draws.
     */
    val hotspotTypeModelList = arrayListOf<QuizHotSpotTypeModel>()
    var updateListener: UpdateListener? = null
    /**
     * When true, the card shows the correct answer: the info prompt is not shown, the info text is
     * replaced and the overlay receives the flag.
     */
    var isValidate = false

    /**
     * With no primary constructor, this block runs in every secondary constructor right after the
     * super call, so binding is always set whichever constructor is used.
     */
    init {
        init(context, null)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun init(context: Context?, attrs: AttributeSet?) {
        binding =
            HotspotViewBinding.inflate(LayoutInflater.from(context), this, true)
    }


    fun buildDottedPoints() {
        binding.dottedPoints.options = hotspotTypeModelList
        binding.dottedPoints.setCircleDrawnListener(object : DottedPoints.CircleDrawnListener {
            override fun onCircleDrawn(coordinateList: List<Coordinates>) {
                showHotspotInfo(false)
                binding.dottedPoints.isClickEnabled = true
            }

            override fun onCircleUpdated(coordinateList: List<Coordinates>) {
                // A placement counts as complete only when there is one coordinate per hotspot;
                // for example, 3 hotspots with 2 markers reports false.
                if (coordinateList.size == hotspotTypeModelList.size) {
                    updateListener?.onUpdate(true, coordinateList)
                } else {
                    updateListener?.onUpdate(false, coordinateList)
                }
            }

            override fun onLimitExceed() {
                // A failure to show the dialog is printed and swallowed, so exceeding the limit
                // does not crash the view.
                try{
                    AlertDialogHelper.showTitleMessageDialog(
                        context,
                        AppResources.string.quiz_hotspot_limit_title,
                        AppResources.string.quiz_hotspot_limit_msg,
                        false,
                        true,
                        null
                    )
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }

    fun calculateScaledHotspot(imageInfo: ImageInfo?) {
        var cheight = binding.hotspotImage.height.toDouble()
        var cwidth = binding.hotspotImage.width.toDouble()


        // A null imageInfo throws NullPointerException here.
        val height: Double = imageInfo!!.height.toDouble()
        val width: Double = imageInfo.width.toDouble()

        val aspectRatio: Float = if (height > width) {
            (height / width).toFloat()
        } else {
            (width / height).toFloat()
        }

        Log.d("imageViewProp", "aspect ratio " + (height / width).toFloat())


        var widthScale: Double
        var heightScale: Double
        if (height > width) {
            widthScale = ((cheight / aspectRatio) / width)
            heightScale = (cheight / height)
        } else {
            widthScale = cwidth / width
            heightScale = ((cwidth / aspectRatio) / height)
        }

        if (cwidth == widthScale * width) {
            cheight = widthScale * height
        }
        if (cheight == heightScale * height) {
            cwidth = heightScale * width
        }

        // This is a fit-center scale: the smaller of the two view-to-image ratios, so the whole
        // image fits. For example, a 1000x800 view with a 500x500 image gives min(2.0, 1.6) = 1.6.
        val scale: Double = minOf(
            binding.hotspotImage.width / width,
            binding.hotspotImage.height / height
        )


        // These offsets center the scaled image; in the example, x = (1000 - 800) / 2 = 100 and y
        // = (800 - 800) / 2 = 0.
        val x = (binding.hotspotImage.width - width * scale) / 2
        val y = (binding.hotspotImage.height - height * scale) / 2

        Log.d("imageViewProp", "cheight $cheight")
        Log.d("imageViewProp", "cwidth $cwidth")
        Log.d("imageViewProp", "width scale$widthScale")
        Log.d("imageViewProp", "height scale$heightScale")
        Log.d("imageViewProp", "x$x")
        Log.d("imageViewProp", "y$y")
        Log.d("imageViewProp", "scale$scale")

        for (i in hotspotTypeModelList.indices) {
            val coordinateList: List<Coordinates>? =
                hotspotTypeModelList[i].coordinates
            if (coordinateList != null) {
                for (j in coordinateList.indices) {
                    // Coordinates are overwritten in place, so each call applies the transform
                    // again; in the example, a point (100, 50) becomes (260, 80).
                    coordinateList[j].x = (coordinateList[j].x * scale + x).toFloat()
                    coordinateList[j].y =
                        (coordinateList[j].y * scale + y).toFloat()
                }
            }
        }

        // Callers receive the scale and offsets, so they can map view points back to image pixels.
        updateListener?.onScaledValue(scale, x, y)
    }

    /**
     * creating the hotspot objects from the option coordinate lists
     */
    fun createQuizHotSpotTypeModelList(options: ArrayList<*>) {
        // Index i becomes the hotspot's id, and skipped null or non-list options still use up
        // their index, so ids keep the option positions. Each entry must be a list of maps whose
        // "x" and "y" are Long, otherwise the cast throws.
        for (i in options.indices) {

            val coordinateList = arrayListOf<Coordinates>()

            val quizHotSpotTypeModel: Any = options[i] ?: continue

            if (quizHotSpotTypeModel is java.util.ArrayList<*>) {
                for (o in quizHotSpotTypeModel) {
                    if (o is HashMap<*, *>) {
                        val x = o["x"] as Long
                        val y = o["y"] as Long
                        coordinateList.add(
                            Coordinates(x.toFloat(), y.toFloat(), AnswerType.NO_ANSWER, null)
                        )
                    }
                }
                // Entries are appended without clearing the list.
                hotspotTypeModelList.add(QuizHotSpotTypeModel(i, coordinateList, null))
            }
        }

        if (!isValidate) {
            showHotspotInfo(true)
        }
        buildDottedPoints()
    }


    fun setImage(url: String) {
        if (isValidate) {
            binding.infoText.text = context.resources.getString(AppResources.string.lms_correct_answer)
        }
        ImageLoaderUtils.setProgressiveImage(
            binding.hotspotImage,
            url,
            object : ImageLoaderUtils.ImageRenderListener {
                override fun onImageRenderSuccess(imageInfo: ImageInfo?) {
                    // Handler() binds to the calling thread's looper. The delayed block reads the
                    // ImageView's size at that moment, then redraws with clicks off until the
                    // overlay reports onCircleDrawn.
                    Handler().postDelayed({
                        calculateScaledHotspot(imageInfo)
                        binding.dottedPoints.isClickEnabled = false
                        binding.dottedPoints.isValidate = isValidate
                        binding.dottedPoints.options = hotspotTypeModelList
                        binding.dottedPoints.invalidate()
                    }, 1000)
                }

                override fun onImageRenderFailure() {
                }
            })
    }

    /**
     * Replaces the overlay's markers with the given list and hides the info prompt.
     */
    fun setMarkerOptions(coordinates: List<Coordinates>) {
        showHotspotInfo(false)
        binding.dottedPoints.coordinateList.clear()
        binding.dottedPoints.coordinateList.addAll(coordinates)
        binding.dottedPoints.invalidate()
    }

    interface UpdateListener {
        fun onUpdate(isMarked: Boolean, coordinates: List<Coordinates>)
        fun onScaledValue(scale: Double, xClearence: Double, yClearence: Double)
    }


    fun showHotspotInfo(isvisible: Boolean) {
        binding.hotspotInfoLayout.visibility = if (isvisible) View.VISIBLE else View.GONE
    }
}
