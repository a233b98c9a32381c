/*
 * Shows one story card, either an image or a video, and runs its playback clock. It also turns
 * touches into pausing, left or right navigation, or hotspot clicks. The host hands over the card,
 * callbacks and key through setStoryFeedDataAndInterface before the view exists, and onViewCreated
 * then loads the media. Playback starts only once both isStarted (set by startCardPlayback from
 * onResume) and mediaReady (set when the image renders or the video is ready) hold; whichever
 * comes second triggers startCardPlayback. Image cards advance through a one-second tick loop up
 * to CARD_DURATION, video cards end through onVideoCompleted, and consumption is reported at most
 * once per fragment.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.databinding.StoriesCardsFragmentBinding
import app.video.VideoFeedController
import app.video.VideoPlayer
import com.facebook.imagepipeline.image.ImageInfo
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.deeplink.RedirectionHelper
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.Coordinates
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesCard
import com.renrirel.knownuggetssdk.stories.data.StoriesAnalyticsHelper
import com.renrirel.knownuggetssdk.stories.views.StoriesInteractionHelper
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils

class StoriesCardFragment :
    Fragment(),
    VideoFeedController.CompletionListener,
    VideoPlayer.PlaybackListener {
    private var storiesCard: StoriesCard? = null
    private var storyKey: String? = null
    var binding: StoriesCardsFragmentBinding? = null
    private var callbacks: StoriesCardCallbacks? = null
    private var imageInfo: ImageInfo? = null
    /**
     * Intrinsic video width and height, set in onVideoReadyToPlay only when the player reports
     * both; while null, getMediaCoordinates returns null for video cards.
     */
    private var videoCoordinates: Coordinates? = null

    private var videoPlayer: VideoPlayer? = null
    /**
     * True only after a touch has been held for the full long-press delay; cancelLongPress clears
     * it on every release.
     */
    private var longPressed = false
    private var longPressRunnable: Runnable? = null
    private var timerRunnable: Runnable? = null
    /**
     * Set by startCardPlayback and cleared in onPause; the media-ready callbacks read it to decide
     * whether to start playback right away or leave it to onResume.
     */
    private var isStarted = false
    /**
     * Until this is true, startCardPlayback only records isStarted and startTime.
     */
    private var mediaReady = false
    /**
     * Milliseconds an image card has been shown, growing by 1000 per tick. It survives pauses and
     * onPause, so the card continues where it stopped, and is cleared only when the card finishes
     * or is tapped.
     */
    private var elapsedMillis: Long = 0L
    /**
     * Image consumption threshold, read from shared preferences on every loadImage and compared
     * against elapsedMillis.
     */
    private var imageConsumeTime: Long = 0L
    /**
     * Stays true once set, so consume analytics and onCardConsumed fire once per fragment, whether
     * triggered by the image timer or by the video player.
     */
    private var consumeReported: Boolean = false
    /**
     * Reset by every startCardPlayback call; finishCard reports it together with the time spent
     * since.
     */
    private var startTime = 0L

    /**
     * Both handlers post to the main looper, so ticks and long-press checks run on the UI thread
     * alongside touch handling and view updates.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Image card length in milliseconds. The tick loop tests elapsedMillis for equality with it,
     * which is reached because elapsedMillis moves in exact 1000 steps from 0 and hits 7000 on the
     * seventh tick.
     */
    private val CARD_DURATION = 7000L

    private val interactionHelper = StoriesInteractionHelper()

    /**
     * Defers poll rendering by 300 ms after the media size is known. It returns early when there
     * is no binding or the fragment has no context.
     */
    private fun checkForPollsInteraction() {
        val container = binding?.interactionContainer ?: return
        val context = context ?: return

        Handler(Looper.getMainLooper()).postDelayed({
            renderPolls(context, container)
        }, 300)
    }

    private fun resetElapsedTime() {
        elapsedMillis = 0L
    }

    /**
     * Gives the intrinsic media size: image pixels from imageInfo, or video dimensions from the
     * player. Paired with getMediaViewCoordinates, it lets the helper map hotspots and polls from
     * media space onto the view. Returns null for other types or before the media has loaded.
     */
    private fun getMediaCoordinates(): Coordinates? {
        return when {
            storiesCard?.type == "image" ->
                imageInfo?.let {
                    Coordinates(it.width.toFloat(), it.height.toFloat(), AnswerType.NO_ANSWER, 0)
                }
            storiesCard?.type == "video" ->
                videoCoordinates
            else -> null
        }
    }

    private fun hideProgress() {
        binding?.progressBar?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = StoriesCardsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }
    private fun setupView() {
        loadMedia()
        binding?.volumeIcon?.setOnClickListener {
            toggleMute()
        }
        setGestureListeners()
    }

    private fun loadImage() {
        imageConsumeTime = SharePrefUtils.getLong(getContext(), "Knownuggets", "kn_image_consume")
        val url = storiesCard?.url
        val imageView = binding?.imageView

        // On success the image counts as ready and starts playing at once if the card is already
        // started; imageInfo is stored before polls are scheduled so their layout can use the
        // media size.
        ImageLoaderUtils.setProgressiveImageWithCallback(
            imageView,
            url,
            object : ImageLoaderUtils.ImageRenderListener {
                override fun onImageRenderSuccess(imageInfo: ImageInfo?) {
                    mediaReady = true
                    if (isStarted) startCardPlayback()

                    this@StoriesCardFragment.imageInfo = imageInfo
                    checkForPollsInteraction()
                }

                override fun onImageRenderFailure() {
                    Toast.makeText(context, "Image Loading Failed, Try Again", Toast.LENGTH_LONG).show()
                }
            }
        )

        // Image cards have no sound, so the mute toggle is hidden.
        binding?.volumeIcon?.visibility = View.GONE
    }

    private fun setGestureListeners() {
        // Returning true for every event keeps rootLayout receiving the rest of the gesture,
        // including ACTION_UP.
        binding?.rootLayout?.setOnTouchListener { _, event ->
            handleTouch(event)
            return@setOnTouchListener true
        }
    }
    /**
     * A press pauses the card and starts the long-press countdown. Releasing after a long press
     * simply resumes. On a short release the touch is tested against the card's hotspots: a miss
     * becomes a navigation tap, while a hit logs a cta interaction and opens the url. Other
     * actions are ignored.
     */
    private fun handleTouch(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            onPauseContent(false)
            scheduleLongPress()
            return true
        }
        if (event?.action == MotionEvent.ACTION_UP) {
            if (longPressed) {
                cancelLongPress()
                onPauseContent(true)
            } else {
                cancelLongPress()
                val (url, interactionId) = interactionHelper.findHotspotClick(
                    event,
                    storiesCard?.IA,
                    binding?.dottedPoints,
                    getMediaCoordinates(),
                    getMediaViewCoordinates()
                )

                // An empty url means no hotspot was hit; the card stays paused from ACTION_DOWN
                // and handleTapAt moves away instead of resuming.
                if (url == "") {
                    handleTapAt(event.x)
                } else {
                    storiesCard?.let { card ->
                        storyKey?.let { key ->
                            StoriesAnalyticsHelper.interactionAnalytics(requireContext(), card, key, "cta", interactionId, null)
                        }
                    }

                    interactionHelper.handleClickUrl(
                        url,
                        requireActivity(),
                        object : RedirectionHelper.RedirectionCallback {
                            // Content stays paused here; onResume skips restarting playback while
                            // the activity's backFromRedirection is set.
                            override fun onRedirectionSuccess() {
                                // do nothing
                            }

                            override fun onRedirectionFailure() {
                                onPauseContent(true)
                            }
                        }
                    )
                }
            }
            return true
        }
        return true
    }
    private fun onLongPressTimeout() {
        longPressed = true
    }

    private fun toggleMute() {
        // The mute state lives on StoriesActivity, so it is shared by every card and carries over
        // to the next video.
        StoriesActivity.muteStoryVolume = !StoriesActivity.muteStoryVolume
        updateMuteIcon()
    }

    private fun updateMuteIcon() {
        if (StoriesActivity.muteStoryVolume) {
            binding?.volumeIcon?.setImageDrawable(requireContext().getDrawable(R.drawable.kn_iv_volume_white_mute))
            videoPlayer?.setMuted(true)
        } else {
            binding?.volumeIcon?.setImageDrawable(requireContext().getDrawable(R.drawable.kn_iv_volume_white))
            videoPlayer?.setMuted(false)
        }
    }

    // A touch held for a second counts as a long press.
    private fun scheduleLongPress() {
        longPressRunnable = Runnable { onLongPressTimeout() }
        mainHandler.postDelayed(longPressRunnable!!, 1000L)
    }

    private fun cancelLongPress() {
        longPressRunnable?.let { mainHandler.removeCallbacks(it) }
        longPressed = false
    }
    /**
     * Called from onResume and from both media-ready callbacks. A video card reports the prepare
     * time returned by resumeIfPending as its duration; when that is null, the player is rebuilt
     * through loadMedia and its ready callback calls back here. An image card starts the tick loop
     * and reports CARD_DURATION.
     */
    private fun startCardPlayback() {
        isStarted = true
        startTime = System.currentTimeMillis()

        if (mediaReady) {
            hideProgress()
            if ( storiesCard?.type == "video") {
                updateMuteIcon()
                val prepareTime = videoPlayer?.resumeIfPending()
                if (prepareTime != null) {
                    callbacks?.onCardStarted(prepareTime, storiesCard?.title ?: "")
                } else {
                    loadMedia()
                }
            } else {
                startImageTimer()
                postTimerTick()
                callbacks?.onCardStarted(CARD_DURATION, storiesCard?.title ?: "")
            }
        }
    }

    /**
     * Creates a new player for the card url, with this fragment as both playback and completion
     * listener, and passes the video consumption threshold from shared preferences. Without a
     * player view or url it returns silently.
     */
    private fun prepareVideo() {
        val pv = binding?.playerView ?: return
        val url = storiesCard?.url ?: return

        videoPlayer = VideoPlayer(
            pv,
            url,
            requireContext(),
            false,
        ).apply {
            initializePlayer(this@StoriesCardFragment)
            setCompletionListener(this@StoriesCardFragment)
            setConsumptionTimeSec(SharePrefUtils.getLong(getContext(), "Knownuggets", "kn_video_consume"))
        }
    }
    private fun loadMedia() {
        if (storiesCard?.type == "image") {
            loadImage()
        } else if (storiesCard?.type == "video") {
            prepareVideo()
        }
    }
    /**
     * Polls are scheduled here only when the card has already been started.
     */
    override fun onVideoReadyToPlay(videoDuration: Long, videoHeight: Int?, videoWidth: Int?) {
        mediaReady = true
        if (videoHeight != null && videoWidth != null) {
            videoCoordinates = Coordinates(videoWidth.toFloat(), videoHeight.toFloat(), AnswerType.NO_ANSWER, 0)
        }
        if (isStarted) {
            startCardPlayback()
            checkForPollsInteraction()
        }
    }

    /**
     * The player is released and the pending image tick removed, while elapsedMillis is kept for
     * the next start.
     */
    override fun onPause() {
        super.onPause()
        isStarted = false
        videoPlayer?.release()
        cancelTimer()
    }

    override fun onDetach() {
        super.onDetach()
        videoPlayer?.release()
    }

    /**
     * The cast throws if the host is not a StoriesActivity. Clearing the flag after the check
     * means only the first resume after a redirection skips the restart.
     */
    override fun onResume() {
        super.onResume()
        if (!(activity as StoriesActivity).backFromRedirection) {
            startCardPlayback()
        }
        (activity as StoriesActivity).backFromRedirection = false
    }

    /**
     * Cancels any pending tick before replacing the runnable, so an earlier loop does not keep
     * running next to the new one; posting is left to postTimerTick.
     */
    private fun startImageTimer() {
        cancelTimer()
        timerRunnable = Runnable {
            onTimerTick()
        }
    }

    /**
     * Must be called before the fragment is shown, because the card, callbacks and key sit in
     * plain fields rather than in arguments. It returns this so the adapter can create and
     * configure the fragment in one expression.
     */
    fun setStoryFeedDataAndInterface(
        storiesCard: StoriesCard,
        storiesCardCallbacks: StoriesCardCallbacks,
        key: String?
    ): StoriesCardFragment {
        this.storiesCard = storiesCard
        this.callbacks = storiesCardCallbacks
        this.storyKey = key
        return this
    }
    /**
     * Each tick reposts itself, so removing the pending one stops the loop.
     */
    private fun cancelTimer() {
        timerRunnable?.let { timerHandler.removeCallbacks(it) }
    }
    private fun postTimerTick() {
        timerRunnable?.let { timerHandler.postDelayed(it, 1000L) }
    }

    /**
     * Example: with imageConsumeTime 3000, consumption is reported on the fourth tick
     * (elapsedMillis 4000 is the first value strictly above 3000), and the card finishes on the
     * seventh.
     */
    private fun onTimerTick() {
        Log.e("Bites-Timer", "${elapsedMillis} + " + storiesCard?.key)
        val tickAmount = 1000L

        elapsedMillis += tickAmount

        // Runs before the reset below, so the final tick compares the full duration against the
        // threshold.
        if (!consumeReported && (elapsedMillis > imageConsumeTime)) {
            consumeReported = true
            notifyConsumed()
        }

        if (elapsedMillis == CARD_DURATION) {
            // Finish The Appearing of Image.
            finishCard(true)
            resetElapsedTime()
        } else {
            postTimerTick()
        }
    }

    /**
     * Analytics needs both the card and the key, whereas onCardConsumed needs only the card and
     * passes its order.
     */
    private fun notifyConsumed() {
        storiesCard?.let { card ->
            storyKey?.let { key ->
                StoriesAnalyticsHelper.raiseCardConsumeAnalytics(
                    requireContext(),
                    card,
                    key
                )
            }
            callbacks?.onCardConsumed(card.order)
        }
    }
    /**
     * isRight is true for completion and right-half taps and false for left-half taps. The end
     * analytics measure from the latest startCardPlayback.
     */
    private fun finishCard(isRight: Boolean) {
        callbacks?.onItemClicked(isRight)
        storiesCard?.let { card ->
            storyKey?.let { key ->
                StoriesAnalyticsHelper.raiseEndAnalytics(
                    requireContext(),
                    card,
                    key,
                    startTime,
                    System.currentTimeMillis() - startTime
                )
            }
        }
    }
    /**
     * Example: a rootLayout 1080 px wide gives halfScreen 540, so a release at x 300 gives
     * finishCard(false) and one at x 800 gives finishCard(true). Without a binding, halfScreen is
     * null and the tap counts as right.
     */
    private fun handleTapAt(motionUpX: Float) {
        resetElapsedTime()
        cancelTimer()
        val halfScreen = binding?.rootLayout?.width?.div(2)

        if (halfScreen != null && motionUpX < halfScreen) {
            finishCard(false)
        } else {
            finishCard(true)
        }
    }

    private fun renderPolls(context: Context, container: RelativeLayout) {

        interactionHelper.renderPolls(
            context,
            storiesCard?.IA,
            container,
            storyKey,
            getMediaCoordinates(),
            getMediaViewCoordinates(),
            ::raisePollsAnalytics
        )
    }

    /**
     * Passed to the helper as a function reference and called with the chosen answers when a poll
     * is answered.
     */
    private fun raisePollsAnalytics(pollsResponseMap: HashMap<String, String>, actionId: String) {
        storiesCard?.let { card ->
            storyKey?.let { key ->
                StoriesAnalyticsHelper.interactionAnalytics(requireContext(), card, key, "poll", actionId, pollsResponseMap)
            }
        }
    }
    /**
     * Returns the on-screen size of the image or player view, which is 0 by 0 until layout has
     * run.
     */
    private fun getMediaViewCoordinates(): Coordinates? {
        return when {
            storiesCard?.type == "image" ->
                binding?.let {
                    Coordinates(it.imageView.width.toFloat(), it.imageView.height.toFloat(), AnswerType.NO_ANSWER, 0)
                }
            storiesCard?.type == "video" ->
                binding?.let {
                    Coordinates(it.playerView.width.toFloat(), it.playerView.height.toFloat(), AnswerType.NO_ANSWER, 0)
                }
            else -> null
        }
    }
    /**
     * onCardStarted receives the card length (CARD_DURATION or the video prepare time),
     * onCardPausedOrEnd receives true on pause and false on resume, and onCardConsumed receives
     * the card order.
     */
    interface StoriesCardCallbacks {
        fun onItemClicked(isRight: Boolean)
        fun onCardStarted(timePerCard: Long, cardTitle: String)
        fun onCardPausedOrEnd(onPaused: Boolean)
        fun onCardConsumed(consumedPosition: Long)
    }

    /**
     * isReleased true resumes and false pauses. Resuming an image reposts the existing tick
     * runnable, so it does nothing before startImageTimer has created one.
     */
    fun onPauseContent(isReleased: Boolean) {
        if (isReleased) {
            videoPlayer?.resumeIfPending()
            callbacks?.onCardPausedOrEnd( false)
            if (storiesCard?.type == "image") postTimerTick()
        } else {
            videoPlayer?.pausePlayback(false)
            callbacks?.onCardPausedOrEnd( true)
            if (storiesCard?.type == "image") cancelTimer()
        }
    }
    /**
     * Ends the card as a forward move, the same way the image timer's last tick does.
     */
    override fun onVideoCompleted() {
        finishCard(true)
    }

    /**
     * Uses the same once-only guard as the image tick, so the player's threshold event is reported
     * at most once.
     */
    override fun onVideoConsumptionTimeReached(videoDuration: Long) {
        if (!consumeReported) {
            notifyConsumed()
            consumeReported = true
        }
    }
}
