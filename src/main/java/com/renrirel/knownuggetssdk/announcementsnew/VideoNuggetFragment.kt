/*
 * Plays a nugget's first video in a fragment and handles the like, bookmark, comment and
 * acknowledge controls around it. onViewCreated first reads the video URL, then builds the player
 * (both skipped for SCORM nuggets), and then wires the views, which also starts the attribute
 * fetch. onResume and onPause drive startPlayback and pausePlayback. startPlayback starts a
 * main-thread loop that copies the playback position into the seek bar every 100 ms. The player
 * reports back through the Player.Listener overrides, and only onPlayerStateChanged adds
 * behaviour: it loops the video at its end and marks the nugget consumed.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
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
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import app.databinding.VideoAnnouncementBinding

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils

import kotlin.math.roundToInt

/**
 * The fragment is its own Player.Listener, registered in prepareSource, and its own attribute
 * listener, registered in fetchAttributes.
 */
class VideoNuggetFragment constructor(nugget: Nugget) : NuggetCommentsFragment<VideoAnnouncementBinding>(nugget), Player.Listener, NuggetAttributesUtils.NuggetAttributeListener {
    /**
     * Set in extractVideoInfo, either from the payload or built as key plus extension when the
     * payload gives an empty filename.
     */
    private var fileName: String? = ""
    /**
     * Filled by extractVideoInfo, which must run before initPlayer parses it into a MediaItem.
     */
    private var videoUrl: String? = ""
    private var autoPlay: Boolean = true
    /**
     * Assigned only in initPlayer, which SCORM nuggets skip. Entry points reached from lifecycle
     * or clicks check isInitialized first. The progress and seek code relies on being reached only
     * through startPlayback.
     */
    lateinit var simpleExoPlayer: ExoPlayer
    override fun createBinding(): VideoAnnouncementBinding {
        return VideoAnnouncementBinding.inflate(layoutInflater)
    }

    /**
     * Cache name passed to CacheMediaUtil.getDownloadCache, so streamed bytes land in that named
     * download cache.
     */
    private val cacheName: String = "courseScormData"
    /**
     * Becomes true when the player reaches STATE_READY or when the user taps the button on the
     * no-internet dialog.
     */
    private var isReady: Boolean = false
    /**
     * The order matters: extractVideoInfo fills videoUrl before initPlayer reads it. setupViews
     * runs for SCORM nuggets too, even though they get no player.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!currentNugget().isIsScorm) {
            extractVideoInfo()
            initPlayer()
        }

        setupViews()
    }

    /**
     * Bound to the main looper so the progress runnable can update the seek bar view directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keeps the last posted runnable so stopProgressUpdates can cancel it before another is
     * posted.
     */
    private var progressRunnable: Runnable? = null
    /**
     * Left false here, so initPlayer prepares a source only while the network is connected.
     */
    private var allowOffline: Boolean = false
    /**
     * Shows the play icon and pauses by clearing playWhenReady. The pause event is recorded with
     * the total duration in whole seconds (125,400 ms gives 125), not the position. The progress
     * loop keeps running after a pause.
     */
    private fun pausePlayback() {
        binding?.playToggle?.setImageDrawable(
            requireContext().resources.getDrawable(AppResources.drawable.play_button_big)
        )
        binding?.playToggle?.visibility = View.VISIBLE
        if (::simpleExoPlayer.isInitialized) {
            simpleExoPlayer.playWhenReady = false
            Helper.recordMediaPauseEvent(
                requireContext(),
                currentNugget().getKey(),
                simpleExoPlayer.duration.div(1000).toInt()
            )
        }
    }

    /**
     * Returns at once when no player exists, which covers SCORM nuggets and the first onResume
     * before initPlayer has run.
     */
    private fun startPlayback() {
        if(::simpleExoPlayer.isInitialized.not()){
            return
        }
        binding?.playToggle?.setImageDrawable(
            requireContext().resources.getDrawable(AppResources.drawable.pause_button_big)
        )
        binding?.playToggle?.visibility = View.GONE
        // For a duration of 3,725,000 ms: 3725 s mod 3600 gives 125, so minutes is 2, and 3725 mod
        // 60 gives 5 seconds. Whole hours are dropped.
        val totalSeconds = simpleExoPlayer.duration / 1000 % 3600
        val minutes = totalSeconds / 60
        val seconds = simpleExoPlayer.duration / 1000 % 60
        Helper.recordMediaPlayEvent(
            requireContext(),
            currentNugget().getKey(),
            simpleExoPlayer.duration.div(1000).toInt()
        )
        String.format("%02d:%02d", minutes, seconds)
        // Both values are truncated to 100 ms steps, so a position inside the last partial step
        // counts as the end. For example, a position of 59,950 ms and a duration of 59,999 ms both
        // give 599.
        val progress = simpleExoPlayer.currentPosition.toInt() / 100
        val duration = simpleExoPlayer.duration / 100
        // Restart from the beginning when playback already reached the end
        if (progress.toLong() == duration) {
            simpleExoPlayer.seekTo(0L)
        }
        // Each call restarts the progress loop and installs a fresh seek bar listener, replacing
        // the previous one.
        simpleExoPlayer.playWhenReady = true
        startProgressUpdates()
        setupSeekBar()
    }

    /**
     * The seek bar max is the duration in milliseconds, so progress and seeks use the same unit.
     * Any pending runnable is cancelled before a new one is posted 100 ms later. updateProgress
     * calls back here, which forms a self-rescheduling loop that only one runnable drives at a
     * time.
     */
    private fun startProgressUpdates() {
        binding?.seekBar?.max = simpleExoPlayer.duration.toInt()
        stopProgressUpdates()
        progressRunnable = Runnable { updateProgress() }
        handler.postDelayed(progressRunnable!!, 100)
    }

    /**
     * Removes only the pending post; progressRunnable keeps its reference, and the next start
     * replaces it.
     */
    private fun stopProgressUpdates() {
        progressRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Copies the current position in milliseconds into the seek bar and schedules the next tick
     * through startProgressUpdates.
     */
    private fun updateProgress() {
        binding?.seekBar?.progress = simpleExoPlayer.currentPosition.toInt()
        startProgressUpdates()
    }

    /**
     * Builds the player and attaches it to the view before any source exists. It then prepares a
     * cached progressive source, or shows the no-internet dialog, and finally wires tap-to-toggle
     * on the root layout.
     */
    private fun initPlayer() {
        simpleExoPlayer = ExoPlayer.Builder(requireContext()).build()
        binding?.playerView?.player = simpleExoPlayer

        // Plain HTTP upstream with the library's default timeouts. setAllowCrossProtocolRedirects
        // lets redirects switch between http and https.
        val baseDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(Util.getUserAgent(requireContext(), "KnowNuggetsSDK"))
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            .setAllowCrossProtocolRedirects(true)
        // When offline, no source is prepared and no player listener is added. The player then
        // stays empty until the fragment is recreated.
        if (NetworkUtils.isNetworkConnected(requireContext()) || allowOffline) {
            val mediaItem = MediaItem.fromUri(Uri.parse(videoUrl))
            val simpleCache = CacheMediaUtil.getDownloadCache(requireContext(), cacheName)
            val cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(simpleCache as Cache)
                .setUpstreamDataSourceFactory(baseDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            val mediaSource =
                ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem)
            prepareSource(mediaSource)
        } else {
            showNoInternetDialog()
        }
        // This listener is set whether or not a source was prepared. Tapping an empty player calls
        // startPlayback, which sets playWhenReady but has nothing to play.
        binding?.rootLayout?.setOnClickListener {
            if ( ::simpleExoPlayer.isInitialized && simpleExoPlayer.isPlaying) {
                pausePlayback()
            } else {
                startPlayback()
            }
        }
    }

    /**
     * Elapsed-realtime timestamp of the last accepted like tap, used to debounce toggleLike.
     */
    private var lastClickTime: Long = 0
    /**
     * Ignores taps within 500 ms of the previous accepted tap. It flips the local liked state,
     * calls the like or unlike utility, and updates the icon and count text at once rather than
     * waiting for a server count.
     */
    fun toggleLike() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return
        lastClickTime = SystemClock.elapsedRealtime()

        if (isLiked()) {
            setLiked(false)
            NuggetAttributesUtils.unLikeNugget(requireContext(), nugget)
            binding?.nuggetAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_big)
            val likeCount = binding?.nuggetAttributes?.likeCount?.text
            // max(1, n) keeps the shown count from dropping below zero: a label of "0" becomes 1
            // and then shows 0 again. toInt throws if the label does not hold a plain integer.
            val value = Math.max(1, likeCount.toString().toInt())
            binding?.nuggetAttributes?.likeCount?.text = (value - 1).toString()
            binding?.nuggetAttributes?.likeCount?.setTextColor(resources.getColor(AppResources.color.white))
        } else {
            setLiked(true)
            NuggetAttributesUtils.likeNugget(requireContext(), nugget)
            binding?.nuggetAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_active_big)
            val likeCount = binding?.nuggetAttributes?.likeCount?.text
            val value = likeCount.toString().toInt()
            binding?.nuggetAttributes?.likeCount?.text = (value + 1).toString()
            binding?.nuggetAttributes?.likeCount?.setTextColor(resources.getColor(AppResources.color.knowColorPrimary))
        }
    }

    /**
     * Registers this fragment as the player listener only after prepare. No state callbacks arrive
     * unless a source was prepared, and a null source shows an error toast instead.
     */
    private fun prepareSource(
        mediaSource: MediaSource?
    ) {
        if (mediaSource != null) {
            simpleExoPlayer.prepare(mediaSource)
            simpleExoPlayer.addListener(this)
            return
        }
        showToast(AppResources.string.err_playing_video)
    }

    /**
     * Skips the dialog when the fragment is detached or its activity is finishing. Because the
     * dialog cannot be cancelled, the user must tap the button, which sets isReady. Any exception
     * while building the dialog is only printed.
     */
    private fun showNoInternetDialog() {
        try {
            if (activity == null || requireActivity().isFinishing()) {
                return
            }
            AlertDialog.Builder(requireContext())
                .setTitle(AppResources.string.no_internet_connection)
                .setMessage(AppResources.string.please_connect_try_again)
                .setCancelable(false)
                .setPositiveButton(
                    android.R.string.yes
                ) { _, _ -> isReady = true }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads only the first video entry of the payload. A null filename stays null, and only an
     * empty one is rebuilt from the key and content type. An empty content type gives mp4.
     * Otherwise the text after the first slash is used, so "video/webm" gives "webm"; a null type
     * or one without a slash throws.
     */
    private fun extractVideoInfo() {
        fileName = currentNugget().getPayload().video.get(0).filename
        if (fileName != null && fileName == "") {
            val contentType: String? = currentNugget().getPayload().video.get(0).contentType
            val type: String
            type = if (contentType == "") {
                "mp4"
            } else {
                contentType!!.split("/").toTypedArray()[1]
            }
            fileName = currentNugget().getKey() + "." + type
        }
        videoUrl = currentNugget().getPayload().video.get(0).url
    }

    private var classificationType: String = ""
    /**
     * Returns early, with no listener set, when the classification type is empty or the key is
     * null or empty. Otherwise a new NuggetAttributesUtils gets this fragment as its listener and
     * is started with the context, type and key.
     */
    private fun fetchAttributes() {
        classificationType = currentNugget().getClassificationType()
        if (classificationType.isEmpty() || currentNugget().getKey()
                .isNullOrEmpty()
        ) return
        NuggetAttributesUtils().apply {
            setListener(this@VideoNuggetFragment)
            setAttributesListener(
                requireContext(),
                classificationType,
                currentNugget().getKey()
            )
        }
    }

    /**
     * Wires the attribute buttons; the share button calls toggleBookmark. handleAgreement and
     * fetchAttributes run last, after all click listeners exist.
     */
    private fun setupViews() {
        nugget.getName()?.let {
            binding?.title?.text = it
        }
        binding?.nuggetAttributes?.hiddenView?.visibility = View.GONE
        binding?.nuggetAttributes?.likeButton?.setOnClickListener {
            toggleLike()
        }
        // Passes true to updateLikeIcon for the like icon.
        binding?.nuggetAttributes?.likeIcon?.let { it1 -> updateLikeIcon(it1, true) }
        binding?.nuggetAttributes?.shareButton?.setOnClickListener {
            toggleBookmark()
        }
        binding?.nuggetAttributes?.commentsButton?.setOnClickListener {
            openComments()
        }
        binding?.acknowledgeButton?.setOnClickListener { onAcknowledgeClicked() }

        handleAgreement()
        fetchAttributes()
    }

    /**
     * Always shows the acknowledge button and only dims it (alpha 0.3) when disabled. The enabled
     * state is mirrored into confirmButtonEnabled.
     */
    override fun setEnabledState(enabled: Boolean) {
        binding?.acknowledgeButton?.visibility = View.VISIBLE
        binding?.acknowledgeButton?.alpha = if (enabled) 1f else 0.3f
        binding?.acknowledgeButton?.isEnabled = enabled
        binding?.acknowledgeButton?.isClickable = enabled
        confirmButtonEnabled = enabled
    }

    override fun hideActions() {
        binding?.acknowledgeButton?.visibility = View.GONE
    }

    override fun showConfirmed() {
        binding?.acknowledgeButton?.setText(AppResources.string.confirmed)
    }

    override fun setBookmarked(bookmarked: Boolean) {
        if (bookmarked) {
            binding?.nuggetAttributes?.bookmarkIcon?.setImageResource(AppResources.drawable.bookmark_active_big)
        } else {
            binding?.nuggetAttributes?.bookmarkIcon?.setImageResource(AppResources.drawable.bookmark_white_big)
        }
    }

    override fun setCommentCount(count: String) {
        binding?.nuggetAttributes?.commentCount?.text = count
        binding?.nuggetAttributes?.commentCount?.visibility = View.VISIBLE
    }

    /**
     * A null count throws at the non-null assertion before the try block. Both branches set the
     * same icon; a positive count also turns the text the primary colour. roundToInt rounds 2.5 up
     * to 3. A NaN count throws inside the try, and the exception is swallowed, leaving the old
     * text.
     */
    override fun onCommentCountChanged(count: Double?) {
        if (count!! > 0) {
            binding?.nuggetAttributes?.commentIcon?.setImageResource(AppResources.drawable.comment_white_big)
            binding?.nuggetAttributes?.commentCount?.setTextColor(requireContext().resources.getColor(AppResources.color.knowColorPrimary))
        } else {
            binding?.nuggetAttributes?.commentIcon?.setImageResource(AppResources.drawable.comment_white_big)
        }
        try {
            val intNum: Int = count.roundToInt()
            binding?.nuggetAttributes?.commentCount?.text = intNum.toString()
        } catch (_: Exception) {
        }
    }

    /**
     * Like every pass-through override below, this forwards to Player.Listener's default body,
     * which the qualified super call selects.
     */
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        super<Player.Listener>.onAvailableCommandsChanged(availableCommands)
    }

    /**
     * A count of exactly 0.0 shows the plain icon even if liked. Otherwise the icon follows
     * isLiked. A null count takes the isLiked path, then fails at the non-null assertion inside
     * the try, so the label keeps its old text.
     */
    override fun onLikeCountChanged(count: Double?) {
        if (count == 0.0) {
            binding?.nuggetAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_big)
        } else {
            if (isLiked()) {
                binding?.nuggetAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_active_big)
                binding?.nuggetAttributes?.likeCount?.setTextColor(requireContext().resources.getColor(AppResources.color.knowColorPrimary))
            } else {
                binding?.nuggetAttributes?.likeIcon?.setImageResource(AppResources.drawable.mdi_like_big)
            }
        }
        try {
            val intNum: Int = count!!.roundToInt()
            binding?.nuggetAttributes?.likeCount?.text = intNum.toString()
        } catch (_: Exception) {
        }
    }

    /**
     * Cancels the progress loop before releasing, so no tick reads the released player. The
     * listener is removed before release, and the isInitialized guard covers SCORM nuggets.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressUpdates()
        if (::simpleExoPlayer.isInitialized) {
            simpleExoPlayer.removeListener(this)
            simpleExoPlayer.release()
        }
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
        super<Player.Listener>.onAudioAttributesChanged(audioAttributes)
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        super<Player.Listener>.onAudioSessionIdChanged(audioSessionId)
    }

    override fun onCues(cues: CueGroup) {
        super<Player.Listener>.onCues(cues)
    }

    override fun onCues(cues: MutableList<Cue>) {
        super<Player.Listener>.onCues(cues)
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

    override fun onIsPlayingChanged(isPlayingVideo: Boolean) {
        super<Player.Listener>.onIsPlayingChanged(isPlayingVideo)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super<Player.Listener>.onLoadingChanged(isLoading)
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
     * Every fragment pause also pauses the video and records a pause event when a player exists.
     */
    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super<Player.Listener>.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super<Player.Listener>.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
        super<Player.Listener>.onPlaybackStateChanged(playbackState)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super<Player.Listener>.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onPlayerError(error: PlaybackException) {
        super<Player.Listener>.onPlayerError(error)
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super<Player.Listener>.onPlayerErrorChanged(error)
    }

    /**
     * STATE_ENDED replays the video from the start, and STATE_READY sets isReady.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super<Player.Listener>.onPlayerStateChanged(playWhenReady, playbackState)
        when (playbackState) {
            // Loop the video once it has ended
            Player.STATE_ENDED -> {
                // A video watched to its end counts as consumed, once, which lets it be confirmed.
                if (currentNugget().feedConsumedAt == 0L) markNuggetConsumedIfNeeded()
                // Seeking to 0 with playWhenReady true restarts the video. The progress loop keeps
                // running, so the seek bar follows back to zero.
                simpleExoPlayer.seekTo(0)
                simpleExoPlayer.playWhenReady = true
            }

            Player.STATE_READY -> {
                isReady = true
                if (simpleExoPlayer.videoFormat != null) {
                    val videoFormat = simpleExoPlayer.videoFormat!!
                    val currentWidth = videoFormat.width
                    val rotationDegrees = videoFormat.rotationDegrees
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        val currentHeight = simpleExoPlayer.videoFormat!!.height
                        val rotatedWidth = simpleExoPlayer.videoFormat!!.width
                    }
                }

                if (!autoPlay) {
                    if (simpleExoPlayer.playWhenReady) {

                    } else {

                    }
                }
            }
        }
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
        super<Player.Listener>.onPlaylistMetadataChanged(mediaMetadata)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super<Player.Listener>.onPositionDiscontinuity(oldPosition, newPosition, reason)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super<Player.Listener>.onPositionDiscontinuity(reason)
    }

    override fun onRenderedFirstFrame() {
        super<Player.Listener>.onRenderedFirstFrame()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super<Player.Listener>.onRepeatModeChanged(repeatMode)
    }

    /**
     * Every resume calls startPlayback, which records a play event and starts or restarts the
     * video. Without a player it returns early.
     */
    override fun onResume() {
        super.onResume()
        startPlayback()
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

    /**
     * Hides the seek bar thumb until a drag begins. mutate gives this seek bar its own drawable
     * state, so the alpha change does not reach other users of the same drawable.
     */
    private fun setupSeekBar() {
        binding?.seekBar?.thumb?.mutate()?.alpha = 0

        binding?.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            // Stops the loop during a drag so ticks do not overwrite the position the user is
            // choosing. Alpha 225 of 255 makes the thumb nearly opaque.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                stopProgressUpdates()
                binding?.seekBar?.thumb?.mutate()?.alpha = 225
            }

            // Progress is in milliseconds because max was set to the duration in milliseconds, so
            // it can be passed to seekTo as is. The loop then restarts and the thumb is hidden
            // again.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    simpleExoPlayer.seekTo(it.progress.toLong())
                }
                startProgressUpdates()
                binding?.seekBar?.thumb?.mutate()?.alpha = 0
            }
        })
    }
}
