/*
 * Shows an image announcement nugget as a paged carousel with like, comment, bookmark and
 * acknowledge controls. When the view is created, the nugget payload's images become three
 * parallel lists (image URLs, audio URLs and hotspots) that are handed to the carousel. The title,
 * click listeners and attribute loading are wired up after that. Counts delivered through the
 * NuggetAttributeListener callbacks overwrite the like and comment labels, while toggleLike
 * changes the like label locally by one. Showing the last carousel page outside SCORM mode marks
 * the nugget consumed.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.customViews.fresco.FrescoHotSpotImageView
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener
import app.databinding.FragmentImageAnnouncementBinding
import kotlin.math.roundToInt

class NuggetActionsView(private val mNugget: Nugget) : NuggetCommentsFragment<FragmentImageAnnouncementBinding>(mNugget), NuggetAttributesUtils.NuggetAttributeListener {

    /**
     * Copied from the nugget in loadAttributes. While it is empty, no attribute listener is
     * registered.
     */
    private var classificationType: String = ""
    /**
     * Elapsed-realtime timestamp of the last like tap that was accepted, used to debounce
     * toggleLike.
     */
    private var lastLikeClickTime: Long = 0
    /**
     * Read only through isScorm, which chooses the image loading path in setupCarousel and the
     * flags passed to the carousel.
     */
    private var scormMode: Boolean = false
    /**
     * URL of the page most recently bound by the carousel listener.
     */
    private var currentImageUrl: String? = null
    private fun bindImages() {
        // All three lists are filled in step, so index i in each refers to the same image. Missing
        // audio becomes "" and missing hotspots become an empty list, which keeps the indexes
        // aligned.
        if (mNugget.payload != null && mNugget.payload.images != null && mNugget.payload.images.isNotEmpty()) {
            val mediaUrls: ArrayList<String> = arrayListOf()
            val mediaAudios: ArrayList<String> = arrayListOf()
            val hotspots: ArrayList<Any> = arrayListOf()

            mNugget.payload.images.forEach {
                mediaUrls.add(it.url)
                if (it.audioUrl != null && it.audioUrl.isNotEmpty()) {
                    mediaAudios.add(it.audioUrl)
                    // Audio is cached ahead of playback under the "courseScormData" key, using the
                    // application context.
                    CacheMediaUtil.cacheMedia(it.audioUrl, context?.applicationContext, "courseScormData")
                } else {
                    mediaAudios.add("")
                }
                if (it.hotspots != null) {
                    hotspots.add(it.hotspots)
                } else {
                    hotspots.add(ArrayList<Any>())
                }
            }
            setupCarousel(mediaUrls, hotspots, mediaAudios)
        } else {
            // With no images there is nothing to page through, so the user is told and the hosting
            // activity is finished.
            showToast(AppResources.string.images_not_available)
            activity?.finish()
        }
    }
    private fun bindContent() {
        mNugget.name?.let {
            binding?.titleText?.text = it
        }
        binding?.pinnedAttributes?.actionsContainer?.visibility = View.VISIBLE
        bindActions()
        loadAttributes()
        // The share button view is wired to toggle the bookmark, not to share.
        binding?.pinnedAttributes?.shareButton?.setOnClickListener {
            toggleBookmark()
        }
    }

    private fun loadAttributes() {
        classificationType = nugget.classificationType
        val key = nugget.key
        // Attribute callbacks are requested only when both the classification type and the key are
        // non-empty. Otherwise the count labels keep whatever the layout or other code set.
        if (classificationType.isNotEmpty() && key != null && key.isNotEmpty()) {
            val nuggetAttributesUtils = NuggetAttributesUtils()
            nuggetAttributesUtils.setListener(this)
            nuggetAttributesUtils.setAttributesListener(requireContext(), classificationType, nugget.key)
        }
    }

    override fun createBinding(): FragmentImageAnnouncementBinding {
        return FragmentImageAnnouncementBinding.inflate(layoutInflater)
    }

    fun isScorm(): Boolean {
        return scormMode
    }

    fun toggleLike() {
        // Ignore taps that come within 500 ms of the previous one
        if (SystemClock.elapsedRealtime() - lastLikeClickTime < 500) {
            return
        }
        lastLikeClickTime = SystemClock.elapsedRealtime()

        val showLiked: Boolean
        var likeCount: Int

        // The UI updates right after the like or unlike call. The label is adjusted by one from
        // its current text rather than reloaded.
        if (isLiked()) {
            showLiked = false
            setLiked(showLiked)
            NuggetAttributesUtils.unLikeNugget(requireContext(), mNugget)
            binding?.pinnedAttributes?.likeIcon?.setImageResource(
                AppResources.drawable.mdi_like_big
            )
            likeCount = binding?.pinnedAttributes?.likeCount?.text.toString().toInt()
            // Clamping to at least 1 keeps the decrement from going negative: a label of "0"
            // becomes 1, which then displays "0".
            likeCount = maxOf(1, likeCount)
            binding?.pinnedAttributes?.likeCount?.text = (likeCount - 1).toString()
            binding?.pinnedAttributes?.likeCount?.setTextColor(resources.getColor(AppResources.color.white))
        } else {
            showLiked = true
            setLiked(showLiked)
            NuggetAttributesUtils.likeNugget(requireContext(), mNugget)
            binding?.pinnedAttributes?.likeIcon?.setImageResource(
                AppResources.drawable.mdi_like_active_big
            )
            likeCount = binding?.pinnedAttributes?.likeCount?.text.toString().toInt()
            binding?.pinnedAttributes?.likeCount?.text = (likeCount + 1).toString()
            binding?.pinnedAttributes?.likeCount?.setTextColor(
                resources.getColor(AppResources.color.knowColorPrimary)
            )
        }
    }

    fun bindActions() {
        binding?.pinnedAttributes?.likeButton?.setOnClickListener { toggleLike() }
        binding?.pinnedAttributes?.likeIcon?.let {
            updateLikeIcon(
                it,
                true
            )
        }
        binding?.pinnedAttributes?.commentsButton?.setOnClickListener {
            openComments()
        }
        binding?.acknowledgeButton?.setOnClickListener { onAcknowledgeClicked() }
    }

    override fun setEnabledState(enabled: Boolean) {
        binding?.acknowledgeButton?.visibility = View.VISIBLE
        // A disabled button stays visible but is dimmed to 30% opacity and stops accepting clicks.
        binding?.acknowledgeButton?.alpha = if (enabled) 1.0f else 0.3f
        binding?.acknowledgeButton?.isEnabled = enabled
        binding?.acknowledgeButton?.isClickable = enabled
        // Mirrors the enabled state into base-class state, in addition to the button itself.
        confirmButtonEnabled = enabled
    }

    override fun hideActions() {
        binding?.acknowledgeButton?.visibility = View.GONE
    }

    @SuppressLint("ResourceAsColor")
    override fun onCommentCountChanged(commentCount: Double?) {
        // Both branches set the same icon, so only a positive count changes anything: it recolours
        // the count text.
        if (commentCount!! > 0) {
            binding?.pinnedAttributes?.commentIcon?.setImageResource(AppResources.drawable.comment_white_big)
            binding?.pinnedAttributes?.commentCount?.setTextColor(
                requireContext().resources.getColor(AppResources.color.knowColorPrimary)
            )
        } else {
            binding?.pinnedAttributes?.commentIcon?.setImageResource(AppResources.drawable.comment_white_big)
        }

        try {
            // roundToInt rounds ties up, so 2.5 shows "3". A NaN makes it throw, the catch
            // swallows the error, and the previous label stays.
            val count = commentCount.roundToInt().toString()
            binding?.pinnedAttributes?.commentCount?.text = count
        } catch (e: Exception) {
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onLikeCountChanged(likeCount: Double?) {
        // A zero count always shows the inactive icon, whatever the liked state. Otherwise the
        // icon follows isLiked, and only the liked case recolours the text.
        if (likeCount == 0.0) {
            binding?.pinnedAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_big)
        } else if (isLiked()) {
            binding?.pinnedAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_active_big)
            binding?.pinnedAttributes?.likeCount?.setTextColor(
                requireContext().resources.getColor(
                    AppResources.color.knowColorPrimary
                )
            )
        } else {
            binding?.pinnedAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_big)
        }

        try {
            // A null or NaN count throws inside the try, leaving the existing label unchanged.
            val count = likeCount!!.roundToInt().toString()
            binding?.pinnedAttributes?.likeCount?.text = count
        } catch (e: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Images are bound before content. When there are no images, finish is requested but
        // bindContent still runs in this call.
        bindImages()
        bindContent()
    }

    override fun showConfirmed() {
        binding?.acknowledgeButton?.setText(AppResources.string.confirmed)
    }

    fun setupCarousel(imageUrls: ArrayList<String>?, hotspotsList: ArrayList<Any>, audioUrls: ArrayList<String>) {
        if (imageUrls == null)
            return
        val imageListener = object : ImageListener {
            override fun downloadImage(position: Int, imageView: ImageView) {}
            override fun setImageForPosition(position: Int, imageView: ImageView, viewGroup: FrameLayout) {
                // In SCORM mode the page view is loaded as a SimpleDraweeView. Otherwise it is
                // loaded as a FrescoHotSpotImageView, and reaching the last page marks the nugget
                // consumed. For example, with 3 URLs, position 2 triggers markConsumed.
                if (isScorm() && hotspotsList != null) {
                    ImageLoaderUtils.setProgressiveImageVertical(
                        imageView as SimpleDraweeView?,
                        imageUrls[position]
                    )
                } else {
                    ImageLoaderUtils.setProgressiveImageVertical(
                        imageView as FrescoHotSpotImageView?,
                        imageUrls[position]
                    )
                    try {
                        if (imageUrls.size - 1 == position) {
                            markConsumed()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                // Records which image is on screen each time a page is bound.
                if (imageUrls != null && imageUrls.size > position) {
                    currentImageUrl = imageUrls[position]
                }
            }

            override fun rotateImage(position: Int, angle: Float, imageView: ImageView) {
            }
        }

        // The second argument is true only outside SCORM mode.
        binding?.posterCarousel?.setImageListener(imageListener, !isScorm())
        binding?.posterCarousel?.isScorm(isScorm())
        // Sets the number of pages to the number of image URLs and starts on page 0.
        binding?.posterCarousel?.setPageCount(imageUrls.size, 0)
        binding?.posterCarousel?.setHideRotateTool(true)
    }

    override fun setCommentCount(count: String) {
        binding?.pinnedAttributes?.commentCount?.text = count
        // The label is made visible whenever a count is set, including "0".
        binding?.pinnedAttributes?.commentCount?.visibility = View.VISIBLE
    }

    override fun setBookmarked(bookmarked: Boolean) {
        // Only the icon changes here. The toggled state itself is held outside this method.
        if (bookmarked) {
            binding?.pinnedAttributes?.bookmarkIcon?.setImageResource(AppResources.drawable.bookmark_active_big)
        } else {
            binding?.pinnedAttributes?.bookmarkIcon?.setImageResource(AppResources.drawable.bookmark_white_big)
        }
    }
}
