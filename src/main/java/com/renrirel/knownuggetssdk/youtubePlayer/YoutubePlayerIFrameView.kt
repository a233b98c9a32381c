/*
 * Wraps a YouTubePlayerView in a LinearLayout and drives caller-supplied time labels and a SeekBar
 * from player events, with YouTube's own controls hidden. init inflates the layout, ties the
 * player view to the host activity's lifecycle, registers this view as listener and then
 * initializes the player manually. onReady keeps the player, installs a stripped-down UI and loads
 * videoId if one is set. onVideoDuration sets the seek range and total label, while each
 * onCurrentSecond moves the bar, updates the current label and checks the consumption threshold.
 * The stopSeek flag is shared between the seek listener and the progress updates.
 */
package com.renrirel.knownuggetssdk.youtubePlayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renrirel.knownuggetssdk.AppResources
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerIFrameView : LinearLayout, YouTubePlayerListener {
    private var playerView: YouTubePlayerView? = null

    private var player: YouTubePlayer? = null

    var videoId: String? = null

    var currentDurationView: TextView? = null

    var totalDurationView: TextView? = null

    var seekBar: SeekBar? = null

    /**
     * True while the user drags the SeekBar, so playback ticks do not move the thumb under their
     * finger; cleared once the seek is sent.
     */
    var stopSeek = false

    interface ConsumptionTimeReachedCallBack {
        fun OnConsumptionTimeReached()
        fun OnVideoEnded()
    }

    var consumptionTimeReachedCallBack: ConsumptionTimeReachedCallBack? = null


    interface YoutubeVideoListener {
        fun onVideoReady()
    }

    var youtubeVideoListener: YoutubeVideoListener? = null


    /**
     * Any nonzero value wins over the percentage setting, including a negative one, since the
     * check is only against zero.
     */
    var consumptionTimeInSec: Int = 0

    var consumptionTimeInPercentage: Long = 0

    /**
     * Stays 0 until onVideoDuration arrives, so until then a percentage setting falls back to the
     * 30 second default.
     */
    var videoTotalDuration: Float = 0.0f


    private fun checkConsumptionTime(currentDuration: Float) {
        // Runs on every tick past the threshold, so the callback repeats for each later second
        // rather than firing once.
        if (currentDuration > consumptionThreshold()) {
            consumptionTimeReachedCallBack?.OnConsumptionTimeReached()
        }
    }

    /**
     * Example: percentage 50 with a 200s video gives 100s; with consumptionTimeInSec 45 the result
     * is 45 whatever the percentage.
     */
    private fun consumptionThreshold(): Int {
        if (consumptionTimeInSec != 0) return consumptionTimeInSec
        if (consumptionTimeInPercentage > 0 && videoTotalDuration > 0) {
            return (videoTotalDuration * consumptionTimeInPercentage / 100).toInt()
        }
        // default threshold in seconds
        return 30
    }


    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }


    private fun attachSeekListener(youTubePlayer: YouTubePlayer) {
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                //do nothing
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                stopSeek = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is in whole seconds because max is set to the truncated duration, so it
                // is passed straight to seekTo.
                seekBar?.progress?.let {
                    youTubePlayer.seekTo(it.toFloat())
                    stopSeek = false
                }
            }
        })

    }

    private fun setCurrentDuration(currentDuration: Float) {
        if (!stopSeek) {
            // Truncates to whole seconds to match the seconds-based max.
            seekBar?.progress = currentDuration.toInt()
        }
        // Example: 125.7s gives minutes 2 and seconds 125 % 60 = 5, shown as "02:05"; past 99
        // minutes the minutes field grows beyond two digits.
        val minutes = (currentDuration / 60).toLong()
        val seconds = currentDuration.toLong() % 60
        val formattedDuration = String.format("%02d:%02d", minutes, seconds)
        currentDurationView?.text = formattedDuration
        checkConsumptionTime(currentDuration)
    }


    private fun setTotalDuration(totalDuration: Float) {
        videoTotalDuration = totalDuration
        val minutes = (totalDuration / 60).toLong()
        val seconds = totalDuration.toLong() % 60
        val formattedDuration = String.format("%02d:%02d", minutes, seconds)
        totalDurationView?.text = formattedDuration
        // Setting max here fixes the SeekBar unit as one step per second for both progress updates
        // and seeking.
        seekBar?.max = totalDuration.toInt()
    }

    fun init() {

        playerView = LayoutInflater.from(context)
            .inflate(AppResources.layout.view_youtube_iframe, this, true)
            .findViewById(AppResources.id.youtube_player_view)

        playerView?.let {
            (context as AppCompatActivity).lifecycle.addObserver(it)
        }

        playerView?.addYouTubePlayerListener(this)

        initialize()

    }


    fun initialize() {
        // Automatic initialization is turned off so the explicit initialize call below, with its
        // options, is what sets up the player.
        playerView?.enableAutomaticInitialization = false
        val listener = this

        val iFramePlayerOptions = IFramePlayerOptions.Builder()
            .controls(0).build()
        playerView?.initialize(listener, true, iFramePlayerOptions)
    }

    override fun onApiChange(youTubePlayer: YouTubePlayer) {
        //do nothing
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        setCurrentDuration(second)
    }


    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        //do nothing
    }

    override fun onPlaybackQualityChange(
        youTubePlayer: YouTubePlayer,
        playbackQuality: PlayerConstants.PlaybackQuality
    ) {
        //do nothing
    }

    override fun onPlaybackRateChange(
        youTubePlayer: YouTubePlayer,
        playbackRate: PlayerConstants.PlaybackRate
    ) {
        //do nothing
    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        youtubeVideoListener?.onVideoReady()

        // Until this runs, player is null and pauseVideo, playVideo and reloadVideo do nothing to
        // playback.
        this.player = youTubePlayer
        playerView?.let {
            val defaultPlayerUiController =
                DefaultPlayerUiController(it, youTubePlayer)
            defaultPlayerUiController.showMenuButton(false)
            defaultPlayerUiController.showSeekBar(false)
            defaultPlayerUiController.showYouTubeButton(false)
            defaultPlayerUiController.showFullscreenButton(false)
            defaultPlayerUiController.showCurrentTime(false)
            defaultPlayerUiController.showDuration(false)

            // Every built-in element is hidden, so the custom UI shows none of the library's
            // default controls.
            it.setCustomPlayerUi(defaultPlayerUiController.rootView)
        }

        // With no videoId yet, nothing loads here; reloadVideo sets the id later.
        videoId?.let {
            youTubePlayer.loadVideo(it, 0.0f)
        }
    }

    override fun onStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        when (state) {
            // Runs on each PLAYING state, replacing the previous SeekBar listener with one bound
            // to this player.
            PlayerConstants.PlayerState.PLAYING -> attachSeekListener(youTubePlayer)
            PlayerConstants.PlayerState.ENDED -> {
                // On end the callback fires first, then playback returns to the start paused and
                // the bar and label are reset to 0.
                consumptionTimeReachedCallBack?.OnVideoEnded()
                youTubePlayer.seekTo(0f)
                youTubePlayer.pause()
                setCurrentDuration(0f)
            }
            else -> {}
        }
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        setTotalDuration(duration)
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
        //do nothing
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
        //do nothing
    }


    fun pauseVideo() {
        player?.pause()
    }

    fun playVideo() {
        player?.play()
    }

    fun reloadVideo(videoId: String) {
        // Stored even before the player is ready, so onReady loads this id once initialization
        // completes.
        this.videoId = videoId
        player?.loadVideo(videoId, 0f)
    }

    fun release() {
        // Only releases the player view; player and the SeekBar listener are left as they are.
        playerView?.release()
    }
}
