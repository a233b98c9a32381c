/*
 * Plays the audio track named in a course card's payload with ExoPlayer and keeps a
 * play/pause/spinner control, an elapsed-time label and a progress bar in step with it. Setting
 * card data finds the first "audio" or "audios" list and builds a player from its URL; player
 * callbacks then switch the control between spinner, play and pause. A main-thread handler and a
 * runnable take turns every 100 ms to copy the playback position into the label, the bar and the
 * host callback, and to detect the end of the track. Progress past 99 % marks the audio consumed,
 * a playback error retries with a fallback URL, and detaching from the window stops the tick loop
 * and releases the player.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.compose.runtime.internal.StabilityInferred
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import java.lang.ref.WeakReference
import java.util.Locale

@StabilityInferred(parameters = 0)
class AudioCardView : BaseCardView, Player.Listener, View.OnClickListener {

    /**
     * Set three times: true here, then from shared preferences in initView, then from the card's
     * "autoPlayAudio" flag (default false) each time a player is built; it is cleared after the
     * first automatic start.
     */
    private var isAutoPlay = true
    private var mRlAudioLayout: RelativeLayout? = null
    private var mProgressBar: ProgressBar? = null
    private var mIvPlayBtn: ImageView? = null
    private var mIvPauseBtn: ImageView? = null
    private var dividerView: View? = null
    private var mSeekbar: SeekBar? = null
    private var mTvAudioTimer: TextView? = null
    private var mSimpleExoplayer: ExoPlayer? = null
    /**
     * Holds the player's duration in ms, written only when the play button path sees a positive
     * duration.
     */
    private var mAudioDuration: Long? = null
    /**
     * URL of the current source; replaced by a fallback URL when playback fails.
     */
    private var mURL: String = ""

    private var mConsumptionTriggered = false
    /**
     * The handler and the runnable hold weak references back to this view and pass control to each
     * other to form the 100 ms tick loop.
     */
    private val seekBarHandler = SeekBarHandler(this)
    private val seekBarRunnable = SeekBarRunnable(this)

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
     * "audio" is checked before "audios"; if neither is a list, visibility is left unchanged and
     * no player is built. Each list entry is cast to HashMap<String, Any> without checking.
     */
    private fun checkAndStartPlayer() {
        mCardData?.let {
            if (it.containsKey("payload") && mCardData?.get("payload") is HashMap<*, *>) {
                val mPayloadMap = mCardData?.get("payload") as HashMap<String, Any>
                if (mPayloadMap.containsKey("audio") && mPayloadMap["audio"] is ArrayList<*>) {
                    mRlAudioLayout?.visibility = View.VISIBLE
                    dividerView?.visibility = View.VISIBLE
                    setAudioPlayerAfterPayloadResolve((mPayloadMap["audio"] as ArrayList<HashMap<String, Any>>?)!!)
                } else if (mPayloadMap.containsKey("audios") && mPayloadMap["audios"] is ArrayList<*>) {
                    mRlAudioLayout?.visibility = View.VISIBLE
                    dividerView?.visibility = View.VISIBLE
                    setAudioPlayerAfterPayloadResolve((mPayloadMap["audios"] as ArrayList<HashMap<String, Any>>?)!!)
                }
            }
        }
    }


    /**
     * Shows the spinner while loading; once loading ends, the buttons are set from playWhenReady,
     * with a missing player treated as not playing.
     */
    private fun doOnLoadingChanged(isLoading: Boolean) {
        if (!isLoading) {
            if (mSimpleExoplayer != null) {
                if (mSimpleExoplayer?.playWhenReady == true) {
                    showPause()
                } else {
                    showPlay()
                }
            } else {
                showPlay()
            }
            hideProgress()
        } else {
            showProgress()
        }
    }

    /**
     * Asks MediaBaseUrlWrapper for another URL for the failed one; an empty answer stops the
     * retries and leaves the player as it is, any other answer rebuilds the player from it.
     */
    private fun doOnPlayerError(error: PlaybackException?) {
        val newURL = MediaBaseUrlWrapper.returnMediaURlOnError(mURL)
        if (newURL.isEmpty())
            return
        mURL = newURL
        setExoplayer(newURL)
    }

    /**
     * Only BUFFERING and READY are handled; other states leave the control as it is. The first
     * READY with autoplay on starts playback once, and later READY events only sync the buttons
     * with playWhenReady.
     */
    private fun doOnPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            ExoPlayer.STATE_BUFFERING -> {
                showProgress()
            }
            ExoPlayer.STATE_READY -> {
                hideProgress()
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
        }
    }

    /**
     * Gives the same visible result as showPlay.
     */
    private fun hideProgress() {
        mProgressBar?.visibility = View.GONE
        mIvPlayBtn?.visibility = View.VISIBLE
        mIvPauseBtn?.visibility = View.GONE
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // Inflates with attachToRoot true, so the layout's views become children of this card.
        val view = inflater.inflate(R.layout.lms_audio_card_view, this, true)
        initView(view)
    }

    private fun initView(view: View) {
        mRlAudioLayout = view.findViewById<View>(R.id.rlAudioLayout) as RelativeLayout?
        mIvPlayBtn = view.findViewById<View>(R.id.ivPlayBtn) as ImageView?
        mIvPauseBtn = view.findViewById<View>(R.id.ivPauseBtn) as ImageView?
        dividerView = view.findViewById<View>(R.id.view) as View?
        mSeekbar = view.findViewById<View>(R.id.seekBar) as SeekBar?
        mSeekbar?.thumb?.mutate()?.alpha = 0
        mSeekbar?.isEnabled = false
        mTvAudioTimer = view.findViewById<View>(R.id.tvAudioTimer) as TextView?
        mProgressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar?
        isAutoPlay = SharePrefUtils.getBoolean(
            getContext(),
            "Knownuggets",
            "autoplay_video",
            true
        )
        // Passes the inflated view to the base card so it can bind its own views.
        initBaseView(view)
    }

    private fun onPauseBtnClicked() {
        showPlay()
        mSimpleExoplayer?.playWhenReady = false
    }

    /**
     * Needs a player to exist, because of the !! calls. Formats the total length as mm:ss: 125000
     * ms gives 125 s, minutes 2, seconds 5, so "02:05". Minutes come from seconds modulo 3600, so
     * hours are dropped: 3725 s also gives "02:05".
     */
    private fun onPlayButtonClicked() {
        val seconds = mSimpleExoplayer!!.duration / 1000 % 3600
        val minutes = seconds / 60
        var duration = mSimpleExoplayer!!.duration / 1000
        val durationSeconds = mSimpleExoplayer!!.duration / 1000 % 60
        if (duration == 60L) {
            duration++
        }
        val finalTime = String.format("%02d:%02d", minutes, durationSeconds)
        showProgress()

        // An unknown duration (a negative value in ExoPlayer) or one under a second gives a
        // duration of 0 or less, so nothing starts and the spinner stays on.
        if (duration > 0) {
            mSeekbar?.max = mSimpleExoplayer?.duration?.toInt() ?: 0
            mAudioDuration = mSimpleExoplayer?.duration
            mTvAudioTimer?.text = finalTime
            showPause()
            // Restart from the beginning when the end has already been reached
            if (mSimpleExoplayer?.currentPosition?.div(100L) == mSimpleExoplayer?.duration?.div(100L)) {
                mSimpleExoplayer?.seekTo(0L)
            }
            mSimpleExoplayer?.playWhenReady = true
        }
    }

    /**
     * Clearing the field lets every later null check treat the player as gone.
     */
    private fun releaseExoplayer() {
        if (mSimpleExoplayer != null) {
            mSimpleExoplayer?.release()
            mSimpleExoplayer = null
        }
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
        super<Player.Listener>.onAudioAttributesChanged(audioAttributes)
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        super<Player.Listener>.onAudioSessionIdChanged(audioSessionId)
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        super<Player.Listener>.onAvailableCommandsChanged(availableCommands)
    }

    /**
     * The base card handles the click first, then the play and pause ids are routed.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivPlayBtn -> onPlayButtonClicked()
            R.id.ivPauseBtn -> onPauseBtnClicked()
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        super<Player.Listener>.onCues(cueGroup)
    }

    /**
     * Stops the tick loop before releasing the player so no pending tick reads a released player.
     * A second call finds the field null and only clears the handler again.
     */
    fun onDestroy() {
        removeSeekBarHandler()
        mSimpleExoplayer?.let {
            it.stop()
            it.removeListener(this)
            it.release()
            mSimpleExoplayer = null
        }

    }

    /**
     * onDestroy has already cleared the field, so releaseExoplayer finds nothing left to release.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDestroy()
        releaseExoplayer()
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
        super<Player.Listener>.onDeviceInfoChanged(deviceInfo)
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
        super<Player.Listener>.onDeviceVolumeChanged(volume, muted)
    }

    override fun onEvents(player: Player, events: Player.Events) {
        super<Player.Listener>.onEvents(player, events)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super<Player.Listener>.onIsLoadingChanged(isLoading)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super<Player.Listener>.onIsPlayingChanged(isPlaying)
    }

    /**
     * The deprecated loading and state callbacks carry this view's UI logic; their non-deprecated
     * counterparts only forward to the defaults.
     */
    @Deprecated("Deprecated in Java")
    override fun onLoadingChanged(isLoading: Boolean) {
        super<Player.Listener>.onLoadingChanged(isLoading)
        doOnLoadingChanged(isLoading)
    }

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
        super<Player.Listener>.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super<Player.Listener>.onMediaItemTransition(mediaItem, reason)
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        super<Player.Listener>.onMediaMetadataChanged(mediaMetadata)
    }

    override fun onMetadata(metadata: Metadata) {
        super<Player.Listener>.onMetadata(metadata)
    }

    /**
     * Lets the host pause playback, doing the same as the pause button.
     */
    fun onPause() {
        showPlay()
        mSimpleExoplayer?.playWhenReady = false
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super<Player.Listener>.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super<Player.Listener>.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super<Player.Listener>.onPlaybackStateChanged(playbackState)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super<Player.Listener>.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    /**
     * Every playback error goes to the fallback-URL retry.
     */
    override fun onPlayerError(error: PlaybackException) {
        super<Player.Listener>.onPlayerError(error)
        doOnPlayerError(error)
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super<Player.Listener>.onPlayerErrorChanged(error)
    }

    @Deprecated("Deprecated in Java")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super<Player.Listener>.onPlayerStateChanged(playWhenReady, playbackState)
        doOnPlayerStateChanged(playWhenReady, playbackState)
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
        super<Player.Listener>.onPlaylistMetadataChanged(mediaMetadata)
    }

    @Deprecated("Deprecated in Java")
    override fun onPositionDiscontinuity(reason: Int) {
        super<Player.Listener>.onPositionDiscontinuity(reason)
    }

    override fun onRenderedFirstFrame() {
        super<Player.Listener>.onRenderedFirstFrame()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super<Player.Listener>.onRepeatModeChanged(repeatMode)
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
        super<Player.Listener>.onSeekBackIncrementChanged(seekBackIncrementMs)
    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
        super<Player.Listener>.onSeekForwardIncrementChanged(seekForwardIncrementMs)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super<Player.Listener>.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
        super<Player.Listener>.onSkipSilenceEnabledChanged(skipSilenceEnabled)
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super<Player.Listener>.onSurfaceSizeChanged(width, height)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super<Player.Listener>.onTimelineChanged(timeline, reason)
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
        super<Player.Listener>.onTrackSelectionParametersChanged(parameters)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super<Player.Listener>.onTracksChanged(tracks)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super<Player.Listener>.onVideoSizeChanged(videoSize)
    }

    override fun onVolumeChanged(volume: Float) {
        super<Player.Listener>.onVolumeChanged(volume)
    }

    @Deprecated("Deprecated in Java")
    override fun onCues(cues: List<Cue>) {
        super<Player.Listener>.onCues(cues)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super<Player.Listener>.onPositionDiscontinuity(oldPosition, newPosition, reason)
    }

    /**
     * The base class stores the data first so checkAndStartPlayer can read mCardData; the host
     * callback is then reset to 0 seconds.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        checkAndStartPlayer()
        setImage(true)
        checkAndConsumeCard()
        mVideAudioCallback?.onCurrentTime(0)
    }

    private fun removeSeekBarHandler() {
        // A null token removes every pending message and runnable, which ends the tick loop.
        seekBarHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Each entry with a String "url" rebuilds the player, so with several entries only the last
     * URL remains loaded. The audio consumption flag is reset to false for every URL.
     */
    private fun setAudioPlayerAfterPayloadResolve(supportUrlList: ArrayList<HashMap<String, Any>>) {
        for (supportMap: HashMap<String, Any> in supportUrlList) {
            if (supportMap.containsKey("url") && supportMap["url"] is String) {
                mConsumptionMap[MediaConsumptionConstant.AUDIO] = false
                mURL = supportMap.getString("url")
                mURL = MediaBaseUrlWrapper.returnMediaURl(mURL)
                setExoplayer(mURL)
            }
        }
    }

    /*
    * Creates the player for the given media URL and prepares it
    * */
    @OptIn(UnstableApi::class)
    private fun setExoplayer(sourceURL: String) {
        // The listener is removed before release so events from the old player do not reach this
        // view.
        mSimpleExoplayer?.removeListener(this)
        releaseExoplayer()
        mSimpleExoplayer = ExoPlayer.Builder(context).build()
        val userAgent: String = Util.getUserAgent(context, "KnowNuggetsSDK")
        // Builds a progressive (non-adaptive) source whose HTTP requests carry the user agent
        // built above.
        val cacheMediaSourceFactory = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                context, userAgent
            )
        )
        val mediaItem = MediaItem.fromUri(Uri.parse(sourceURL))
        val mediaSource: ProgressiveMediaSource = cacheMediaSourceFactory.createMediaSource(mediaItem)
        mSimpleExoplayer?.prepare(mediaSource)
        mSimpleExoplayer?.addListener(this)
        // Card data decides autoplay for each new player, overriding the preference read in
        // initView.
        isAutoPlay = mCardData?.getBoolean("autoPlayAudio", false) ?: false
        // Runs on every build, so each rebuild also posts another tick.
        setViewListeners()
    }

    fun setViewListeners() {
        mIvPlayBtn?.setOnClickListener(this)
        mIvPauseBtn?.setOnClickListener(this)

        // First tick after 100 ms; SeekBarRunnable keeps the loop going from then on.
        seekBarHandler.postDelayed(seekBarRunnable, 100)
        mSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Called both for user drags and for progress set by the tick loop; only user changes
            // seek the player.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mSimpleExoplayer != null)
                    if (fromUser)
                        mSimpleExoplayer?.seekTo(progress.toLong())

                // Percentage of the track reached: progress 59500 with duration 60000 gives 99.17,
                // which passes the 99 check. A negative (unknown) duration gives a negative value,
                // so nothing is marked.
                val value = mSimpleExoplayer?.let {
                    (progress.toDouble() / it.duration) * 100
                }!!


                // Mark the audio as consumed once nearly all of it has been played
                if (value > 99) {
                    // Marks the audio consumed once per loaded URL and asks the base card to
                    // re-evaluate consumption.
                    if (mConsumptionMap[MediaConsumptionConstant.AUDIO] != true) {
                        mConsumptionMap[MediaConsumptionConstant.AUDIO] = true
                        checkAndConsumeCard()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    private fun showPlay() {
        mProgressBar?.visibility = View.GONE
        mIvPlayBtn?.visibility = View.VISIBLE
        mIvPauseBtn?.visibility = View.GONE
    }

    private fun showPause() {
        mProgressBar?.visibility = View.GONE
        mIvPlayBtn?.visibility = View.GONE
        mIvPauseBtn?.visibility = View.VISIBLE
    }

    private fun showProgress() {
        mProgressBar?.visibility = View.VISIBLE
        mIvPlayBtn?.visibility = View.GONE
        mIvPauseBtn?.visibility = View.GONE
    }

    /**
     * Bound to the main looper so ticks run on the UI thread; the weak reference keeps pending
     * messages from holding on to the view.
     */
    private class SeekBarHandler(activity: AudioCardView) : Handler(
        Looper.getMainLooper()
    ) {
        private val weakActivity: WeakReference<AudioCardView>

        init {
            weakActivity = WeakReference(activity)
        }

        /**
         * Each empty message posts the runnable, which schedules the next message, repeating about
         * every 100 ms.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = weakActivity.get() ?: return
            post(activity.seekBarRunnable)
        }

    }

    private class SeekBarRunnable(audioCardView: AudioCardView) : Runnable {
        private val weakVideoCardView: WeakReference<AudioCardView>

        init {
            weakVideoCardView = WeakReference(audioCardView)
        }

        /**
         * Once the view has been collected, the let block is skipped and nothing is rescheduled,
         * so the loop ends on its own.
         */
        override fun run() {
            val videoCardView = weakVideoCardView.get()
            videoCardView?.let {
                try {
                    // Position updates run only while playWhenReady is true; paused ticks still
                    // reschedule through the finally block.
                    if (it.mSimpleExoplayer != null && it.mSeekbar != null && it.mSimpleExoplayer?.playWhenReady == true) {
                        // A position of 75400 ms gives 75 s, minutes 1 and seconds 15, so "01:15";
                        // the host callback receives the whole seconds, 75.
                        val seconds =
                            it.mSimpleExoplayer?.currentPosition?.div(1000)?.rem(3600) ?: 0
                        val minutes = seconds / 60
                        val durationSeconds =
                            it.mSimpleExoplayer?.currentPosition?.div(1000) ?: 0
                        val duration = durationSeconds % 60
                        it.mVideAudioCallback?.onCurrentTime(durationSeconds)

                        if (durationSeconds > 0) {
                            val finalTime =
                                String.format(Locale.getDefault(), "%02d:%02d", minutes, duration)
                            it.mTvAudioTimer?.text = finalTime
                        } else {
                            it.mTvAudioTimer?.text = "00:00"
                        }
                        if (it.mSeekbar != null) {
                            // Setting progress here triggers onProgressChanged with fromUser
                            // false, which runs the 99 % consumption check.
                            it.mSeekbar?.progress = (it.mSimpleExoplayer?.currentPosition?.toInt() ?: 0)
                        }
                        it.showPause()
                        // Playback reached the end: stop and optionally move on to the next card
                        if ((it.mSimpleExoplayer?.currentPosition?.toInt()?.div(100))?.toLong() == (
                                    it.mSimpleExoplayer?.duration?.div(100)
                                    )
                        ) {
                            it.showPlay()
                            it.mSimpleExoplayer?.playWhenReady = false

                            // Moves to the next card only when the base card's autoNext is true.
                            if (it.autoNext == true) {
                                it.mCardConsumptionListener?.moveToNextCard(it.autoNext)
                            }
                        }
                    }
                } catch (ex: IllegalStateException) {
                    ex.printStackTrace()
                } finally {
                    it.seekBarHandler.sendEmptyMessageDelayed(1, 100)
                }
            }
        }
    }
}
