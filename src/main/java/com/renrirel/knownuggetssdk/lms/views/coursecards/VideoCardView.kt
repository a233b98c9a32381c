/*
 * Shows a lesson card that plays either a direct video URL through a Media3 ExoPlayer or a YouTube
 * video through an embedded iframe view, picked from the keys of the card's payload. setCardData
 * loads the org-level consumption percentage, then checkAndSetPlayer reads the "video", "videos"
 * or "youtube" list and builds the matching player. While ExoPlayer is active, a handler and
 * runnable pair ticks every 100 ms. Each tick updates the seekbar and time labels, records the
 * highest second watched, marks the card consumed at a threshold, and can move to the next card at
 * the end. While the card is unconsumed, seeking past the highest watched second is blocked, and
 * pausing saves that second so a later load can resume from it.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.app.Activity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import androidx.media3.ui.PlayerView

import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.fbUtils.CardFbHelper
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.UIUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.youtubePlayer.YoutubePlayerIFrameView

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Listens to its own ExoPlayer and to its own clicks; player callbacks are forwarded to the
 * private doOn helpers so the overrides stay thin.
 */
@OptIn(UnstableApi::class)
class VideoCardView : BaseCardView, Player.Listener, View.OnClickListener {

    /**
     * Rebuilt on every setExoplayer call and set to null when released; it stays null for YouTube
     * cards, so most uses go through safe calls.
     */
    private var mSimpleExoplayer: ExoPlayer? = null
    private var mPlayerView: PlayerView? = null
    private var mVideoView: RelativeLayout? = null
    private var mProgressBar: ProgressBar? = null
    private var rlPlayerControlsLayout: RelativeLayout? = null
    private var mIvPlay: ImageView? = null
    private var mIvPause: ImageView? = null
    private var rlPlayPause: RelativeLayout? = null
    /**
     * Last URL handed to setExoplayer. It is kept both for the error retry and as the source of
     * the file name used when saving pause progress; it stays "" for YouTube cards.
     */
    private var mMediaUrl: String? = ""
    private var mSeekbar: SeekBar? = null
    private var mTvTotalDuration: TextView? = null
    private var mTvCurrentDuration: TextView? = null
    private var mFullScreenButton: ImageView? = null
    private var timeStrAtStart: String = ""
    /**
     * Overwritten from shared preferences in initView. It is cleared after the first automatic
     * start in STATE_READY, so later ready states only sync the play and pause icons.
     */
    private var isAutoPlay = true
    /**
     * Set from the payload's "isVerticalVideo" flag. It makes the container fill the height and
     * lets the orientation follow the decoded frame size. It also keeps the bottom content hidden
     * when leaving full screen and allows auto-advance at the end.
     */
    private var isVerticalVideo = false
    private var isVideoAutoRotated = false
    /**
     * Guards the orientation choice so it runs only on the first ready state that has a video
     * format.
     */
    private var isOrientationSet = false
    /**
     * Tracks the full-screen button's toggle, not the real device orientation; setLandscape and
     * setPortrait do not change it.
     */
    private var isPortrait = true
    private var isPlayPauseHidden = false
    private var mGCPkey: String
    private var mSvTextContent: ScrollView? = null
    private var mLlVideoPlayerControlsLayout: LinearLayout? = null
    /**
     * Used only for vertical videos: each tap on the video container flips it and shows or hides
     * the header and footer to match.
     */
    private var isLayoutHidden = true
    /**
     * Current position in whole seconds, -1 before the first tick; before playback it can hold the
     * saved resume second taken from the card data.
     */
    private var mCurrentDurationSec = -1L
    /**
     * Highest whole second reached, seeded from saved progress. It acts as the seek limit for
     * unconsumed cards and is the value saved on pause. Example: after watching to 45 s, dragging
     * to 60 s snaps back to 45,000 ms.
     */
    private var mMaxCurrentDurationSec = -1L

    /**
     * Percentage from shared preferences; used for the threshold only when the video entry has no
     * consumeTime.
     */
    private var orgConsumePercentage = 0L
    /**
     * Seconds from the most recently read payload entry's "consumeTime"; 0 means the entry did not
     * set one.
     */
    private var consumeTime = 0

    /**
     * Handler and runnable each hold only a weak reference to this view, so a pending tick does
     * not keep a removed card alive. The runnable reschedules itself through a handler message.
     */
    private val seekBarHandler: SeekBarHandler = SeekBarHandler(this)
    private val seekBarRunnable: SeekBarRunnable = SeekBarRunnable(this)
    private var task: Runnable? = null
    private var mTimer: Timer? = null

    private var isYoutube: Boolean = false
    private var mllYtView: LinearLayout? = null
    private var mYoutubePlayerView: RelativeLayout? = null
    private var ytFullScreenIv: ImageView? = null
    private var youtubePlayerIFrameView: YoutubePlayerIFrameView? = null
    private var mIvYtPlay: ImageView? = null
    private var mIvYtPause: ImageView? = null
    private var mTvInitDuration: TextView? = null
    private var mYtSeekbar: SeekBar? = null
    private var mYtDuration: TextView? = null
    private var flPlayer: RelativeLayout? = null
    private var tvLockedSeekText: TextView? = null

    private var gcpKey: String? = null

    /**
     * Set when the saved progress belongs to the same file and is above 0; the first play consumes
     * it to seek once.
     */
    private var isVideoResumed = false

    /**
     * Stops moveToNextCard from firing on every 100 ms tick while the position sits on the last
     * second; it resets once the position moves away.
     */
    private var hasAutoAdvanced = false

    /**
     * One-shot guard: true until the card has been marked consumed by either the ExoPlayer tick or
     * the YouTube callbacks.
     */
    private var mTrigger = true

    /**
     * Property initialisers and init blocks run before any secondary constructor body, so this
     * runs before the layout is inflated.
     */
    init {
        mGCPkey = Helper.getGCPkeyInPref(context)
    }

    constructor(context: Context?) : super(context) {

        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Places the locked message at the right edge of the seekbar thumb drawable's bounds so it
     * appears beside the thumb.
     */
    private fun ShowLockedText() {
        tvLockedSeekText?.visibility = VISIBLE
        val mThumb = mSeekbar?.thumb
        mThumb?.bounds?.let {
            tvLockedSeekText?.x = it.right.toFloat()
        }
    }

    /*give priority to consume time*/
    private fun calculateConsumptionTime(videoTotalDuration: Int): Int {

        // Priority order: explicit seconds, then a percentage of the duration, then 30 s. Example:
        // consumeTime 0, percentage 40, duration 200 s gives 40 × 200 / 100 = 80 s.
        if (consumeTime != 0) {
            return consumeTime
        } else if (orgConsumePercentage > 0 && videoTotalDuration > 0)
            return ((orgConsumePercentage * videoTotalDuration) / 100).toInt()

        else
            return 30

    }

    /**
     * Key order decides the player: "video" wins over "videos", which wins over "youtube". A
     * missing card, a non-map payload or none of these keys leaves no player set up.
     */
    private fun checkAndSetPlayer() {

        val cardData = mCardData ?: return

        if (cardData.containsKey("payload")) {
            val payload = cardData["payload"]
            if (payload is HashMap<*, *>) {

                // Unchecked cast: the payload's keys and values are assumed to be String and Any
                // without checking the entries.
                val payloadMap = payload as HashMap<String, Any>

                if (payloadMap.containsKey("video") && payloadMap["video"] is ArrayList<*>) {
                    val videoList: ArrayList<HashMap<String, Any>> =
                        payloadMap["video"] as ArrayList<HashMap<String, Any>>
                    // Every entry in the list is processed in order, and each entry with a URL
                    // rebuilds the player, so the last URL in the list is the one that plays.
                    setPlayerAfterPayloadResolved(payloadMap, videoList)
                } else if (payloadMap.containsKey("videos") && payloadMap["videos"] is ArrayList<*>) {
                    val videoList: ArrayList<HashMap<String, Any>> =
                        payloadMap["videos"] as ArrayList<HashMap<String, Any>>
                    setPlayerAfterPayloadResolved(payloadMap, videoList)
                } else if (payloadMap.containsKey("youtube") && payloadMap["youtube"] is ArrayList<*>) {
                    // Each entry resets the video consumption flag to false and replaces
                    // consumeTime before its player is set up.
                    for (videoList in payloadMap["youtube"] as ArrayList<HashMap<String, Any>>) {
                        mConsumptionMap[MediaConsumptionConstant.VIDEO] = false
                        consumeTime = videoList.getLong("consumeTime", 0L).toInt()
                        val isVertical = videoList["isVerticalVideo"] as? Boolean
                        if (isVertical == true) {
                            mVideoView?.let {
                                // This cast needs the container's parent to be a ConstraintLayout;
                                // any other parent would throw ClassCastException here.
                                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                                isLayoutHidden = true
                                isVerticalVideo = true
                                it.layoutParams = layoutParams
                            }

                        }
                        if (videoList.containsKey("id")
                            &&
                            videoList["id"] is String
                        ) {
                            setYoutubePlayer(videoList["id"] as String)
                        }
                    }
                }

            }
        }
    }

    /**
     * After loading, the icon follows playWhenReady. With no player it falls back to the play
     * icon; a null player counts as not playing.
     */
    private fun doOnLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showProgress()
        } else {
            if (mSimpleExoplayer != null) {
                if (mSimpleExoplayer?.playWhenReady != false) {//if playwhenready is true
                    showPause()
                } else {
                    showPlay()
                }
            } else {
                showPlay()
            }
            hideProgress()
        }
    }

    /**
     * Retries once with an alternate URL from MediaBaseUrlWrapper. setExoplayer rebuilds the
     * player and stores the new URL, so a later error derives its next URL from that one. A null
     * or empty result leaves the failed player as it is.
     */
    private fun doOnPlayerError(error: PlaybackException) {
        mMediaUrl?.let {
            val updatedMediaUrl = MediaBaseUrlWrapper.returnMediaURlOnError(it)
            if (!updatedMediaUrl.isNullOrEmpty()) {
                setExoplayer(updatedMediaUrl)
            }
        }
    }

    private fun doOnPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                hideProgress()
                mSimpleExoplayer?.let {
                    if (it.videoFormat != null) {
                        var videoWidth = it.videoFormat?.width ?: 0
                        var videoHeight = it.videoFormat?.height ?: 0
                        // Width and height describe the stored frame, so rotation metadata has to
                        // be applied before comparing them.
                        val rotation = it.videoFormat?.rotationDegrees ?: 0

                        // Example: a 1920×1080 frame with 90° rotation is treated as 1080×1920 and
                        // so counts as portrait.
                        if (rotation == 90 || rotation == 270) {
                            videoWidth = it.videoFormat?.height ?: 0
                            videoHeight = it.videoFormat?.width ?: 0
                        }

                        if (isVerticalVideo) {
                            if (!isOrientationSet) {
                                isOrientationSet = true
                                // A video flagged vertical whose frames are actually wider than
                                // tall is switched to landscape and remembered as auto-rotated.
                                if (videoWidth > videoHeight) {
                                    isVideoAutoRotated = true
                                    setLandscape()
                                } else {
                                    setPortrait()
                                }
                            }
                        }
                    }
                }
                // Only the first ready state may auto-start; seeks and rebuffering that return to
                // ready must not restart a paused video.
                if (isAutoPlay) {
                    onPlayButtonClicked()
                    isAutoPlay = false
                } else {
                    if (mSimpleExoplayer?.playWhenReady == true) {
                        showPause()
                    } else {
                        showPlay()
                    }
                }
            }
            Player.STATE_BUFFERING -> {
                showProgress()
            }
        }
    }

    /**
     * Runs on the main looper after 500 ms, so the seekbar stays disabled briefly after a blocked
     * seek and cannot be dragged ahead again at once.
     */
    private fun enableSeekBarByInterval() {
        val timerHandler = Handler(Looper.getMainLooper())
        timerHandler.postDelayed({
            mSeekbar?.isEnabled = true
            tvLockedSeekText?.visibility = GONE
        }, 500)
    }

    /**
     * Expands the video container to the full height and hides the text, PDF attachment and
     * header/footer; it is the reverse of showBottomContent.
     */
    private fun hideBottomContent() {
        mVideoView?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.layoutParams = layoutParams
        }
        mSvTextContent?.visibility = GONE
        mPdfDivider?.visibility = GONE
        mRlPdfAttachment?.visibility = GONE
        mNextPrevButtonListener?.hideHeaderAndFooter()

    }

    private fun hideProgress() {
        rlPlayerControlsLayout?.visibility = GONE
        mProgressBar?.visibility = GONE
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this card;
     * initView then looks them up from the returned root.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val rootView =
            LayoutInflater.from(getContext()).inflate(R.layout.lms_video_card_view, this, true)

        initView(rootView)
    }

    private fun initView(rootView: View) {

        mPlayerView = rootView.findViewById(R.id.playerView)
        mVideoView = rootView.findViewById(R.id.rlPlayerThumbnailContainer)
        mProgressBar = rootView.findViewById(R.id.progressBar)
        rlPlayerControlsLayout = rootView.findViewById(R.id.rlPlayerControlsLayout)
        rlPlayPause = rootView.findViewById(R.id.rlPlayPause)
        mIvPlay = rootView.findViewById(R.id.ivPlay) as ImageView
        mIvPause = rootView.findViewById(R.id.ivPause) as ImageView
        mSeekbar = rootView.findViewById(R.id.playerSeekBar)
        flPlayer = rootView.findViewById(R.id.flPlayer)
        tvLockedSeekText = rootView.findViewById(R.id.tv_locked_seek_text)
        mTvTotalDuration = rootView.findViewById(R.id.tvTotalDuration)
        mTvCurrentDuration = rootView.findViewById(R.id.tvCurrentDuration)
        mFullScreenButton = rootView.findViewById(R.id.fullscrn_button) as ImageView
        mSvTextContent = rootView.findViewById(R.id.svTextContent)
        mLlVideoPlayerControlsLayout = rootView.findViewById(R.id.llPlayerControlsLayout)
        mllYtView = rootView.findViewById(R.id.VideoView)
        mYoutubePlayerView = rootView.findViewById(R.id.view_yt)
        ytFullScreenIv = rootView.findViewById(R.id.yt_fullscreen_button) as ImageView
        youtubePlayerIFrameView = rootView.findViewById(R.id.youtube_player)
        mIvYtPause = rootView.findViewById(R.id.ivYtPause) as ImageView
        mIvYtPlay = rootView.findViewById(R.id.ivYtPlay) as ImageView
        mTvInitDuration = rootView.findViewById(R.id.initDuration)
        mYtSeekbar = rootView.findViewById(R.id.yt_seekbar)
        // The YouTube seekbar starts disabled; it is handed to the iframe view, which controls it
        // from then on.
        mYtSeekbar?.isEnabled = false
        mYtDuration = rootView.findViewById(R.id.duration)

        mIvYtPlay?.setOnClickListener(this)
        mIvYtPause?.setOnClickListener(this)
        mVideoView?.setOnClickListener(this)
        ytFullScreenIv?.setOnClickListener(this)

        // Autoplay defaults to true when the preference was never written.
        isAutoPlay = (SharePrefUtils.getBoolean(
            context,
            "Knownuggets",
            "autoplay_video",
            true
        ))

        // Hands the same inflated root to the base card class after this class's own views are
        // bound.
        initBaseView(rootView)

        // With no connection a non-cancellable alert opens, and its button finishes the hosting
        // Activity.
        if (!NetworkUtils.isConnected(context)) {
            showInternetAlert()
        }
    }

    private fun setSeekbarListener() {}

    /**
     * The iframe view drives its own time labels and seekbar from these views. consumeTime and
     * orgConsumePercentage must already be set, which checkAndSetPlayer and setCardData ensure by
     * reading them before calling setYoutubePlayer.
     */
    private fun initialiseYtIFramePlayer(youtubeKey: String) {
        youtubePlayerIFrameView!!.apply {
            this.videoId = youtubeKey
            this.currentDurationView = mTvInitDuration
            this.totalDurationView = mYtDuration
            this.seekBar = mYtSeekbar
            this.consumptionTimeInSec = consumeTime
            this.consumptionTimeInPercentage = orgConsumePercentage
            this.consumptionTimeReachedCallBack = object :
                YoutubePlayerIFrameView.ConsumptionTimeReachedCallBack {
                override fun OnConsumptionTimeReached() {
                    // Shares mTrigger with the ExoPlayer path, so the card is marked consumed at
                    // most once, whichever event comes first.
                    if (mTrigger) {
                        mConsumptionMap[MediaConsumptionConstant.VIDEO] = true
                        checkAndConsumeCard()
                        mTrigger = false
                    }
                }

                override fun OnVideoEnded() {
                    if (mTrigger) {
                        mConsumptionMap[MediaConsumptionConstant.VIDEO] = true
                        checkAndConsumeCard()
                        mTrigger = false
                    }

                    // The end of a YouTube video advances on autoNext or for any vertical video;
                    // the autoNext value is passed on to the listener.
                    if (this@VideoCardView.autoNext || isVerticalVideo) {
                        mCardConsumptionListener?.moveToNextCard(this@VideoCardView.autoNext)
                    }
                }

            }
        }
    }

    /**
     * Toggles between landscape and portrait through the hosting Activity, so the context must be
     * an Activity. Going back to portrait restores the bottom content only for non-vertical
     * videos.
     */
    private fun onFullScreenBtnClicked() {

        if (isPortrait) {

            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            hideBottomContent()
            isPortrait = false
        } else {
            if (isVerticalVideo) {
                (context as Activity).requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                hideBottomContent()
                isPortrait = true
            } else {
                (context as Activity).requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                showBottomContent()
                isPortrait = true
            }
        }
        // For YouTube the bottom content is restored on return to portrait even for vertical
        // videos.
        if (isYoutube && isPortrait)
            showBottomContent()
    }

    private fun onPauseBtnClicked() {
        showPlay()
        mSimpleExoplayer?.playWhenReady = false
    }

    /**
     * Requires a built player, since it dereferences mSimpleExoplayer with !!. Example: duration
     * 125,000 ms gives 125 s, so 02:05 is shown; any hour part is dropped by the modulo 3600.
     */
    private fun onPlayButtonClicked() {

        val min = mSimpleExoplayer!!.duration / 1000 % 3600 / 60
        val totalDuration = mSimpleExoplayer!!.duration / 1000 % 60
        val seconds = totalDuration % 60

        showProgress()
        val mTimerTxt = String.format("%02d:%02d", min, seconds)

        // The seekbar range is in milliseconds, which matches how the tick and the seek listener
        // set its progress.
        mSeekbar?.max = mSimpleExoplayer!!.duration.toInt()
        mTvTotalDuration?.text = mTimerTxt

        showPause()

        // Compares tenths of a second. Example: position 59,950 and duration 59,980 both give 599,
        // so the video counts as finished and restarts from 0.
        val hasProgressed = (mSimpleExoplayer!!.currentPosition / 100)
        val isVideoFinished = hasProgressed == (mSimpleExoplayer!!.duration / 100)
        if (isVideoFinished) {
            mSimpleExoplayer?.seekTo(0)
        }

        //check resume time
        if (isVideoResumed && mCurrentDurationSec > 0) {
            if (!mCardConsumptionListener?.isCardConsumed()!!) {
                isVideoResumed = false
                mSimpleExoplayer?.seekTo(mCurrentDurationSec * 1000)
            }
        }

        mSimpleExoplayer?.playWhenReady = true
        // animateAndHideControls toggles, so it fades the play/pause cluster out here only if it
        // is currently shown.
        animateAndHideControls()
    }

    private fun releaseExoplayer() {
        mSimpleExoplayer?.release()
        mSimpleExoplayer = null
    }

    /**
     * Passing null clears every pending message and runnable on this handler, which stops the 100
     * ms tick loop.
     */
    private fun removeSeekBarHandler() {
        seekBarHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The old player is detached and released before the new one is built, so stale callbacks
     * cannot reach this view. The listener is added after prepare, and setViewListeners then
     * starts the tick loop.
     */
    private fun setExoplayer(mediaUrl: String) {
        showProgress()
        mMediaUrl = mediaUrl
        showVideoView()
        mSimpleExoplayer?.removeListener(this)
        releaseExoplayer()
        mSimpleExoplayer =
            ExoPlayer.Builder(context).build()

        mPlayerView?.player = mSimpleExoplayer

        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, "KnowNuggetsSDK")
        )

        val mediaItem = MediaItem.fromUri(Uri.parse(mediaUrl))


        // This is the MediaSource representing the media to be played.
        val videoSource =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)

        // Prepare the player with the source.
        mSimpleExoplayer?.prepare(videoSource)
        mSimpleExoplayer?.addListener(this)
        setViewListeners()

    }

    /**
     * Also hides the header and footer, so a landscape video fills the screen.
     */
    private fun setLandscape() {
        mNextPrevButtonListener?.hideHeaderAndFooter()
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Reads the org-wide percentage that calculateConsumptionTime falls back to when an entry has
     * no consumeTime.
     */
    private fun setOrgLevelConsumeTime() {
        orgConsumePercentage = SharePrefUtils.getLong(context, "Knownuggets", "kn_consumed_percent")
    }

    /**
     * Saved progress lives in the card data's "videoProgress" map as "watchedSeconds" and
     * "videoFileName". It is applied only to the entry whose resolved URL has the same file name.
     */
    private fun setPlayerAfterPayloadResolved(
        payloadMap: HashMap<String, Any>,
        videoList: ArrayList<HashMap<String, Any>>
    ) {
        val videoProgress = mCardData?.get("videoProgress") as? HashMap<String, Any>
        val videoDurationSec = videoProgress?.get("watchedSeconds") as? Number
        val videoPlayedSec = videoDurationSec?.toLong() ?: 0L
        val videoPlayedFileName = videoProgress?.get("videoFileName") as? String ?: ""
        for (videoData in videoList) {
            mConsumptionMap[MediaConsumptionConstant.VIDEO] = false
            consumeTime = videoData.getLong("consumeTime", 0L).toInt()
            if (videoData.containsKey("url") && videoData["url"] is String) {
                val videoUrl: String = videoData.getString("url")
                val mediaUrl = MediaBaseUrlWrapper.returnMediaURl(videoUrl)
                // Example: saved name intro.mp4 at 42 s and URL .../intro.mp4?t=1 resolve to the
                // same name, so both counters become 42 and resume is armed. Matching is by file
                // name only, not by host.
                if (videoPlayedFileName == getFileNameFromUrl(mediaUrl)) {
                    mCurrentDurationSec = videoPlayedSec
                    mMaxCurrentDurationSec = videoPlayedSec
                    if (videoPlayedSec > 0) {
                        isVideoResumed = true
                    }
                }
                setExoplayer(mediaUrl)
            }
            val isVertical = videoData["isVerticalVideo"] as? Boolean
            if (isVertical == true) {
                mVideoView?.let {
                    // Unlike the YouTube branch, these layout params are not cast and
                    // isLayoutHidden is not changed here.
                    val layoutParams = it.layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    isVerticalVideo = true
                    it.layoutParams = layoutParams
                }

            }
        }
    }

    /**
     * Formats a length given as a Double through TimeAgo.getDuration for the total-time label.
     */
    private fun setPlayerControlsData(mediaLength: Double) {
        mTvTotalDuration?.text =
            TimeAgo.getDuration(mediaLength)
    }

    /**
     * Also hides the header and footer, the same as setLandscape.
     */
    private fun setPortrait() {
        mNextPrevButtonListener?.hideHeaderAndFooter()
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Switches the card into YouTube mode first, so showPlay becomes a no-op and the ExoPlayer
     * views are hidden before the iframe view is configured.
     */
    private fun setYoutubePlayer(youtubeUrl: String) {
        isYoutube = true
        showYoutubeView()
        setYtSeekbar()

        initialiseYtIFramePlayer(youtubeUrl)
        setSeekbarListener()
    }

    private fun setYtSeekbar() {
        mYtDuration?.text = "00:00"
    }

    /**
     * Restores a 260 dp container, the text and the PDF attachment only for non-vertical videos;
     * the header and footer are shown in every case.
     */
    private fun showBottomContent() {
        if (!isVerticalVideo) {
            mVideoView?.let {
                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = UIUtils.dp2px(mVideoView?.resources, 260f).toInt()
                it.layoutParams = layoutParams
            }

            mSvTextContent?.visibility = VISIBLE
            mRlPdfAttachment?.visibility = VISIBLE
            setPdfLayout()
        }
        mNextPrevButtonListener?.showHeaderAndFooter()
    }

    /**
     * Exceptions from building or showing the dialog are caught and printed, so a failed alert
     * does not end the card's setup.
     */
    private fun showInternetAlert() {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.no_internet_connection)
                .setMessage(R.string.please_connect_try_again)
                .setNeutralButton(R.string.ok) { _, _ ->
                    (context as Activity).finish()
                }
                .setCancelable(false)
                .show()
        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows only the pause icon and hides both the overlay and the spinner.
     */
    private fun showPause() {
        mIvPlay?.visibility = View.INVISIBLE
        mIvPause?.visibility = View.VISIBLE
        rlPlayerControlsLayout?.visibility = View.INVISIBLE
        mProgressBar?.visibility = View.INVISIBLE
    }

    private fun showPlay() {
        // YouTube mode keeps its own play/pause views, so the ExoPlayer icons are left untouched.
        if (isYoutube) return
        mIvPlay?.visibility = View.VISIBLE
        mIvPause?.visibility = View.INVISIBLE
        rlPlayerControlsLayout?.visibility = View.INVISIBLE
        mProgressBar?.visibility = View.INVISIBLE
    }

    /**
     * Each call schedules its own delayed hide of the overlay after 20 s, whatever the player's
     * state is by then.
     */
    private fun showProgress() {
        rlPlayerControlsLayout?.visibility = View.VISIBLE
        mProgressBar?.visibility = View.VISIBLE
        val videoTimer = Handler(Looper.getMainLooper())
        videoTimer.postDelayed({
            rlPlayerControlsLayout?.visibility = View.INVISIBLE
        }, 20000)
    }

    /**
     * The first call fades the cluster out, because the flag starts false. The fade-out sets GONE
     * only after the 600 ms animation ends, and the fade-in makes the cluster visible before
     * animating.
     */
    fun animateAndHideControls() {
        if (!isPlayPauseHidden) {
            isPlayPauseHidden = true
            rlPlayPause?.animate()?.alpha(0f)?.setDuration(600)
                ?.withEndAction { rlPlayPause?.visibility = View.GONE }
                ?.start()
        } else {
            isPlayPauseHidden = false
            rlPlayPause?.visibility = View.VISIBLE
            rlPlayPause?.animate()?.alpha(1f)?.setDuration(600)
                ?.start()
        }
    }

    /**
     * Only forces the hosting Activity back to portrait; the context must be an Activity.
     */
    fun destroyYoutubeFragment() {
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun getFileNameFromUrl(url: String?): String {
        if (url.isNullOrBlank()) return ""
        return try {
            val uri = Uri.parse(url)
            val name = uri.lastPathSegment.orEmpty()
            // The query and fragment are stripped again in case the path segment still carries
            // them; a blank result falls back to plain string splitting of the raw URL.
            name.substringBefore("?").substringBefore("#").ifBlank {
                // Fallback: last segment of path
                url.substringAfterLast("/", "")
                    .substringBefore("?")
                    .substringBefore("#")
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The base class handles the click first, then the view id picks the action; ids not listed
     * are ignored here.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.ivPlay -> {
                onPlayButtonClicked()
            }
            R.id.ivPause -> {
                onPauseBtnClicked()
            }
            R.id.fullscrn_button, R.id.yt_fullscreen_button -> {
                onFullScreenBtnClicked()
            }
            // A tap on the video container toggles the controls cluster and, for vertical videos
            // only, the header and footer.
            R.id.rlPlayerThumbnailContainer -> {
                if (isVerticalVideo) {
                    if (isLayoutHidden) {
                        isLayoutHidden = false
                        mNextPrevButtonListener?.showHeaderAndFooter()
                    } else {
                        isLayoutHidden = true
                        mNextPrevButtonListener?.hideHeaderAndFooter()
                    }
                }
                this.animateAndHideControls()
            }

        }

    }

    /**
     * Stops the tick loop before releasing the player, so a pending tick finds a null player
     * instead of a released one.
     */
    fun onDestroy() {
        removeSeekBarHandler()
        mSimpleExoplayer?.apply {
            stop()
            removeListener(this@VideoCardView)
            release()
        }
        mSimpleExoplayer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // onDestroy already nulls the player, so the following releaseExoplayer does nothing.
        onDestroy()
        releaseExoplayer()

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
        doOnLoadingChanged(isLoading)
    }

    /**
     * Saves only for direct videos, since the file name is empty until setExoplayer sets a URL,
     * and only while the card is unconsumed. It stores the highest second reached, not the current
     * one.
     */
    override fun onPauseBase() {
        super.onPauseBase()
        if (getFileNameFromUrl(mMediaUrl).isNotEmpty()) {
            if (!mCardConsumptionListener?.isCardConsumed()!!) {
                CardFbHelper.updateVideoPausedTime(
                    context,
                    mJourneyId,
                    mCourseId,
                    mLmsShareId,
                    mModuleId,
                    mCardId,
                    mMaxCurrentDurationSec,
                    getFileNameFromUrl(mMediaUrl)
                )
            }
        }
    }


    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        doOnPlayerError(error)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        doOnPlayerStateChanged(playWhenReady, playbackState)
    }

    /**
     * Cancels the timer and its task whenever any child view is removed from this card.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        removeTimer()
    }

    /**
     * Public pause hook for callers outside the view; it does the same as the pause button.
     */
    fun onPause() {
        showPlay()
        mSimpleExoplayer?.playWhenReady = false
    }

    /**
     * The org percentage is loaded before the player is chosen, so the threshold is known for both
     * player paths; the callback then starts at 0 s.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        setOrgLevelConsumeTime()
        checkAndSetPlayer()
        mVideAudioCallback?.onCurrentTime(0L)

    }

    /**
     * Registers the ExoPlayer buttons and schedules the first tick 100 ms later; the runnable
     * keeps itself going from there.
     */
    fun setViewListeners() {
        mIvPlay?.setOnClickListener(this)
        mIvPause?.setOnClickListener(this)
        mFullScreenButton?.setOnClickListener(this)

        seekBarHandler.postDelayed(seekBarRunnable, 100)

        mSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                //compare current progress with max current progress
                if ((progress > (mMaxCurrentDurationSec * 1000)) && fromUser) {

                    //compare if card is not consumed
                    val isNotConsumed = !mCardConsumptionListener?.isCardConsumed()!!
                    if (isNotConsumed) {
                        Log.d(
                            "VideoMaxSec",
                            "seekbar changed $progress" + "max $mMaxCurrentDurationSec"
                        )
                        val text = context.getString(R.string.lms_locked)
                        showToast(text)
                        // The seekbar, the player position and the current-time label are all
                        // snapped back to the highest watched second.
                        mSeekbar?.progress = (mMaxCurrentDurationSec.toInt() * 1000)
                        mSeekbar?.isEnabled = false
                        ShowLockedText()
                        enableSeekBarByInterval()
                        mSimpleExoplayer?.seekTo(mMaxCurrentDurationSec * 1000)

                        // Example: a max of 125 s gives 2 minutes and 5 seconds, shown as 02:05.
                        val mxMinutes = (mMaxCurrentDurationSec % 3600) / 60
                        val mxSeconds = (mMaxCurrentDurationSec % 60)

                        val duration =
                            String.format(Locale.getDefault(), "%02d:%02d", mxMinutes, mxSeconds)

                        mTvCurrentDuration?.text = duration

                        return
                    }
                }

                if (fromUser) {

                    // Allowed seeks move the player to the dragged position in milliseconds;
                    // changes made by code are ignored because fromUser is false.
                    mSimpleExoplayer?.seekTo(progress.toLong());

                    mSeekbar?.progress = progress

                    // Example: progress 125,400 ms gives 125 s, shown as 02:05.
                    val inSecs = progress / 1000
                    val modMinutes = inSecs % 3600
                    val clockMinutes = modMinutes / 60
                    val clockSeconds = inSecs % 60

                    val duration =
                        String.format(Locale.getDefault(), "%02d:%02d", clockMinutes, clockSeconds)

                    mTvCurrentDuration?.text = duration
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    fun showVideoView() {

        mVideoView?.visibility = View.VISIBLE
        mPlayerView?.visibility = View.VISIBLE
        mLlVideoPlayerControlsLayout?.visibility = View.VISIBLE
        mllYtView?.visibility = View.GONE
    }

    fun showYoutubeView() {
        mllYtView?.visibility = VISIBLE
        youtubePlayerIFrameView?.visibility = VISIBLE
        mPlayerView?.visibility = GONE
        mLlVideoPlayerControlsLayout?.visibility = GONE
    }

    fun removeTimer() {
        mTimer?.cancel()
        task?.let { (it as TimerTask).cancel() }
        mTimer?.purge()
        mTimer = null
    }

    /**
     * Any message, whatever its what value, posts the runnable again; the message loop stops once
     * the view has been collected.
     */
    private class SeekBarHandler(activity: VideoCardView) : Handler(Looper.getMainLooper()) {
        private val weakActivity: WeakReference<VideoCardView> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = weakActivity.get() ?: return
            post(activity.seekBarRunnable)
        }
    }

    /**
     * One tick of the loop: it reads the player's position, updates the UI and counters, checks
     * consumption and the end of the video, then schedules the next tick.
     */
    private class SeekBarRunnable(videoCardView: VideoCardView) : Runnable {
        private val weakVideoCardView: WeakReference<VideoCardView> =
            WeakReference(videoCardView)

        override fun run() {
            val activity = weakVideoCardView.get() ?: return

            try {
                if (activity.mSimpleExoplayer == null || activity.mSeekbar == null) return
                // Nothing is updated while paused, but the finally block still schedules the next
                // tick.
                if (activity.mSimpleExoplayer!!.playWhenReady) {
                    val min =
                        activity.mSimpleExoplayer!!.currentPosition / 1000 % 3600 / 60
                    val sec =
                        activity.mSimpleExoplayer!!.currentPosition / 1000 % 60
                    val stringTime: String
                    activity.mCurrentDurationSec = activity.mSimpleExoplayer!!.currentPosition / 1000

                    //update max current duration
                    if (activity.mCurrentDurationSec > activity.mMaxCurrentDurationSec) {
                        activity.mMaxCurrentDurationSec = activity.mCurrentDurationSec
                        Log.d("VideoMaxSec", "MaxSec " + activity.mMaxCurrentDurationSec)
                    }

                    activity.mVideAudioCallback?.onCurrentTime(activity.mCurrentDurationSec)


                    if (activity.mCurrentDurationSec > 0) {
                        Log.d(
                            "VideoMaxSec",
                            "seekb sec " + activity.mCurrentDurationSec + "max " + activity.mMaxCurrentDurationSec
                        )

                        val currentSec = activity.mCurrentDurationSec.toInt()
                        // The duration is converted to whole seconds so it matches currentSec and
                        // the threshold in seconds.
                        var totalDuration = activity.mSimpleExoplayer?.duration!!.toInt() / 1000
                        if (activity.mTrigger) {

                            // Example with a threshold of 30: the equality check fires at second
                            // 30. If a seek skipped that second, the >= check below catches it;
                            // mTrigger keeps the two from both firing.
                            if (currentSec == activity.calculateConsumptionTime(totalDuration)) {
                                activity.mConsumptionMap[MediaConsumptionConstant.VIDEO] = true
                                activity.checkAndConsumeCard()
                                activity.mTrigger = false
                            }
                            if ((currentSec >= activity.calculateConsumptionTime(totalDuration))
                                &&
                                (activity.mTrigger)
                            ) {
                                activity.mConsumptionMap[MediaConsumptionConstant.VIDEO] = true
                                activity.checkAndConsumeCard()
                                activity.mTrigger = false
                            }

                            Log.d("seekbar", "td $totalDuration")
                            // Handles videos shorter than the threshold. Example: a 20 s video
                            // with a 30 s threshold is consumed at second 18, two seconds before
                            // the end.
                            if (totalDuration < activity.calculateConsumptionTime(totalDuration))
                            {
                                totalDuration -= 2
                                if (currentSec == totalDuration) {
                                    activity.mConsumptionMap[MediaConsumptionConstant.VIDEO] = true
                                    activity.checkAndConsumeCard()
                                    activity.mTrigger = false
                                }
                            }

                        }
                        stringTime = String.format(Locale.getDefault(), "%02d:%02d", min, sec)
                        activity.mTvCurrentDuration?.text = stringTime
                    } else {
                        activity.mTvCurrentDuration?.text = "00:00"
                    }

                    // The progress is set in milliseconds, matching the max set in
                    // onPlayButtonClicked.
                    activity.mSeekbar?.progress = activity.mSimpleExoplayer!!.currentPosition.toInt()

                    activity.showPause()
                    // The finish test uses tenths of a second, as in onPlayButtonClicked; a
                    // finished video stops and shows the play icon.
                    val hasProgressed =
                        (activity.mSimpleExoplayer?.currentPosition?.toInt()?.div(100))?.toLong()
                    val isVideoFinished =
                        hasProgressed == activity.mSimpleExoplayer?.duration?.div(100)

                    if (isVideoFinished) {
                        activity.showPlay()
                        activity.mSimpleExoplayer?.playWhenReady = false
                    }

                    // Example: a duration of 59,980 ms gives 59, so auto-advance happens on the
                    // tick whose position reads second 59. hasAutoAdvanced keeps it to one call.
                    if (activity.mCurrentDurationSec == activity.mSimpleExoplayer!!.duration / 1000) {
                        if ((activity.autoNext || activity.isVerticalVideo) && !activity.hasAutoAdvanced) {
                            activity.hasAutoAdvanced = true
                            activity.mCardConsumptionListener?.moveToNextCard(activity.autoNext)
                        }
                    } else {
                        activity.hasAutoAdvanced = false
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } finally {
                // Runs even after the early return for a null player or seekbar, or after an
                // IllegalStateException, so the loop keeps polling until the handler is cleared.
                activity.seekBarHandler.sendEmptyMessageDelayed(1, 100)
            }
        }
    }
}
