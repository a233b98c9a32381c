/*
 * Displays one social feed post's media in a constraint layout: a single image or a horizontal
 * image strip, a native video player, a YouTube player inflated on first use, or an attached audio
 * view. Callers first store the data with setImageItems, setVideoItems or setYoutubeVideo, each of
 * which also stores the nugget. They then call renderMedia, showThumbnail or
 * showConsumptionThumbnail to lay it out. Tapping the play icon hides the thumbnail and starts
 * playback, and the companion field tracks the instance currently playing so that starting media
 * anywhere first resets the previous one. Playback events reach callers through two listener
 * interfaces: one opens details at a position and one marks the nugget consumed.
 */
package com.renrirel.knownuggetssdk.socialfeed.views

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.SocialFeedMultiMediaBinding
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.CarouselActivity
import com.renrirel.knownuggetssdk.customViews.VideoPlayerViewDynamicSize
import com.renrirel.knownuggetssdk.lms.views.customviews.AudioPlayProgressBorderView
import com.renrirel.knownuggetssdk.modelClasses.ImageItem
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.VideoItem
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.carouselView.HorizontalImageView
import com.renrirel.knownuggetssdk.youtubePlayer.YoutubePlayerIFrameView

class SocialFeedMultiMediaView : ConstraintLayout {

    /**
     * Inflated in every constructor and attached to this layout; all view access goes through it
     * with safe calls.
     */
    private var binding: SocialFeedMultiMediaBinding? = null
    /**
     * Read by renderMedia and openCarousel; openCarousel requires it to be non-null.
     */
    private var imageItems: List<ImageItem>? = null
    private var videoItems: List<VideoItem>? = null
    /**
     * Height of the video player before it went full screen. A value of 0 means it is not full
     * screen, which lets setVideoFullScreen act as a toggle.
     */
    private var savedHeight: Int = 0
    /**
     * Overwritten by each of the three setters; its thumbnail and consumeTime drive the show and
     * consumption logic, so a setter must run before the show methods.
     */
    private var nugget: Nugget? = null
    /**
     * Compared with the YouTube player's current id to decide between resuming playback and
     * reloading.
     */
    private var videoId: String? = null
    /**
     * Stays null until the YouTube stub is first inflated.
     */
    private var youtubePlayerView: YoutubePlayerIFrameView? = null
    /**
     * Once set, resetToThumbnail may only pause this view and skip restoring the thumbnail.
     */
    private var audioPlayView: AudioPlayProgressBorderView?=null

    /**
     * When true, playback position events from the native player toggle full screen in place
     * instead of resetting and launching details.
     */
    var fromActivity = false

    constructor(context: Context) : super(context) {
        initBinding(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initBinding(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initBinding(context, attrs)
    }

    /**
     * attrs is not read here; the inflated layout is attached to this view because attachToParent
     * is true.
     */
    private fun initBinding(context: Context, attrs: AttributeSet?) {
        binding = SocialFeedMultiMediaBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * A fromVideo of -1 means there is no resume position, so only the thumbnail and play icon are
     * shown. Any other value starts playback at once and opens the player full screen at that
     * position.
     */
    fun showThumbnail(socialFeedMediaListener: SocialFeedMediaListener, fromVideo: Long, socialFeedConsumptionListener: SocialFeedConsumptionListener) {
        binding?.thumbnail?.visibility = View.VISIBLE
        binding?.playIcon?.visibility = View.VISIBLE
        binding?.videoPlayer?.visibility = View.GONE
        binding?.horizontalImage?.visibility = View.GONE
        ImageLoaderUtils.setProgressiveImageCenterCrop(binding?.thumbnail, nugget?.thumbnail)
        binding?.playIcon?.setOnClickListener { view ->
            onMediaClicked(socialFeedMediaListener, socialFeedConsumptionListener, view)
        }
        if (fromVideo != -1L) {
            playMedia(socialFeedMediaListener, fromVideo, socialFeedConsumptionListener)
        }
    }

    /**
     * Used for YouTube posts. Unlike showThumbnail, it leaves the video player and image strip
     * visibility untouched and routes the play icon to the YouTube path.
     */
    fun showConsumptionThumbnail(socialFeedConsumptionListener: SocialFeedConsumptionListener) {
        binding?.thumbnail?.visibility = View.VISIBLE
        binding?.playIcon?.visibility = View.VISIBLE
        ImageLoaderUtils.setProgressiveImageCenterCrop(binding?.thumbnail, nugget?.thumbnail)
        binding?.playIcon?.setOnClickListener { view ->
            onYoutubeThumbnailClick(socialFeedConsumptionListener, view)
        }
    }

    private fun onMediaClicked(socialFeedMediaListener: SocialFeedMediaListener, socialFeedConsumptionListener: SocialFeedConsumptionListener, view: View) {
        // Passes -1 so that a tap starts playback without going full screen.
        playMedia(socialFeedMediaListener, -1L, socialFeedConsumptionListener)
    }

    /**
     * The previously active view is reset before this view's visibility changes, so if that view
     * is this one, its video is released and restored first. Only the first video item is played,
     * and nothing after the visibility changes runs when videoItems or its first item is null.
     */
    fun playMedia(socialFeedMediaListener: SocialFeedMediaListener, fromVideo: Long, socialFeedConsumptionListener: SocialFeedConsumptionListener) {
        socialFeedMultiMediaView?.resetToThumbnail()
        binding?.thumbnail?.visibility = View.GONE
        binding?.playIcon?.visibility = View.GONE
        binding?.horizontalImage?.visibility = View.GONE
        binding?.videoPlayer?.visibility = View.VISIBLE
        videoItems?.get(0)?.let {
            val duration = it.length
            binding?.videoPlayer?.playMedia(videoItems?.get(0)?.url, duration)
            binding?.videoPlayer?.listener = object : VideoPlayerViewDynamicSize.PlayerListener {
                override fun onPlayerReady() {
                    // This view becomes the active one only once the player reports ready, not
                    // when play is requested.
                    socialFeedMultiMediaView = this@SocialFeedMultiMediaView
                }

                override fun onPlaybackPosition(pos: Long) {
                    // Inside an activity, a position event toggles full screen through
                    // setVideoFullScreen. In the feed, it stops the active media and hands the
                    // position to the details screen.
                    if (fromActivity) {
                        setVideoFullScreen(pos)
                        return
                    }
                    socialFeedMultiMediaView?.resetToThumbnail()
                    socialFeedMediaListener.launchDetails(pos)
                }

                override fun onPlaybackCompleted() {
                    socialFeedConsumptionListener.consumeNugget()
                }
            }
            // When the nugget has no consume time, the player keeps whatever consumeSeconds it
            // already had.
            nugget?.consumeTime?.let { consumptionTime ->
                binding?.videoPlayer?.consumeSeconds = consumptionTime
            }
            if (fromVideo != -1L) {
                setVideoFullScreen(fromVideo)
            }
        }
    }

    companion object {
        /**
         * Shared across all instances. It holds the view that last became ready to play, until
         * that view releases its media, so
         * starting media elsewhere can reset it first and only one item plays at a time.
         */
        var socialFeedMultiMediaView: SocialFeedMultiMediaView? = null
    }

    interface SocialFeedConsumptionListener {
        fun consumeNugget()
    }

    interface SocialFeedMediaListener {
        fun launchDetails(position: Long)
    }

    private fun onYoutubeThumbnailClick(socialFeedConsumptionListener: SocialFeedConsumptionListener, view: View) {
        // Pause any currently playing video from another instance
        socialFeedMultiMediaView?.resetToThumbnail()

        binding?.thumbnail?.visibility = View.GONE
        binding?.playIcon?.visibility = View.GONE

        // The stub is inflated only on the first click. Later clicks reuse the same player and
        // either resume the same id or reload a different one.
        if (binding?.youtubeStub?.isInflated == false) {
            val i = binding?.youtubeStub?.viewStub?.inflate()
            youtubePlayerView = i?.findViewById(R.id.youtube_player)
            youtubePlayerView?.videoId = videoId
            videoId?.let { Log.d("YOUTUBE_CHECK_01", it) }
            var consumptionTimees = nugget?.consumeTime
            // A consume time of exactly 30 is replaced with the value stored in shared
            // preferences, falling back to 0 when none is stored.
            if (consumptionTimees == 30L) {
                consumptionTimees = SharePrefUtils.getLong(context, "Knownuggets", "kn_social_media_consume", 0L)
            }
            consumptionTimees?.let { youtubePlayerView?.consumptionTimeInSec = it.toInt() }
            // The ready listener makes this the active view, and the consumption callback marks
            // the nugget consumed.
            youtubePlayerView?.youtubeVideoListener = VideoReadyListener(this)
            youtubePlayerView?.consumptionTimeReachedCallBack = ConsumptionCallback(socialFeedConsumptionListener)
        } else {
            youtubePlayerView?.visibility = View.VISIBLE

            // Kotlin's String?.equals treats two nulls as equal, so a null id on both sides also
            // resumes rather than reloads.
            if (youtubePlayerView?.videoId.equals(videoId)) {
                youtubePlayerView?.playVideo()
            } else {
                videoId?.let { youtubePlayerView?.reloadVideo(it) }
            }

            videoId?.let { Log.d("YOUTUBE_CHECK_02", it) }
            youtubePlayerView?.videoId?.let { Log.d("YOUTUBE_CHECK_03", it) }
        }
    }

    /**
     * Pauses every kind of media without changing visibility, unlike resetToThumbnail, which also
     * restores the thumbnail.
     */
    fun pauseMedia() {
        youtubePlayerView?.pauseVideo()
        binding?.videoPlayer?.pause()
        audioPlayView?.pausePlaying()
    }

    fun resetToThumbnail() {
        // The run block executes when no audio view is set, or when pausePlaying yields null.
        // Otherwise only the audio is paused, and the YouTube and native players keep their state
        // and visibility.
        audioPlayView?.pausePlaying() ?:  run {

            youtubePlayerView?.pauseVideo()

            binding?.videoPlayer?.release()

            binding?.thumbnail?.visibility = View.VISIBLE
            binding?.playIcon?.visibility = View.VISIBLE
            binding?.videoPlayer?.visibility = View.GONE
            youtubePlayerView?.visibility = View.GONE

            ImageLoaderUtils.setProgressiveImageCenterCrop(binding?.thumbnail, nugget?.thumbnail)
        }
    }

    /**
     * Clears the static reference only if it still points here, so releasing a recycled view does
     * not drop another view that is playing.
     */
    fun releaseMedia() {
        ImageLoaderUtils.releaseImage(binding?.thumbnail)
        resetToThumbnail()
        if (socialFeedMultiMediaView === this) {
            socialFeedMultiMediaView = null
        }
    }

    /**
     * Both the consumption-time event and the end-of-video event call consumeNugget, so the
     * listener can be called twice for one viewing and must tolerate that.
     */
    class ConsumptionCallback(private val socialFeedConsumptionListener: SocialFeedConsumptionListener) : YoutubePlayerIFrameView.ConsumptionTimeReachedCallBack {
        override fun OnConsumptionTimeReached() {
            socialFeedConsumptionListener.consumeNugget()
        }

        override fun OnVideoEnded() {
            socialFeedConsumptionListener.consumeNugget()
        }

    }

    class VideoReadyListener(private val view: SocialFeedMultiMediaView) : YoutubePlayerIFrameView.YoutubeVideoListener {

        override fun onVideoReady() {
            socialFeedMultiMediaView = view
        }
    }

    /**
     * Toggles full screen on each call. For example, with a 600 px player on a 2000 px tall
     * display, the first call saves 600 and sets 2000, and the next call restores 600 and clears
     * the saved value. An unmeasured height of 0 is saved as 700. The width is set to match parent
     * in both directions.
     */
    fun setVideoFullScreen(duration: Long) {
        val deviceHeight = Resources.getSystem().displayMetrics.heightPixels.toFloat()
        val params: ViewGroup.LayoutParams? = binding?.videoPlayer?.layoutParams
        params?.width = LayoutParams.MATCH_PARENT
        if (savedHeight == 0) {
            val measuredHeight = binding?.videoPlayer?.height
            savedHeight = if (measuredHeight != null && measuredHeight != 0) measuredHeight else 700
            params?.height = deviceHeight.toInt()
        } else {
            params?.height = savedHeight
            savedHeight = 0
        }
        // The value passed in, a playback position from both callers here, reaches the player
        // before the new layout params are applied.
        binding?.videoPlayer?.setDuration(duration)
        binding?.videoPlayer?.setLayoutParams(params)
        binding?.videoPlayer?.requestFocus()
    }

    fun setImageItems(imageItems: List<ImageItem>, nugget: Nugget) {
        this.imageItems = imageItems
        this.nugget = nugget
    }

    fun setVideoItems(it: List<VideoItem>, nugget: Nugget) {
        this.videoItems = it
        this.nugget = nugget
    }

    fun setYoutubeVideo(videoId: String, nugget: Nugget) {
        this.videoId = videoId
        Log.d("YOUTUBE_CHECK", videoId)
        this.nugget = nugget
    }

    /**
     * The open event is always recorded with 0, while the chosen pos only goes into the POS extra.
     */
    private fun openCarousel(pos: Int = 0) {
        val context = context
        Helper.recordSlideshowOpenEvent(context, nugget?.key, 0)
        val intent = Intent(context, CarouselActivity::class.java)
        intent.putExtra("nuggetId", nugget?.key)
        intent.putExtra("hideRotateTool", true)
        val images = ArrayList<String>()
        for (item in imageItems!!) {
            images.add(item.url)
        }
        intent.putExtra("POS", pos)
        intent.putStringArrayListExtra("urls", images)
        intent.putExtra("disableDownload", nugget?.isDisableDownload)
        context.startActivity(intent)
    }

    /**
     * Exactly one image uses the thumbnail view. Null, empty or multi-image lists use the
     * horizontal strip, which is only filled when the list is non-null.
     */
    fun renderMedia() {
        if (imageItems != null && imageItems!!.size == 1) {
            binding?.thumbnail?.visibility = View.VISIBLE
            binding?.horizontalImage?.visibility = View.GONE
            binding?.playIcon?.visibility = View.GONE

            val singleImage = imageItems!![0]
            val width = singleImage.w
            val height = singleImage.h

            if (singleImage.w > 0 && singleImage.h > 0) {
                // For example, a 1200×800 image gives a ratio of 1.5. A zero or negative side
                // skips this call and leaves the earlier ratio in place.
                binding?.thumbnail?.setAspectRatio(singleImage.w.toFloat() / singleImage.h.toFloat()) // Apply correct aspect ratio
            }

            ImageLoaderUtils.setProgressiveImageWithDynamicHeight(binding?.thumbnail, singleImage.url, singleImage.w, singleImage.h)

            binding?.thumbnail?.setOnClickListener {
                openCarousel()
            }
        } else {
            binding?.thumbnail?.visibility = View.GONE
            binding?.horizontalImage?.visibility = View.VISIBLE
            binding?.playIcon?.visibility = View.GONE
            binding?.horizontalImage?.horizontalImageClickListener = object : HorizontalImageView.HorizontalImageClickListener {
                override fun onImageClick(position: Int) {
                    openCarousel(position)
                }
            }
            imageItems?.let {
                binding?.horizontalImage?.renderImage(it)
            }
        }
    }


    /**
     * The audio view is assigned before the reset, so if this view was already active, its new
     * audio view is the one acted on. This view then becomes the active one.
     */
    fun setAudioView(audioPlayProgressBorderView: AudioPlayProgressBorderView){
        audioPlayView=audioPlayProgressBorderView
        socialFeedMultiMediaView?.resetToThumbnail()
        socialFeedMultiMediaView = this
    }
}
