/*
 * Plays one remote video through ExoPlayer, reading through the "BitesCache" disk cache, in one of
 * two modes fixed at construction. Call prepare first: it builds the player, attaches it to the
 * view while the view is hidden at zero alpha, and registers this object as the listener. The
 * first STATE_READY calls playVideo while isAutoPlay holds. Thumbnail mode then plays muted and
 * ends itself after 7 seconds, while full mode reports duration and size, waits for resumeVideo
 * and starts a one-second poll against videoConsumptionTime. An error, the thumbnail timeout or
 * releaseVideo drops the player.
 */
package com.renrirel.knownuggetssdk.viewhelper

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil

/**
 * Wraps one ExoPlayer for either a muted, time-limited thumbnail preview or a full video
 * started through resumeVideo.
 */
@OptIn(UnstableApi::class)
class VideoPlayerHelper(var mPlayerView: PlayerView?, var mediaUrl: String, val context: Context, private val isForThumbnail:Boolean) :Player.Listener {

    /**
     * Set true when full-mode playback becomes ready and by pauseVideo; resumeVideo only starts
     * playback while this is true.
     */
    var isPaused = false

    /**
     * Used only in full mode: readiness carries duration and displayed size, and the consumption
     * event carries the whole seconds played.
     */
    interface VideoPlayerCallback{
        fun onVideoReadyToPlay(videoDuration:Long, videoHeight:Int?, videoWidth:Int?)
        fun onVideoConsumptionTimeReached(videoDuration:Long)
    }

    var videoPlayerCallback:VideoPlayerCallback? = null
    /**
     * Cleared after it fires on STATE_ENDED and by releaseVideo, so each assigned listener is
     * notified at most once.
     */
    var thumbnailVideoCompleted: AutoScrollRecyclerViewHelper.ThumbnailVideoCompleted? = null
    var mSimpleExoplayer: ExoPlayer? = null
    /**
     * Displayed (width, height), captured on each STATE_READY.
     */
    private var videoSize: Pair<Int, Int>? = null
    /**
     * Threshold in whole seconds; the event fires only once position/1000 is strictly greater, so
     * a value of 5 fires at 6000 ms or later.
     */
    var videoConsumptionTime = 0L

    /**
     * True by default, so the first STATE_READY in either mode calls playVideo; cleared there so
     * later READY states after buffering or seeks don't run it again.
     */
    var isAutoPlay = true


    private fun doOnPlayerStateChanged(playWhenReady: Boolean, playbackState: Int){
        when (playbackState) {
            Player.STATE_READY -> {
                // Example: a 1920x1080 frame with rotationDegrees 90 is stored as 1080 to 1920.
                videoSize = mSimpleExoplayer?.videoFormat?.run {
                    // Width and height swap for rotated videos
                    when (rotationDegrees) {
                        90, 270 -> height to width
                        else -> width to height
                    }
                }

                if(isAutoPlay){
                    playVideo()
                    isAutoPlay = false
                }
            }
            Player.STATE_ENDED -> {
                // Cleared so that a repeated STATE_ENDED does not notify twice.
                thumbnailVideoCompleted?.onVideoCompleted()
                thumbnailVideoCompleted = null
            }
            else -> {
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // Thumbnail callers are told the preview is over so they can move on; both modes release
        // the player, after which resumeVideo returns null.
        if(isForThumbnail){
            thumbnailVideoCompleted?.onVideoCompleted()
        }
        releaseVideo()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        doOnPlayerStateChanged(playWhenReady, playbackState)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
    }

    private fun playVideo() {


        if (isForThumbnail) {
            // Thumbnail previews stop after 7 seconds
            Handler(Looper.getMainLooper()).postDelayed({
                thumbnailVideoCompleted?.onVideoCompleted()
                releaseVideo()
            }, 7000)
            mSimpleExoplayer?.volume = 0f
            mSimpleExoplayer?.playWhenReady = true
        } else {
            // Full mode does not start playback here; isPaused marks it as ready so that
            // resumeVideo can start it.
            isPaused = true
            if (mSimpleExoplayer != null){
                videoPlayerCallback?.apply {
                    // Height is passed before width to match the callback's parameter order;
                    // duration is in milliseconds.
                    onVideoReadyToPlay(mSimpleExoplayer?.duration!!, videoSize?.second, videoSize?.first)
                }
            }
            consumptionTimer()
        }

        // Restart from the beginning when positioned at the end
        if ((mSimpleExoplayer?.currentPosition!!.div(100)) == (mSimpleExoplayer?.duration!!.div(100))) {
            mSimpleExoplayer?.seekTo(0)
        }

        if (mPlayerView != null) {
            // Reveals the view that prepare hid, so nothing shows before the player is ready.
            mPlayerView?.alpha = 1.0f
        }
    }

    /**
     * Passing true also rewinds to the start, so the next resume begins from 0.
     */
    fun pauseVideo(resetVideo: Boolean) {
        mSimpleExoplayer?.playWhenReady = false
        if (resetVideo) {
            mSimpleExoplayer?.seekTo(0);
        }

        isPaused = true
    }


    /**
     * Once the player is null, the pending thumbnail timeout and the consumption poll find nothing
     * to act on, and the poll stops.
     */
    fun releaseVideo() {
        thumbnailVideoCompleted = null
        mSimpleExoplayer?.release()
        mSimpleExoplayer = null
    }

    /**
     * Returns the duration in ms when this call started playback, and null when not paused or
     * already released.
     */
    fun resumeVideo(): Long? {
            if (isPaused && mSimpleExoplayer != null) {
                mSimpleExoplayer?.let {
                    it.playWhenReady = true
                    isPaused = false
                    return it.duration
                }
        }

        return null
    }


    // Polls every second until playback passes videoConsumptionTime (in seconds)
    private fun consumptionTimer(){
        Handler(Looper.getMainLooper()).postDelayed({
            mSimpleExoplayer?.let {
                // Polling ends once the event fires or once the player is released.
                if(it.currentPosition/1000 > videoConsumptionTime){
                    videoPlayerCallback?.onVideoConsumptionTimeReached(it.currentPosition/1000)
                } else{
                    consumptionTimer()
                }
            }
        }, 1000)
    }

    fun muteUnmuteVolume(mute:Boolean){
        if(mute){
            mSimpleExoplayer?.volume = 0f
        } else{
            mSimpleExoplayer?.volume = 1f
        }
    }

    private fun cacheMedia(){
        // Uses the same cache name that prepare reads through.
        CacheMediaUtil.cacheMedia(mediaUrl, context, "BitesCache")
    }

    fun prepare(videoPlayerCallback: VideoPlayerCallback? = null) {

        cacheMedia()
        this.videoPlayerCallback = videoPlayerCallback

        mPlayerView?.visibility = View.VISIBLE
        mPlayerView?.alpha = 0.0f


        mSimpleExoplayer = ExoPlayer.Builder(context).build()

        mPlayerView?.player = mSimpleExoplayer

        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "KnowNuggetsSDK"))
        // Reads from the cache and falls back to the default network factory on a miss.
        val cacheDataSourceFactory: CacheDataSource.Factory = CacheDataSource.Factory()
            .setCache(CacheMediaUtil.getDownloadCache(context, "BitesCache"))
            .setUpstreamDataSourceFactory(dataSourceFactory)

        val mediaSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mediaUrl)))
        mSimpleExoplayer?.prepare(mediaSource)
        mSimpleExoplayer?.addListener(this)
        // For full mode, isAutoPlay keeps whatever value the caller set before prepare.
        if(isForThumbnail){
            isAutoPlay = true
        }

    }

}
