/*
 * Wraps an ExoPlayer that streams one media URL through an on-disk cache into a PlayerView, and
 * reports readiness, consumption time and completion to listeners. initializePlayer builds the
 * player and registers this object as its listener. The first READY state after that runs
 * prepareFirstFrame, which either starts playback at once (preview or resume mode) or leaves it
 * pending until resumeIfPending is called. A one-second main-thread timer compares the position
 * against consumptionTimeSec. On a playback error the player is rebuilt with a fallback URL, or
 * released when none is returned.
 */
package app.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper

class VideoPlayer(
    private var playerView: PlayerView?,
    private var mediaUrl: String,
    private val context: Context,
    private val isPreview: Boolean
) : Player.Listener {
    private var player: ExoPlayer? = null
    private var completionListener: VideoFeedController.CompletionListener? = null
    /**
     * Set when the first frame is ready but playback was not started, or when playback is paused;
     * resumeIfPending consumes it.
     */
    private var pendingPlay = false
    /**
     * Threshold in seconds that the polling timer waits for before it reports consumption; 0
     * reports on the first tick.
     */
    private var consumptionTimeSec: Long = 0
    private var resumeOnReady = false
    private var playbackListener: PlaybackListener? = null
    /**
     * Makes the next STATE_READY run prepareFirstFrame once; it is cleared afterwards, so later
     * READY states after buffering skip it.
     */
    private var pendingSetup = true
    /**
     * Displayed (width, height), swapped for 90 or 270 degree rotation; null until READY, or when
     * the player has no video format.
     */
    private var videoSize: Pair<Int, Int>? = null

    interface PlaybackListener {
        fun onVideoConsumptionTimeReached(seconds: Long)
        fun onVideoReadyToPlay(duration: Long, height: Int?, width: Int?)
    }

    /**
     * Takes the instance explicitly because it runs from a delayed preview callback; it notifies
     * completion before release because release clears the listener.
     */
    private fun completeAndRelease(videoPlayer: VideoPlayer) {
        videoPlayer.completionListener?.onVideoCompleted()
        videoPlayer.release()
    }

    fun setCompletionListener(listener: VideoFeedController.CompletionListener?) {
        completionListener = listener
    }

    fun initializePlayer(playbackListener: PlaybackListener? = null) {
        cacheMediaUrl()
        this.playbackListener = playbackListener
        // The view is visible but transparent until prepareFirstFrame sets alpha to 1.
        playerView?.visibility = View.VISIBLE
        playerView?.alpha = 0f
        player = ExoPlayer.Builder(context).build()
        playerView?.player = player

        val dataSourceFactory: DataSource.Factory = if (mediaUrl.startsWith("content://")) {
            DefaultDataSource.Factory(context)
        } else {
            DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, "KnowNuggetsSDK"))
                .setConnectTimeoutMs(10000)
                .setReadTimeoutMs(10000)
                .setAllowCrossProtocolRedirects(true)
        }

        // Reads are served from the shared cache when the data is there;
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache error fall back to the upstream source.
        val cacheDataSourceFactory =
            CacheDataSource.Factory().setCache(CacheMediaUtil.getDownloadCache(context, "BitesCache"))
                .setUpstreamDataSourceFactory(dataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        val mediaItem = MediaItem.fromUri(Uri.parse(mediaUrl))
        val mediaSource =
            ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem)
        player?.setMediaSource(mediaSource)
        player?.prepare()
        player?.addListener(this)
        // First-frame setup is always redone on the next READY state.
        pendingSetup = true
    }

    private fun cacheMediaUrl() {
        CacheMediaUtil.cacheMedia(mediaUrl, context, "BitesCache")
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        handlePlaybackState(playWhenReady, playbackState)
    }

    private fun handlePlaybackState(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                player?.let { p ->
                    videoSize = p.videoFormat?.let { fmt ->
                        val w = fmt.width
                        val h = fmt.height
                        val rot = fmt.rotationDegrees
                        // Example: a 1920x1080 format with rotationDegrees 90 becomes (1080,
                        // 1920).
                        if (rot == 90 || rot == 270) h to w else w to h
                    }
                }
                if (pendingSetup) {
                    prepareFirstFrame()
                    pendingSetup = false
                }
            }

            Player.STATE_ENDED -> {
                // Reports the final position in whole seconds, then fires completion and drops the
                // listener, so a repeated ENDED state does not fire it again.
                player?.let { playbackListener?.onVideoConsumptionTimeReached(it.currentPosition / 1000) }
                completionListener?.onVideoCompleted()
                completionListener = null
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Retry with a fallback URL if one is available, otherwise give up.
        mediaUrl = MediaBaseUrlWrapper.returnMediaURlOnError(mediaUrl) ?: ""
        // An empty result ends the attempt; previews report completion first, because release
        // clears the listener.
        if (mediaUrl.isEmpty()) {
            if (isPreview) completionListener?.onVideoCompleted()
            release()
            return
        }
        // The old player is detached and released before initializePlayer builds a new one for the
        // fallback URL, keeping the same playback listener.
        player?.removeListener(this)
        player?.release()
        player = null
        initializePlayer(playbackListener)
    }

    /**
     * Runs on each timer tick. Once the position in whole seconds reaches consumptionTimeSec, it
     * reports and stops; otherwise it schedules another tick. A null player also ends the loop.
     * Example: with a threshold of 5, it fires on the first tick at or after 5000 ms.
     */
    private fun reportConsumptionTick(videoPlayer: VideoPlayer) {
        Log.d("Bites_Timer_A", (videoPlayer.player?.currentPosition?.div(1000) ?: 0).toString())
        videoPlayer.player?.let { p ->
            if (p.currentPosition / 1000 >= videoPlayer.consumptionTimeSec) {
                videoPlayer.playbackListener?.onVideoConsumptionTimeReached(p.currentPosition / 1000)
                Log.d("Bites_Timer_B", (p.currentPosition / 1000).toString())
                return
            }
            videoPlayer.startConsumptionTimer()
        }
    }

    private fun startConsumptionTimer() {
        // Posts a single tick one second later on a new main-thread Handler.
        Handler(Looper.getMainLooper()).postDelayed({ reportConsumptionTick(this) }, 1000)
    }

    /**
     * Runs once per initializePlayer, on the first READY state. A preview plays muted and
     * completes and releases after 7 seconds. resumeOnReady plays at once, without consumption
     * tracking. Otherwise playback waits for resumeIfPending, the listener receives the duration
     * and (height, width), and the consumption timer starts.
     */
    private fun prepareFirstFrame() {
        if (isPreview) {
            // Previews play muted and finish after a fixed delay.
            Handler(Looper.getMainLooper()).postDelayed({ completeAndRelease(this) }, 7000)
            player?.volume = 0f
            player?.playWhenReady = true
        } else if (resumeOnReady) {
            player?.playWhenReady = true
        } else {
            pendingPlay = true
            player?.let { p ->
                playbackListener?.onVideoReadyToPlay(
                    p.duration,
                    videoSize?.second,
                    videoSize?.first
                )
            }
            startConsumptionTimer()
        }

        // Restart from the beginning when the position is already at the end.
        if (player!!.currentPosition / 100 == player!!.duration / 100) player?.seekTo(0L)
        // Shows the view that initializePlayer left transparent.
        playerView?.alpha = 1f
    }

    fun setMuted(muted: Boolean) {
        if (muted) player?.volume = 0f else player?.volume = 1f
    }

    /**
     * Clears the completion listener first, so a later ENDED state or preview timeout no longer
     * notifies it.
     */
    fun release() {
        completionListener = null
        player?.release()
        player = null
    }

    override fun onEvents(player: Player, events: Player.Events) {}

    fun isPendingPlay(): Boolean {
        return pendingPlay
    }

    /**
     * Starts playback only when it is pending and a player exists, then clears the flag and
     * returns the duration in ms; otherwise it returns null and changes nothing.
     */
    fun resumeIfPending(): Long? {
        if (pendingPlay) {
            player?.let {
                it.playWhenReady = true
                pendingPlay = false
                return player?.duration
            }
        }
        return null
    }

    fun getPlayerView(): PlayerView? {
        return playerView
    }

    fun setPlayerView(playerView: PlayerView?) {
        this.playerView = playerView
    }

    fun setMediaUrl(mediaUrl: String) {
        this.mediaUrl = mediaUrl
    }

    fun setResumeOnReady(resumeOnReady: Boolean) {
        this.resumeOnReady = resumeOnReady
    }

    fun setConsumptionTimeSec(consumptionTimeSec: Long) {
        this.consumptionTimeSec = consumptionTimeSec
    }

    /**
     * Marks playback as pending, so a later resumeIfPending starts it again.
     */
    fun pausePlayback(seekToStart: Boolean) {
        player?.playWhenReady = false
        if (seekToStart) player?.seekTo(0)
        pendingPlay = true
    }

    fun setPendingSetup(pendingSetup: Boolean) {
        this.pendingSetup = pendingSetup
    }
}
