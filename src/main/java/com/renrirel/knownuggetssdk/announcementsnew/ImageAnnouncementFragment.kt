/*
 * Shows an announcement nugget's images in a paging carousel and wires up the like, bookmark,
 * comment, save and acknowledge controls around it. When the view is created, the payload images
 * are split into parallel lists of image URLs, audio URLs and hotspots, and these feed the
 * carousel's image listener. If there are no images, a toast appears and the host activity
 * finishes. The listener loads each page and remembers its URL for Save; outside SCORM mode it
 * also marks the nugget consumed when the last page loads. Live like and comment counts arrive
 * through NuggetAttributesUtils callbacks, while like taps change the shown count right away.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.customViews.fresco.ZoomableDraweeView
import com.renrirel.knownuggetssdk.databinding.FragmentImageAnnouncementBinding
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil
import com.renrirel.knownuggetssdk.utils.DownloadManagerWrapper
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

class ImageAnnouncementFragment(val mNugget: Nugget) :
    BaseAnnouncementFragment<FragmentImageAnnouncementBinding>(mNugget),
    NuggetAttributesUtils.NuggetAttributeListener {

    /**
     * URL of the carousel page most recently loaded by the image listener; onSaveClicked downloads
     * this value, so it stays null until a page has loaded.
     */
    private var mCurrentImage: String? = null
    /**
     * Uptime in milliseconds of the last accepted like tap, on the SystemClock.elapsedRealtime
     * clock.
     */
    private var mLastClickTime: Long = 0
    /**
     * Taken from the nugget in setNuggetAttributesLiveListeners; an empty value means live
     * attribute listening is not started.
     */
    var classificationType = ""
    /**
     * Selects the SCORM page path in the carousel: pages load into SimpleDraweeView and the last
     * page does not trigger consumption; the flag is also handed to the carousel itself.
     */
    var isScorm = false

    /**
     * Without storage permission this only shows the permission dialog and returns; otherwise it
     * either decodes an inline image to a file or hands a remote URL to the download manager.
     */
    private fun onDownloadImage(context: Context, url: String?) {
        if (!PermissionDialogHelper.checkStoragePermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder(context)
                .setStoragePermission(true)
                .build()
                .showPermissionAlertDialog(
                    context,
                    context.getString(R.string.download_storage_permission_message)
                )
            return
        }
        // Any URL containing "base64" is treated as a data URI, and everything after the first
        // comma is decoded; with no comma, indexOf gives -1, so the whole string is decoded.
        if (url?.contains("base64") == true) {
            // The current epoch milliseconds in the name give each save its own file under
            // Downloads/Know.
            val dirPath = "/${Environment.DIRECTORY_DOWNLOADS}/Know/image${System.currentTimeMillis()}.jpg"
            try {
                val root = Environment.getExternalStorageDirectory()
                val file = File(root.toString() + dirPath)
                if (file.exists()) {
                    file.delete()
                }
                val out = FileOutputStream(file)
                val base64EncodedString = url.substring(url.indexOf(",") + 1)
                val decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT)
                out.write(decodedBytes)
                out.close()
                Toast.makeText(context, R.string.image_saved, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // A failure to create, decode or write the file is only printed, so no success
                // toast appears.
                e.printStackTrace()
            }
        } else if (url != null) {
            // A null url matches neither branch, so nothing is saved and no toast shows.
            DownloadManagerWrapper.downloadImage(context, url)
            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds three lists with exactly one entry per image at the same index, so a carousel
     * position maps to that image's audio and hotspots.
     */
    private fun setCarouselImagesList() {
        val images = mNugget.payload?.images
        if (!images.isNullOrEmpty()) {
            val poster = ArrayList<String>()
            val forCarousel = ArrayList<String>()
            val hotspotsList = ArrayList<Any>()
            for (image in mNugget.payload!!.images) {
                poster.add(image.url)
                // Missing or empty audio adds an empty-string placeholder to keep the indexes
                // aligned; non-empty audio is also passed to CacheMediaUtil under the
                // courseScormData key.
                image.audioUrl?.let {
                    if (it.isNotEmpty()) {
                        forCarousel.add(it)
                        CacheMediaUtil.cacheMedia(it, context?.applicationContext, "courseScormData")
                    } else {
                        forCarousel.add("")
                    }
                } ?: forCarousel.add("")

                // An image without hotspots gets an empty list for the same alignment reason.
                if (image.hotspots != null) {
                    hotspotsList.add(image.hotspots)
                } else {
                    hotspotsList.add(ArrayList<Any>())
                }
            }
            setImageCarousel(poster, hotspotsList, forCarousel)
        } else {
            // With no images there is nothing to show, so the user is told and the host activity
            // is closed.
            showToast(R.string.images_not_available)
            activity?.finish()
        }
    }

    private fun setImageView() {
        mNugget.name?.let { binding?.tvTitle?.text = it }
        binding?.menuLayout?.rlSaveLayout?.visibility = View.VISIBLE
        setLike()
        setNuggetAttributesLiveListeners()
        binding?.menuLayout?.rlCommentsLayout?.setOnClickListener { showComments() }
    }

    /**
     * Registers this fragment for attribute callbacks only when both the classification type and
     * the key are non-empty; otherwise the live like and comment counts never arrive.
     */
    private fun setNuggetAttributesLiveListeners() {
        classificationType = nugget.classificationType
        val key = nugget.key
        if (classificationType.isNotEmpty() && !key.isNullOrEmpty()) {
            val nuggetAttributesUtils = NuggetAttributesUtils()
            nuggetAttributesUtils.setListener(this)
            nuggetAttributesUtils.setAttributesListener(requireContext(), classificationType, nugget.key)
        }
    }

    override fun bookMarkButton(enable: Boolean) {
        if (enable) {
            binding?.menuLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_active_big)
        } else {
            binding?.menuLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_white_big)
        }
    }

    override fun hideAgreeButton() {
        binding?.bAcknowledge?.visibility = View.GONE
    }

    /**
     * A positive count tints the count text with the primary color; the count is rounded for
     * display, so 2.6 shows as 3.
     */
    override fun onCommentCountChanged(commentCount: Double?) {
        if (commentCount!! > 0.0) {
            binding?.menuLayout?.ivComment?.setImageResource(R.drawable.comment_white_big)
            binding?.menuLayout?.tvCommentCount?.setTextColor(
                requireContext().resources.getColor(R.color.knowColorPrimary)
            )
        } else {
            binding?.menuLayout?.ivComment?.setImageResource(R.drawable.comment_white_big)
        }
        // roundToInt throws on NaN, and the empty catch then leaves the previous text in place.
        try {
            binding?.menuLayout?.tvCommentCount?.text = "${commentCount.roundToInt()}"
        } catch (e: Exception) {
        }
    }

    /**
     * Flips the liked state, reports it through NuggetAttributesUtils and moves the shown count by
     * one locally instead of waiting for onLikeCountChanged.
     */
    fun onLikeClicked() {
        // Prevent accidental double taps
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return
        }
        // Only accepted taps move the timestamp, so after a tap at 1000 ms a tap at 1300 ms is
        // ignored and one at 1600 ms is accepted.
        mLastClickTime = SystemClock.elapsedRealtime()
        val like = isNuggetLiked
        if (like) {
            isNuggetLiked = false
            NuggetAttributesUtils.unLikeNugget(requireContext(), mNugget)
            binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
            // Clamping to at least 1 keeps the count from going below zero: a shown 0 becomes 1
            // and then displays 0. The text must be an integer string, as the count callbacks
            // write it.
            val label = Math.max(
                1,
                binding?.menuLayout?.tvLikeCount?.text.toString().toInt()
            )
            binding?.menuLayout?.tvLikeCount?.text = "${label - 1}"
            binding?.menuLayout?.tvLikeCount?.setTextColor(
                resources.getColor(
                    R.color.white
                )
            )
        } else {
            isNuggetLiked = true
            NuggetAttributesUtils.likeNugget(requireContext(), mNugget)
            binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
            // Liking has no clamp, so a shown 4 becomes 5.
            val count = binding?.menuLayout?.tvLikeCount?.text.toString().toInt()
            binding?.menuLayout?.tvLikeCount?.text = "${count + 1}"
            binding?.menuLayout?.tvLikeCount?.setTextColor(
                resources.getColor(
                    R.color.knowColorPrimary
                )
            )
        }
    }

    /**
     * A zero count always shows the inactive icon; otherwise the icon and text color follow
     * isNuggetLiked, and the text is rounded as for comments.
     */
    override fun onLikeCountChanged(likeCount: Double?) {
        if (likeCount == 0.0) {
            binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
        } else {
            if (isNuggetLiked) {
                binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
                binding?.menuLayout?.tvLikeCount?.setTextColor(requireContext().resources.getColor(R.color.knowColorPrimary))
            } else {
                binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
            }
        }
        try {
            binding?.menuLayout?.tvLikeCount?.text = "${likeCount!!.roundToInt()}"
        } catch (e: Exception) {
        }
    }

    /**
     * A network connection is required even for inline base64 images; if no page has loaded yet,
     * the malformed-URL toast is shown instead.
     */
    fun onSaveClicked() {
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            if (!mCurrentImage.isNullOrEmpty()) {
                onDownloadImage(requireContext(), mCurrentImage!!)
            } else {
                Toast.makeText(requireContext(), R.string.image_url_malformed, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(requireContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The carousel is set up before the title and menu bindings.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCarouselImagesList()
        setImageView()
    }

    override fun setCommentCount(count: String) {
        binding?.menuLayout?.tvCommentCount?.text = count
        binding?.menuLayout?.tvCommentCount?.visibility = View.VISIBLE
    }

    override fun setConfirmed() {
        binding?.bAcknowledge?.setText(R.string.confirmed)
    }

    fun setImageCarousel(imageUrls: ArrayList<String>?, hotspotsList: ArrayList<Any>, audioUrls: ArrayList<String>) {
        if (imageUrls != null) {
            val imageListener: ImageListener = object : ImageListener {
                override fun setImageForPosition(
                    position: Int,
                    imageView: ImageView,
                    viewGroup: FrameLayout
                ) {
                    // The page view is cast to the drawee type the carousel uses in each mode, so
                    // the cast must match what the carousel creates.
                    if (isScorm && hotspotsList != null) {
                        ImageLoaderUtils.setProgressiveImageVertical(
                            imageView as SimpleDraweeView,
                            imageUrls[position]
                        )
                    } else {
                        ImageLoaderUtils.setProgressiveImageVertical(
                            imageView as ZoomableDraweeView,
                            imageUrls[position]
                        )
                        try {
                            // Loading the final page, for example position 4 of 5 images, consumes
                            // the nugget and updates the agree button; any exception there is
                            // printed and ignored.
                            if (imageUrls.size - 1 == position) {
                                consumeNuggetAndUpdateAgree()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Records the loaded page as the image that Save will download.
                    if (imageUrls.size > position) {
                        mCurrentImage = imageUrls[position]
                    }
                }

                // Rotation and download requests from the carousel do nothing here; saving goes
                // through onSaveClicked instead.
                override fun rotateImage(position: Int, angle: Float, imageView: ImageView) {
                }

                override fun downloadImage(position: Int, imageView: ImageView) {
                }
            }
            binding?.posterImageCarousel?.setImageListener(imageListener, !isScorm)
            binding?.posterImageCarousel?.isScorm(isScorm)
            // Sets one page per image URL, starting at page 0.
            binding?.posterImageCarousel?.setPageCount(imageUrls.size, 0)
            binding?.posterImageCarousel?.setHideRotateTool(true)
        }
    }

    fun setLike() {
        binding?.menuLayout?.rlLikeLayout?.setOnClickListener { onLikeClicked() }
        binding?.menuLayout?.ivLike?.let { setLikeUnLikeListener(it, true) }
        binding?.menuLayout?.rlBookmarkLayout?.setOnClickListener { onBookmarkLayoutClicked() }
        binding?.bAcknowledge?.setOnClickListener { onAcknowledgeClicked() }
    }

    /**
     * When agreement is not allowed, the button is dimmed to 0.3 alpha and cannot be clicked;
     * confirmButtonEnabled keeps the same state for the base class.
     */
    override fun toggleAgreeButton(isAgree: Boolean) {
        binding?.bAcknowledge?.visibility = View.VISIBLE
        binding?.bAcknowledge?.alpha = if (isAgree) 1f else 0.3f
        binding?.bAcknowledge?.isEnabled = isAgree
        binding?.bAcknowledge?.isClickable = isAgree
        confirmButtonEnabled = isAgree
    }

    /**
     * Inflates without a parent container, using the fragment's layoutInflater.
     */
    override fun getViewBinding(): FragmentImageAnnouncementBinding {
        return FragmentImageAnnouncementBinding.inflate(layoutInflater)
    }
}
