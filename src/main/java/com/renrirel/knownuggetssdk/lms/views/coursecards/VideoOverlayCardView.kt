package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.app.Activity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.activities.LMSOverlayActivity
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.UIUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.youtubePlayer.YoutubePlayerIFrameView

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Card view that plays a course video, either a progressive stream through ExoPlayer or a YouTube
 * clip through an embedded iframe view. setCardData reads the payload and picks one of the two
 * paths. For ExoPlayer it starts a polling loop every 100 ms. The loop moves the seek bar, tracks
 * the furthest second reached, opens overlay cards at their timestamps and marks the card consumed
 * near the end. It implements Player.Listener to track buffering and video shape, and
 * View.OnClickListener for every control in its layout.
 */
@UnstableApi
class VideoOverlayCardView : BaseCardView, Player.Listener, View.OnClickListener {

    private var mSimpleExoplayer: ExoPlayer? = null
    private var mVideoView: RelativeLayout? = null
    private var mLlcontrolView: LinearLayout? = null
    private var mTvCurrentDuration: TextView? = null
    private var mTvTotalDuration: TextView? = null
    private var mPlayerView: PlayerView? = null
    private var mProgressBar: ProgressBar? = null
    private var mIvPlay: ImageView? = null
    private var mIvPause: ImageView? = null
    private var mSeekbar: SeekBar? = null
    private var mFullScreenButton: ImageView? = null
    private var ytFullScreenIv: ImageView? = null
    /**
     * Not read or written anywhere in the code shown.
     */
    private var timeStrAtStart = ""
    /**
     * Last "mm:ss" text built by the polling loop; handed to the overlay activity as its current
     * time.
     */
    private var mCurrentDuration = ""
    /**
     * Whole seconds of the last polled position; -1 until the first tick while playing.
     */
    private var mCurrentDurationSec = -1L
    /**
     * Furthest second reached so far. The seek bar listener uses it to stop users dragging past
     * it; at -1 every user drag counts as too far.
     */
    private var mMaxCurrentDurationSec = -1L
    /**
     * One-shot guard so the card is consumed only once, whether by the polling loop near the end
     * or by the YouTube end callback.
     */
    private var mTrigger = true
    /**
     * Set from shared preferences in initView and cleared after the first auto-start in
     * STATE_READY, so auto-play happens at most once per player setup.
     */
    private var isAutoPlay = true
    /**
     * Toggle state for onFullScreenBtnClicked: true means the bottom content is shown and the next
     * click enters full screen.
     */
    private var isPortrait = true
    /**
     * Set in STATE_READY from the decoded frame size; true when height is at least width after
     * rotation.
     */
    private var isPortraitVideo = false
    /**
     * Toggled by taps on the thumbnail container for vertical videos to show or hide the header
     * and footer.
     */
    private var isLayoutHidden = true
    private var mSvTextContent: ScrollView? = null
    private var mOverlayCardsList: ArrayList<HashMap<String, Any>> = ArrayList()
    private var isVerticalVideo: Boolean = false
    private var mRlTimestamp: RelativeLayout? = null
    private var mRlPlayPause: RelativeLayout? = null
    /**
     * Set by hideTimeStamp and cleared by onPlayerViewClicked; decides whether a tap on the player
     * shows or hides the controls.
     */
    var isControlViewHidden: Boolean = false
    /**
     * Second last checked by getCardData, so each second's overlay lookup runs once even though
     * the loop ticks ten times a second.
     */
    var lastTimeInSec: Int = 0
    private var mLlVideoPlayerControlsLayout: LinearLayout? = null
    private var mRlVideoPlayerControlsLayout: RelativeLayout? = null
    private var isVideoAutoRotated: Boolean = false

    /**
     * Stops the end-of-video check in the polling loop from calling moveToNextCard on every tick
     * while the position stays at the last second.
     */
    private var hasAutoAdvanced = false
    private var mYoutubePlayerView: RelativeLayout? = null
    private var youtubePlayerIFrameView: YoutubePlayerIFrameView? = null
    /**
     * Not read or written anywhere in the code shown.
     */
    private var totalDuration = 0f
    private var mIvYtPlay: ImageView? = null
    private var mIvYtPause: ImageView? = null
    private var mllYtView: LinearLayout? = null
    private var tvLockedSeekText: TextView? = null
    private var mGCPkey: String = Helper.getGCPkeyInPref(context)
    private var mYtSeekbar: SeekBar? = null
    private var mTvInitDuration: TextView? = null
    private var mYtDuration: TextView? = null

    /**
     * Source URL from the payload. doOnPlayerError passes it to the fallback lookup;
     * setExoplayer's parameter shadows it, so a retry does not overwrite it.
     */
    var mediaUrl = ""
    /**
     * The handler and runnable form the polling loop: the runnable reschedules itself by sending a
     * delayed message, and the handler posts the runnable again.
     */
    private val seekBarHandler: SeekBarHandler = SeekBarHandler(this)
    private val seekBarRunnable: SeekBarRunnable = SeekBarRunnable(this)

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Shows the lock label and moves it to the thumb's left edge so it appears above where the
     * user tried to drag.
     */
    private fun ShowLockedText() {
        tvLockedSeekText?.visibility = View.VISIBLE
        val number = mSeekbar?.thumb?.bounds?.left
        number?.let { tvLockedSeekText?.x = it.toFloat() }
    }

    /**
     * Chooses the player from the card payload. The when takes the first branch that matches, so a
     * "videoOverlay" list wins over a "youtube" list. Any other payload shape leaves both players
     * unset.
     */
    private fun checkAndSetPlayer() {
        if (mCardData != null && mCardData!!.containsKey("payload")) {
            when (val payload = mCardData!!["payload"]) {
                is HashMap<*, *> -> {
                    payload as HashMap<String, Any>
                    when {
                        payload.containsKey("videoOverlay") && payload["videoOverlay"] is ArrayList<*> -> {
                            payload["videoOverlay"]?.let {
                                it as ArrayList<HashMap<String, Any>>
                                setPlayerAfterPayloadResolved(payload, it)
                            }
                        }

                        payload.containsKey("youtube") && payload["youtube"] is ArrayList<*> -> {
                            payload["youtube"]?.let {
                                it as ArrayList<HashMap<String, Any>>
                                it.forEach { ytSource ->
                                    mConsumptionMap[MediaConsumptionConstant.VIDEO] = false
                                    if (ytSource.containsKey("id") && ytSource["id"] is String) {
                                        setYoutubePlayer(ytSource["id"] as String)
                                    }
                                    // Vertical clips take the full height and start with the
                                    // header and footer hidden; the thumbnail tap handler toggles
                                    // them from there.
                                    if (ytSource["isVerticalVideo"] as? Boolean == true) {
                                        mVideoView?.apply {
                                            val params =
                                                layoutParams as ConstraintLayout.LayoutParams
                                            params.height = LayoutParams.MATCH_PARENT
                                            isLayoutHidden = true
                                            isVerticalVideo = true
                                            layoutParams = params
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps the spinner for the button that matches playWhenReady once loading stops. If
     * playWhenReady is true the pause button shows, otherwise the play button.
     */
    private fun doOnLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showProgress()
        } else {
            if (mSimpleExoplayer != null && mSimpleExoplayer!!.playWhenReady) {
                showPause()
            } else {
                showPlay()
            }
            hideProgress()
        }
    }

    /**
     * Asks MediaBaseUrlWrapper for an alternative URL for the failed source and rebuilds the
     * player with it. A null or empty result leaves the error unhandled.
     */
    private fun doOnPlayerError(error: PlaybackException) {
        MediaBaseUrlWrapper.returnMediaURlOnError(mediaUrl)?.let {
            if (it.isNotEmpty())
                setExoplayer(it)
        }
    }

    /**
     * playWhenReady is not used. STATE_BUFFERING shows the spinner; STATE_READY fixes orientation
     * and either auto-starts or syncs the play/pause icon.
     */
    private fun doOnPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> showProgress()

            Player.STATE_READY -> {
                hideProgress()

                mSimpleExoplayer?.let {
                    it.videoFormat?.let { videoFormat ->
                        var videoW = videoFormat.width
                        var videoH = videoFormat.height
                        // Frames tagged with a 90 or 270 degree rotation display with width and
                        // height swapped. For example, 1920x1080 tagged 90 counts as 1080x1920,
                        // which is portrait.
                        if (videoFormat.rotationDegrees == 90 || videoFormat.rotationDegrees == 270) {
                            videoW = mSimpleExoplayer?.videoFormat?.height!!
                            videoH = mSimpleExoplayer?.videoFormat?.width!!
                        }
                        // Only cards flagged as vertical videos force the activity orientation to
                        // match the video's shape. Other cards only record isPortraitVideo for the
                        // full-screen button.
                        if (videoW > videoH) {
                            if (isVerticalVideo) {
                                isVideoAutoRotated = true
                                setLandscape()
                            }
                            isPortraitVideo = false
                        } else {
                            isPortraitVideo = true
                            if (isVerticalVideo) setPortrait()
                        }
                    }
                }

                // onPlayButtonClicked reads duration and position with non-null assertions. It
                // runs only here, once the player is ready.
                if (isAutoPlay) {
                    onPlayButtonClicked()
                    isAutoPlay = false
                } else {
                    if (mSimpleExoplayer != null && mSimpleExoplayer!!.playWhenReady) {
                        showPause()
                    } else {
                        showPlay()
                    }
                }
            }

            else -> {
                //nothing
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        doOnLoadingChanged(isLoading)
    }

    override fun onPlayerError(error: PlaybackException) {
        doOnPlayerError(error)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        doOnPlayerStateChanged(playWhenReady, playbackState)
    }

    /**
     * Runs after a locked seek. It re-enables the bar and hides the lock label 500 ms later, so a
     * drag still in progress cannot keep pushing past the limit.
     */
    private fun enableSeekBarByInterval() {
        //Re-enable the SeekBar after 500 milliseconds
        Handler(Looper.getMainLooper()).postDelayed({
            mSeekbar?.isEnabled = true
            tvLockedSeekText?.visibility = View.GONE

        }, 500)
    }

    /**
     * Returns the overlay card whose "timeInSec" equals this second. It returns null if the second
     * matches lastTimeInSec, so each overlay opens at most once per pass through that second.
     * Entries are scanned in list order and the first match wins. An entry with no usable time,
     * read with -1 as the fallback, is skipped.
     */
    private fun getCardData(timeInSec: Long): HashMap<String, Any>? {
        Log.e("Time_video", "Time in sec - $timeInSec")
        Log.e("Time_video", "LastTime - $lastTimeInSec")
        if (lastTimeInSec == timeInSec.toInt()) return null

        lastTimeInSec = timeInSec.toInt()

        Log.e("Time_video", "RunLoop - $timeInSec")
        mOverlayCardsList.forEach {
            val position = it.getLong("timeInSec", -1)
            if (position != -1L && timeInSec == position) return it
        }
        return null
    }

    /**
     * Full-screen layout: the player container fills the parent. The text, PDF divider and
     * attachment are hidden, and the listener hides the header and footer.
     */
    private fun hideBottomContent() {
        mVideoView?.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = LayoutParams.MATCH_PARENT
            layoutParams = params
        }
        mSvTextContent?.visibility = View.GONE
        mPdfDivider?.visibility = View.GONE
        mRlPdfAttachment?.visibility = View.GONE
        mNextPrevButtonListener?.hideHeaderAndFooter()
    }

    private fun hideProgress() {
        mProgressBar?.visibility = View.GONE
    }

    /**
     * Inflates the layout into this view, with attach set to true, before wiring the child views;
     * all three constructors go through here.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.lms_view_video_overlay, this, true)
        initView(view = view)
    }

    private fun initView(view: View) {
        mPlayerView = view.findViewById(R.id.playerView)
        mVideoView = view.findViewById(R.id.rlPlayerThumbnailContainer)
        mProgressBar = view.findViewById(R.id.progressBar)
        mIvPlay = view.findViewById(R.id.ivPlay)
        mIvPause = view.findViewById(R.id.ivPause)
        mSeekbar = view.findViewById(R.id.playerSeekBar)
        mLlcontrolView = view.findViewById(R.id.controlView_)
        mTvTotalDuration = view.findViewById(R.id.tvTotalDuration)
        tvLockedSeekText = view.findViewById(R.id.tv_locked_seek_text)
        mTvCurrentDuration = view.findViewById(R.id.tvCurrentDuration)
        mFullScreenButton = view.findViewById(R.id.fullscrn_button)
        mSvTextContent = view.findViewById(R.id.svTextContent)
        mRlTimestamp = view.findViewById(R.id.rlTimeStamp)
        mLlVideoPlayerControlsLayout = view.findViewById(R.id.llPlayerControlsLayout)
        mRlVideoPlayerControlsLayout = view.findViewById(R.id.rlPlayerControlsLayout)
        mllYtView = view.findViewById(R.id.VideoView)
        youtubePlayerIFrameView = view.findViewById(R.id.youtube_player)
        mYoutubePlayerView = view.findViewById(R.id.view_yt)
        ytFullScreenIv = view.findViewById(R.id.yt_fullscreen_button)
        mIvYtPause = view.findViewById(R.id.ivYtPause)
        mIvYtPlay = view.findViewById(R.id.ivYtPlay)
        mTvInitDuration = view.findViewById(R.id.initDuration)
        mYtSeekbar = view.findViewById(R.id.yt_seekbar)
        mRlPlayPause = view.findViewById(R.id.rlPlayPause)
        // The YouTube seek bar is display-only; the iframe view sets its progress.
        mYtSeekbar?.isEnabled = false
        mYtDuration = view.findViewById(R.id.duration)

        // Only the YouTube and container listeners are set here; the ExoPlayer play, pause and
        // full-screen buttons get theirs in setViewListeners once a player exists.
        mIvYtPlay?.setOnClickListener(this)
        mIvYtPause?.setOnClickListener(this)
        mVideoView?.setOnClickListener(this)
        ytFullScreenIv?.setOnClickListener(this)
        mPlayerView?.setOnClickListener(this)

        isAutoPlay =
            SharePrefUtils.getBoolean(context, "Knownuggets", "autoplay_video", true)

        // Lets the base class bind its own shared views, such as the PDF attachment and text
        // content used by show and hide bottom content.
        initBaseView(view)
    }

    /**
     * Hands the iframe view the video id and the text and seek bar views it updates. It uses a
     * non-null assertion, so R.id.youtube_player must be in the layout. Consumption for YouTube is
     * driven only by the end callback; the time-reached callback is empty.
     */
    private fun initialiseYtIFramePlayer(videoId: String) {
        youtubePlayerIFrameView!!.apply {
            this.videoId = videoId
            currentDurationView = mTvInitDuration
            totalDurationView = mYtDuration
            seekBar = mYtSeekbar
            consumptionTimeReachedCallBack = object :
                YoutubePlayerIFrameView.ConsumptionTimeReachedCallBack {
                override fun OnVideoEnded() {
                    // When auto-next is on, or for vertical videos, the card moves on.
                    // moveToNextCard receives the autoNext flag itself.
                    if (autoNext || isVerticalVideo) {
                        mCardConsumptionListener?.moveToNextCard(autoNext)
                    }

                    if (mTrigger) {
                        checkAndConsumeCard()
                        mTrigger = false
                    }
                }

                override fun OnConsumptionTimeReached() {
                }
            }
        }
    }

    /**
     * Three states: a portrait video in the normal layout locks portrait and goes full height; a
     * landscape video switches to landscape with FILL scaling; otherwise it returns to portrait
     * with FIT scaling and restores the bottom content.
     */
    private fun onFullScreenBtnClicked() {
        if (isPortraitVideo && isPortrait) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            hideBottomContent()
            isPortrait = false
        } else if (isPortrait) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            mPlayerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            hideBottomContent()
            isPortrait = false
        } else {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            mPlayerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            showBottomContent()
            isPortrait = true
        }
    }

    private fun onPauseBtnClicked() {
        showPlay()
        mSimpleExoplayer?.playWhenReady = false
    }

    /**
     * Nulling the field after release stops the listener callbacks and the polling loop from
     * touching a released player; the loop checks for null on every tick.
     */
    private fun releaseExoplayer() {
        mSimpleExoplayer?.release()
        mSimpleExoplayer = null
    }

    /**
     * Removes the pending message and any posted runnable, which ends the polling loop.
     */
    private fun removeSeekBarHandler() {
        seekBarHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Clears the "isViewed" flag on every overlay entry; this class never reads that flag.
     */
    private fun resetCardData() {
        mOverlayCardsList.forEach {
            it["isViewed"] = false
        }
    }

    /**
     * Each map entry is a time key mapped to a card map. The key is copied into the card as "key"
     * and the card is appended. Entries whose value is not a map are dropped. Sorting uses the
     * card's own "timeInSec", not the key.
     */
    private fun resolveOverlayContent(overLayContentMap: HashMap<String, Any>) {
        overLayContentMap.forEach { (time, cardData) ->
            if (cardData is HashMap<*, *>) {
                cardData as HashMap<String, Any>
                cardData["key"] = time
                mOverlayCardsList.add(cardData)
            }
        }

        if (mOverlayCardsList.size > 0) {
            sortCard()
        }
    }

    /**
     * Rebuilds the player from scratch: removing the listener and releasing first keeps the old
     * instance from firing callbacks into this view. MediaBaseUrlWrapper.returnMediaURl turns the
     * stored URL into the one actually played.
     */
    @OptIn(UnstableApi::class)
    private fun setExoplayer(mediaUrl: String) {
        showVideoView()

        mSimpleExoplayer?.removeListener(this)
        releaseExoplayer()
        mSimpleExoplayer = ExoPlayer.Builder(context).build()
        mPlayerView?.player = mSimpleExoplayer

        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "KnowNuggetsSDK")
        )
        val mediaSource: ProgressiveMediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                MediaItem.fromUri(
                    Uri.parse(
                        MediaBaseUrlWrapper.returnMediaURl(mediaUrl)
                    )
                )
            )
        // Preparing before adding the listener means early events before this point reach no
        // listener. setViewListeners then starts the polling loop.
        mSimpleExoplayer?.prepare(mediaSource)
        mSimpleExoplayer?.addListener(this)
        setViewListeners()
    }

    private fun setLandscape() {
        mNextPrevButtonListener?.hideHeaderAndFooter()
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Sets up every entry in the list in turn. Each entry with a URL rebuilds the player, so the
     * last such entry is the one that plays, while overlay cards from all entries pile up in
     * mOverlayCardsList.
     */
    private fun setPlayerAfterPayloadResolved(
        payload: HashMap<String, Any>,
        videoList: ArrayList<HashMap<String, Any>>
    ) {
        // Reset so getCardData's once-per-second check starts fresh for this card.
        lastTimeInSec = 0

        videoList.forEach { media ->
            mConsumptionMap[MediaConsumptionConstant.VIDEO_OVERLAY] = false

            if (media.containsKey("url") && media["url"] is String) {
                mediaUrl = media["url"] as String
                setExoplayer(mediaUrl)
            }

            media.getHashMap("overlayContent")?.let {
                if (it.isNotEmpty()) {
                    resolveOverlayContent(it)
                }
            }

            if (media["isVerticalVideo"] as? Boolean == true) {
                mVideoView?.apply {
                    val params = layoutParams
                    params.height = LayoutParams.MATCH_PARENT
                    isVerticalVideo = true
                    layoutParams = params
                }
            }
        }
    }

    /**
     * Not called anywhere in the code shown; onPlayButtonClicked formats the total itself.
     */
    private fun setPlayerControlsData(mediaLength: Double) {
        mTvTotalDuration?.text = TimeAgo.getDuration(mediaLength)
    }

    private fun setPortrait() {
        mNextPrevButtonListener?.hideHeaderAndFooter()
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Order matters: the YouTube container is shown and the duration text reset before the iframe
     * view gets its callbacks.
     */
    private fun setYoutubePlayer(youtubeUrl: String) {
        showYoutubeView()
        setYtSeekbar()
        initialiseYtIFramePlayer(youtubeUrl)
        setSeekbarListener()
    }

    private fun setSeekbarListener() {
    }

    private fun setYtSeekbar() {
        mYtDuration?.text = "00:00"
    }

    /**
     * Reverses hideBottomContent: the player goes back to 260 dp tall, the text and attachment
     * show again and the PDF layout is refreshed. The divider is left as hideBottomContent set it.
     */
    private fun showBottomContent() {
        mVideoView?.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = UIUtils.dp2px(resources, 260.0F).toInt()
            layoutParams = params
        }
        mSvTextContent?.visibility = View.VISIBLE
        mRlPdfAttachment?.visibility = View.VISIBLE
        setPdfLayout()
        mNextPrevButtonListener?.showHeaderAndFooter()
    }

    private fun showPause() {
        mIvPlay?.visibility = View.INVISIBLE
        mIvPause?.visibility = View.VISIBLE
    }

    private fun showPlay() {
        mIvPlay?.visibility = View.VISIBLE
        mIvPause?.visibility = View.INVISIBLE
    }

    private fun showProgress() {
        mProgressBar?.visibility = View.VISIBLE
    }

    private fun showYtPauseButton() {
        mIvYtPlay?.visibility = View.GONE
        mIvYtPause?.visibility = View.VISIBLE
    }

    private fun showYtPlayButton() {
        mIvYtPlay?.visibility = View.VISIBLE
        mIvYtPause?.visibility = View.GONE
    }

    /**
     * Sorts descending then reverses, giving ascending order by "timeInSec". Values that are not
     * Long count as 0, so they end up first. The reverse runs even for one item, which has no
     * effect.
     */
    private fun sortCard() {
        if (mOverlayCardsList.size > 1) {
            mOverlayCardsList.sortByDescending { it["timeInSec"] as? Long ?: 0L }
        }
        mOverlayCardsList.reverse()
    }

    /**
     * Passes the card, current time and total time through VideoOverlayHolder rather than the
     * intent, and marks the intent consumed if the card has "consumedAt". Playback was already
     * paused by the caller. The result comes back to the host activity under request code 230.
     */
    private fun starOverlayActivity(cardData: HashMap<String, Any>) {
        val intent = Intent(context, LMSOverlayActivity::class.java)
        intent.putExtra("isOverlay", true)
        VideoOverlayCardView.VideoOverlayHolder.overlayCardData = cardData
        VideoOverlayCardView.VideoOverlayHolder.currentTime = mCurrentDuration
        VideoOverlayCardView.VideoOverlayHolder.totalTime = mTvTotalDuration?.text.toString()

        if (mCardData != null && mCardData!!.containsKey("consumedAt")) {
            intent.putExtra("consumed", true)
        }

        showPlay()
        (context as Activity).startActivityForResult(intent, 230)
    }

    /**
     * The base class handles the click first. Full screen is refused with a toast while ExoPlayer
     * is still loading; the YouTube full-screen button skips that check.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val clickId: Int? = v?.id
        if (clickId != null) {
            when (clickId) {
                R.id.ivPlay -> onPlayButtonClicked()

                R.id.ivPause -> onPauseBtnClicked()

                R.id.fullscrn_button -> {
                    if (mSimpleExoplayer != null && mSimpleExoplayer!!.isLoading) {
                        showToast(
                            context.getString(
                                R.string.loading_text
                            )
                        )
                    } else {
                        onFullScreenBtnClicked()
                    }
                }

                R.id.yt_fullscreen_button -> onFullScreenBtnClicked()

                R.id.playerView,
                R.id.rlPlayerThumbnailContainer -> {
                    // Only taps on the container of a vertical video toggle the header and footer.
                    // Both views also toggle the control overlay.
                    if (clickId == R.id.rlPlayerThumbnailContainer && isVerticalVideo) {
                        if (isLayoutHidden) {
                            isLayoutHidden = false
                            mNextPrevButtonListener?.showHeaderAndFooter()

                        } else {
                            isLayoutHidden = true
                            mNextPrevButtonListener?.hideHeaderAndFooter()

                        }
                    }
                    onPlayerViewClicked()
                }
            }
        }
    }

    /**
     * Hides the spinner, play/pause area and time row together; it is called 2 seconds after play
     * starts or after a tap reveals them.
     */
    fun hideTimeStamp() {
        isControlViewHidden = true
        mProgressBar?.visibility = View.GONE
        mRlPlayPause?.visibility = View.GONE
        mRlTimestamp?.visibility = View.GONE
    }

    /**
     * Stops the polling loop before stopping and releasing the player, so no tick runs against a
     * released instance.
     */
    fun onDestroy() {
        removeSeekBarHandler()
        mSimpleExoplayer?.apply {
            stop()
            removeListener(this@VideoOverlayCardView)
            release()
            mSimpleExoplayer = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        onDestroy()
        releaseExoplayer()
        resetCardData()
    }

    /**
     * Pauses both players' icons and ExoPlayer before the base class runs. Any exception from the
     * player is ignored so the base pause always runs.
     */
    override fun onPauseBase() {
        showPlay()
        showYtPlayButton()

        try {
            mSimpleExoplayer?.let {
                it.playWhenReady = false
            }
        } catch (_: Exception){}

        super.onPauseBase()
    }

    /**
     * Requires a prepared player: duration and position use non-null assertions. The total is
     * shown as minutes and seconds only; for example 185,000 ms is 185 s, giving 3 minutes and 5
     * seconds, or "03:05". Hours are not shown.
     */
    fun onPlayButtonClicked(isFromOverlay: Boolean = false) {
        val totalDur = mSimpleExoplayer!!.duration / 1000 % 3600 / 60
        val totalSecond = mSimpleExoplayer!!.duration / 1000
        val endSec = mSimpleExoplayer!!.duration / 1000 % 60

        hideProgress()
        Handler(Looper.getMainLooper()).postDelayed({ hideTimeStamp() }, 2000)
        mTvTotalDuration?.text = String.format("%02d:%02d", totalDur, endSec)
        // The seek bar works in milliseconds, matching the position written by the polling loop
        // and the seekTo calls in the bar listener.
        mSeekbar?.max = mSimpleExoplayer?.duration!!.toInt()
        showPause()

        // Playback has reached the end
        if (mSimpleExoplayer?.currentPosition!! / 100 == mSimpleExoplayer!!.duration / 100) {
            // Positions are compared in tenths of a second: 59,950 and 59,980 ms both give 599. At
            // the end, play from an overlay either advances the card or stays paused, while a
            // normal play restarts from 0.
            if (isFromOverlay) {
                if (autoNext)
                    mCardConsumptionListener?.moveToNextCard(autoNext)
                else
                    onPauseBtnClicked()
            } else
                mSimpleExoplayer?.seekTo(0)
        }
        mSimpleExoplayer?.playWhenReady = true
    }

    /**
     * Tapping shows the controls and schedules them to hide after 2 seconds; tapping while they
     * show hides them at once.
     */
    fun onPlayerViewClicked() {
        if (isControlViewHidden) {
            isControlViewHidden = false
            mRlPlayPause?.visibility = View.VISIBLE
            mRlTimestamp?.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({ hideTimeStamp() }, 2000)
        } else {
            hideTimeStamp()
        }
    }

    /**
     * The base class stores the card first, since checkAndSetPlayer reads mCardData. The time
     * callback then starts at 0.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        checkAndSetPlayer()
        mVideAudioCallback?.onCurrentTime(0L)
    }

    /**
     * Replaces the container's layout params with RelativeLayout params filling the parent; not
     * called anywhere in the code shown.
     */
    fun setLandscapteLayout() {
        mVideoView?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Called by setExoplayer for each new player. Besides the button listeners, it posts the first
     * poll after 100 ms.
     */
    fun setViewListeners() {
        mIvPlay?.setOnClickListener(this)
        mIvPause?.setOnClickListener(this)
        mFullScreenButton?.setOnClickListener(this)
        seekBarHandler.postDelayed(seekBarRunnable, 100)
        mSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {

                Log.d("seekbarProgress", "p: $progress Mcds: $mMaxCurrentDurationSec")
                // Seeking beyond the furthest watched position is locked
                if (progress.toLong() > mMaxCurrentDurationSec * 1000 && fromUser) {
                    showToast(context.getString(R.string.lms_locked))
                    mSeekbar?.progress = mMaxCurrentDurationSec.toInt() * 1000
                    mSeekbar?.isEnabled = false
                    ShowLockedText()
                    enableSeekBarByInterval()
                    mSimpleExoplayer?.seekTo(mCurrentDurationSec * 1000)
                    return
                }

                // Only user drags seek; progress set by the polling loop arrives with fromUser
                // false and is ignored.
                if (fromUser) {
                    mSimpleExoplayer?.seekTo(progress.toLong())
                    mSeekbar?.progress = progress
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}
            override fun onStopTrackingTouch(seek: SeekBar) {}
        })
    }

    /**
     * Shows the ExoPlayer view and its controls and hides the YouTube container; showYoutubeView
     * does the reverse.
     */
    fun showVideoView() {
        mPlayerView?.visibility = View.VISIBLE
        mRlVideoPlayerControlsLayout?.visibility = View.VISIBLE
        mllYtView?.visibility = View.GONE
    }

    fun showYoutubeView() {
        mllYtView?.visibility = View.VISIBLE
        youtubePlayerIFrameView?.visibility = View.VISIBLE
        mPlayerView?.visibility = View.GONE
        mLlVideoPlayerControlsLayout?.visibility = View.GONE
    }

    // Updates the playback time and seek bar, and opens overlays, every 100 ms
    private class SeekBarRunnable(view: VideoOverlayCardView) : Runnable {

        /**
         * Weak reference so a pending poll does not keep a detached view alive; if the view is
         * gone the loop stops, because nothing reschedules it.
         */
        private val weakVideoOverlayCardView = WeakReference(view)

        override fun run() {
            val activity = weakVideoOverlayCardView.get() ?: return

            try {
                // Nothing is updated while paused, but the finally block still schedules the next
                // tick, so the loop keeps running until removeSeekBarHandler.
                if (activity.mSimpleExoplayer != null && activity.mSeekbar != null) {
                    if (activity.mSimpleExoplayer!!.playWhenReady) {
                        // For example, 125,300 ms is 125 s, giving 2 minutes and 5 seconds, so the
                        // text is "02:05".
                        val startDuration =
                            activity.mSimpleExoplayer!!.currentPosition / 1000 % 3600 / 60
                        val currentDurationSec =
                            activity.mSimpleExoplayer!!.currentPosition / 1000 % 60
                        val currentDurationSecTotal = activity.mSimpleExoplayer!!.currentPosition / 1000

                        activity.mVideAudioCallback?.onCurrentTime(currentDurationSecTotal)
                        val overlayCardData = activity.getCardData(currentDurationSecTotal)

                        val encrypted = String.format(Locale.getDefault(),"%02d:%02d", startDuration, currentDurationSec)
                        activity.mCurrentDuration = encrypted
                        activity.mCurrentDurationSec = currentDurationSecTotal
                        if (activity.mCurrentDurationSec > activity.mMaxCurrentDurationSec) {
                            activity.mMaxCurrentDurationSec = activity.mCurrentDurationSec
                        }

                        // An overlay due this second pauses playback and opens the overlay
                        // activity; playback resumes only through later play calls.
                        if (overlayCardData != null) {
                            activity.onPauseBtnClicked()
                            activity.showPlay()
                            activity.starOverlayActivity(overlayCardData)
                        }
                        if (currentDurationSecTotal > 0) {
                            Log.d("seekbar", "sec $currentDurationSecTotal")
                            if (activity.mTrigger) {
                                val totalDuration =
                                    activity.mSimpleExoplayer!!.duration.toInt() / 1000
                                Log.d("seekbar", "td $totalDuration")
                                // Consumption fires at exactly two seconds before the end. For
                                // example, a 60,000 ms video fires on the tick at second 58. If no
                                // tick lands on that second while mTrigger is set, this path does
                                // not consume the card.
                                if (currentDurationSecTotal == totalDuration.toLong() - 2) {
                                    activity.mConsumptionMap[BaseCardView.MediaConsumptionConstant.VIDEO_OVERLAY] =
                                        true
                                    activity.checkAndConsumeCard()
                                    activity.mTrigger = false
                                }
                            }
                            activity.mTvCurrentDuration?.text = encrypted
                        } else {
                            activity.mTvCurrentDuration?.text = "00:00"
                        }

                        // The polled position drives the bar; the listener ignores this change
                        // because fromUser is false.
                        activity.mSeekbar?.progress =
                            activity.mSimpleExoplayer!!.currentPosition.toInt()
                        (activity.mSimpleExoplayer!!.currentPosition.toInt() / 100).toLong().let {
                            // Same tenth-of-a-second end check as onPlayButtonClicked. At the end
                            // it stops playback, so later ticks skip all updates.
                            if (it == activity.mSimpleExoplayer!!.duration / 100) {
                                activity.showPlay()
                                activity.mSimpleExoplayer?.playWhenReady = false
                            }
                        }

                        // Auto-advance runs once per arrival at the last whole second; leaving
                        // that second, or an overlay due this tick, clears hasAutoAdvanced so it
                        // can fire again.
                        if (currentDurationSecTotal == activity.mSimpleExoplayer!!.duration / 1000 && overlayCardData == null) {
                            if ((activity.isVerticalVideo || activity.autoNext) && !activity.hasAutoAdvanced) {
                                activity.hasAutoAdvanced = true
                                activity.mCardConsumptionListener?.moveToNextCard(activity.autoNext)
                            }
                        } else {
                            activity.hasAutoAdvanced = false
                        }
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } finally {
                activity.seekBarHandler.sendEmptyMessageDelayed(1, 100)
            }
        }
    }

    /**
     * Bound to the main looper, so every tick and every view update runs on the UI thread. Each
     * message just posts the runnable again.
     */
    private class SeekBarHandler(activity: VideoOverlayCardView) : Handler(Looper.getMainLooper()) {

        private val weakActivity = WeakReference<VideoOverlayCardView>(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = weakActivity.get() ?: return

            post(activity.seekBarRunnable)
        }
    }

    // Hands overlay data to the overlay activity; each value is cleared once read
    enum class VideoOverlayHolder {
        /**
         * The only constant; its fields hold the data shared between this view and the overlay
         * activity.
         */
        INSTANCE;

        private var mOverlayCardData: HashMap<String, Any>? = null
        private var mOverlayCurrentTime: String? = null
        private var mOverlayTotalTime: String? = null

        companion object {
            var currentTime: String?
                get() = INSTANCE.mOverlayCurrentTime.also { INSTANCE.mOverlayCurrentTime = null }
                set(value) {
                    INSTANCE.mOverlayCurrentTime = value
                }

            var overlayCardData: HashMap<String, Any>?
                get() = INSTANCE.mOverlayCardData.also { INSTANCE.mOverlayCardData = null }
                set(value) {
                    INSTANCE.mOverlayCardData = value
                }

            var totalTime: String?
                get() = INSTANCE.mOverlayTotalTime.also { INSTANCE.mOverlayTotalTime = null }
                set(value) {
                    INSTANCE.mOverlayTotalTime = value
                }
        }
    }
}
