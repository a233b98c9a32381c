/*
 * Shows a video announcement nugget by playing its first video item in an ExoPlayer 2 player,
 * keeping a seek bar in step with playback, and showing like, comment, bookmark and acknowledge
 * controls. Their state comes from the base fragment and from live attribute callbacks.
 * onViewCreated resolves the URL and builds the player only for non-SCORM nuggets, then wires the
 * title and menu. onResume, onPause and taps on the container all go through the same play and
 * pause handlers. A self-reposting Runnable on a main-looper Handler drives the seek bar;
 * stopSeeking cancels it on a drag and in onDestroy, where the player is also released.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.databinding.FragmentVideoAnnouncementBinding
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.VideoItem
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Takes the nugget and hands it to the base fragment. It implements Player.EventListener to get
 * playback-state callbacks once playVideo registers it, and NuggetAttributeListener to get like
 * and comment count updates.
 */
class VideoAnnouncementFragment(val mNugget: Nugget) :
    BaseAnnouncementFragment<FragmentVideoAnnouncementBinding>(mNugget), Player.EventListener,
    NuggetAttributesUtils.NuggetAttributeListener {
    /**
     * Assigned only in setExoPlayer, so it stays uninitialised for SCORM nuggets; the play, pause
     * and destroy paths check isInitialized before using it.
     */
    lateinit var simpleExoPlayer: SimpleExoPlayer

    /**
     * Set by setFileNameAndVideoUrl; when the payload name is empty it becomes the nugget key plus
     * an extension.
     */
    var filename: String = ""
    /**
     * Bound to the main looper, so the seek-bar runnable updates views on the UI thread.
     */
    var seekHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the one pending seek-bar update, so stopSeeking can remove it.
     */
    var seekRunnable: Runnable? = null
    /**
     * elapsedRealtime of the last like tap that was accepted; used to drop rapid repeats.
     */
    private var mLastClickTime: Long = 0
    private val COURSE_DATA = "courseScormData"

    var defaultThumb: Drawable? = null
    var videoUrl: String = ""
    var isAutoPlay = true
    var classificationType = ""

    /**
     * Set true when the player reaches STATE_READY, and when the no-internet dialog is confirmed.
     */
    var isVideoLoaded = false
    /**
     * Read only by setExoPlayer, where true skips the network requirement.
     */
    var isScorm: Boolean = false

    /**
     * Shows the play icon even when no player exists, then pauses. It records the pause with the
     * total duration in whole seconds, not the position: 95_400 ms is sent as 95. The seek-bar
     * runnable keeps reposting while paused; only the position stops changing.
     */
    private fun onPauseBtnClicked() {
        binding?.playToggle?.setImageDrawable(
            requireContext().resources
                .getDrawable(R.drawable.play_button_big)
        )
        binding?.playToggle?.visibility = View.VISIBLE
        if (::simpleExoPlayer.isInitialized) {
            simpleExoPlayer.playWhenReady = false
            Helper.recordMediaPauseEvent(
                requireContext(), nugget.key,
                simpleExoPlayer.duration.div(1000).toInt()
            )
        }
    }

    /**
     * Also runs from onResume, so the video resumes every time the fragment returns. For SCORM
     * nuggets it returns before changing the icon.
     */
    private fun onPlayBtnClicked() {
        if (!::simpleExoPlayer.isInitialized) return
        binding?.playToggle?.setImageDrawable(
            requireContext().resources
                .getDrawable(R.drawable.pause_button_big)
        )
        binding?.playToggle?.visibility = View.GONE
        val hours = simpleExoPlayer.duration.div(1000) / 3600
        val minutes = (simpleExoPlayer.duration.div(1000) % 3600) / 60
        val seconds = simpleExoPlayer.duration.div(1000) % 60
        // The play event carries the duration in whole seconds, not the current position.
        Helper.recordMediaPlayEvent(requireContext(), nugget.key, simpleExoPlayer.duration.div(1000).toInt())
        String.format("%02d:%02d", minutes, seconds)
        // Compares position and duration in 100 ms buckets to detect a finished video. For
        // example, position 12_345 and duration 12_399 both give 123, so playback restarts from 0.
        if ((simpleExoPlayer.currentPosition.toInt() / 100).toLong() == simpleExoPlayer.duration / 100
        ) {
            simpleExoPlayer.seekTo(0)
        }
        simpleExoPlayer.playWhenReady = true
        // seekBarProgress restarts the 100 ms updater; startSeekBar installs the drag listener
        // again on every play.
        seekBarProgress()
        startSeekBar()
    }

    /**
     * The fragment becomes a player listener only here, so it gets player callbacks only after a
     * source has been prepared.
     */
    private fun playVideo(mediaSource: MediaSource?) {
        if (mediaSource != null) {
            simpleExoPlayer.prepare(mediaSource)
            simpleExoPlayer.addListener(this)
        } else {
            showToast(R.string.err_playing_video)
        }
    }

    /**
     * Cancels any pending update first, so repeated calls never stack runnables. The bar's max is
     * reset from the duration on every tick, so it follows the duration once the player knows it.
     */
    private fun seekBarProgress() {
        stopSeeking()
        binding?.sbVideo?.max = simpleExoPlayer.duration.toInt()
        // Re-posts itself every 100 ms to keep the seek bar in sync with playback
        seekRunnable = Runnable {
            binding?.sbVideo?.progress = simpleExoPlayer.currentPosition.toInt()
            seekBarProgress()
        }
        seekHandler.postDelayed(seekRunnable!!, 100)
    }

    /**
     * Builds the player with default renderers, track selection and load control, and binds it to
     * the player view. It then prepares a progressive source from videoUrl, so
     * setFileNameAndVideoUrl must run first.
     */
    private fun setExoPlayer() {
        val renderersFactory =
            DefaultRenderersFactory(requireContext())
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
            requireContext(),
            renderersFactory,
            trackSelector,
            loadControl
        )
        binding?.playerView?.player = simpleExoPlayer
        // The default data source factory reads both network and local URIs, and sends a user
        // agent built from the app context.
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                requireContext(), Util.getUserAgent(
                    requireContext(),
                    "KnowNuggetsSDK"
                )
            )
        // Content needs a connection (SCORM is let through). Without one, the player is created but never prepared, and this fragment is
        // never added as its listener.
        if (NetworkUtils.isNetworkConnected((requireContext())) || isScorm) {
            // CacheMediaUtil's cache is a Media3 one, which this ExoPlayer 2 player cannot read
            // through, so the player reads from the source.
            val cacheDataSourceFactory: DataSource.Factory = dataSourceFactory
            val firstSource: MediaSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(Uri.parse(videoUrl))
            playVideo(firstSource)
        } else {
            showNoInternetAlert()
        }
        // isPlaying is false while buffering or paused, so a tap in either state takes the play
        // path.
        binding?.clContainer?.setOnClickListener {
            if (simpleExoPlayer != null) {
                if (simpleExoPlayer.isPlaying) {
                    onPauseBtnClicked()
                } else {
                    onPlayBtnClicked()
                }
            }
        }
    }

    /**
     * Reads only the first video item; an empty video list makes index 0 throw.
     */
    private fun setFileNameAndVideoUrl() {
        filename = (nugget.getPayload().video[0] as VideoItem).filename
        // The name is rebuilt only when it is empty.
        if (filename != null && filename == "") {
            var extension: String?
            val contentType =
                (nugget.getPayload().video[0] as VideoItem).contentType
            // The extension is the subtype of the content type: "video/webm" gives "webm" and a
            // name of key.webm. An empty type falls back to mp4, and a type without "/" makes
            // index 1 throw.
            extension = if (contentType == "") {
                "mp4"
            } else {
                contentType.split("/").toTypedArray()[1]
            }
            filename = nugget.key + "." + extension
        }
        videoUrl =
            (nugget.getPayload().video[0] as VideoItem).url
    }

    /**
     * Registers for live like and comment counts only when both the classification type and the
     * key are non-empty; otherwise those counts are never updated by callbacks.
     */
    private fun setNuggetAttributesLiveListeners() {
        classificationType = nugget.classificationType
        if (!TextUtils.isEmpty(classificationType) && nugget.key != null && !TextUtils.isEmpty(
                nugget.key
            )
        ) {
            val nuggetAttributesUtils = NuggetAttributesUtils()
            nuggetAttributesUtils.setListener(this)
            nuggetAttributesUtils.setAttributesListener(
                requireContext(),
                classificationType,
                nugget.key
            )
        }
    }

    /**
     * Inflates the binding without a parent view.
     */
    override fun getViewBinding(): FragmentVideoAnnouncementBinding {
        return FragmentVideoAnnouncementBinding.inflate(layoutInflater)
    }

    /**
     * Non-SCORM nuggets resolve the URL before building the player. SCORM nuggets skip both, but
     * still get the title and menu wiring.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!nugget.isIsScorm()) {
            setFileNameAndVideoUrl()
            setExoPlayer()
        }
        setTitle()
    }

    /**
     * Besides the title, it hides the save action and wires like, bookmark, comment and
     * acknowledge. It starts the attribute listener last, after the views are set up.
     */
    private fun setTitle() {
        val videoTitle = mNugget.name
        videoTitle?.run {
            binding?.tvTitle?.setText(this)
        }
        binding?.menuLayout?.rlSaveLayout?.visibility = View.GONE
        binding?.menuLayout?.rlLikeLayout?.setOnClickListener {
            onLikeClicked()
        }
        binding?.menuLayout?.ivLike?.let {
            setLikeUnLikeListener(it, true)
        }
        binding?.menuLayout?.rlBookmarkLayout?.setOnClickListener {
            onBookmarkLayoutClicked()
        }
        binding?.menuLayout?.rlCommentsLayout?.setOnClickListener {
            showComments()
        }
        binding?.bAcknowledge?.setOnClickListener { onAcknowledgeClicked() }
        updateAgreeButton()
        setNuggetAttributesLiveListeners()
    }

    /**
     * Updates the shown count right away instead of waiting for the server value. The count text
     * must parse as an Int, or toInt throws.
     */
    fun onLikeClicked() {
        // Ignore repeated taps within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        if (isNuggetLiked) {
            isNuggetLiked = false
            NuggetAttributesUtils.unLikeNugget(requireContext(), mNugget)
            binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
            val initialLikeVal = binding?.menuLayout?.tvLikeCount?.text
            // Keeps the count from going negative: "0" gives max(1,0)-1 = 0, and "5" gives 4.
            val updatedLikeval = max(1, initialLikeVal.toString().toInt()) - 1
            binding?.menuLayout?.tvLikeCount?.text = updatedLikeval.toString()
            binding?.menuLayout?.tvLikeCount?.setTextColor(resources.getColor(R.color.white))
        } else {
            isNuggetLiked = true
            NuggetAttributesUtils.likeNugget(requireContext(), mNugget)
            binding?.menuLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
            val initialLikeVal = binding?.menuLayout?.tvLikeCount?.text
            val updatedLikeval = initialLikeVal.toString().toInt() + 1
            binding?.menuLayout?.tvLikeCount?.text = updatedLikeval.toString()
            binding?.menuLayout?.tvLikeCount?.setTextColor(resources.getColor(R.color.knowColorPrimary))
        }
    }

    /**
     * A count of 0.0 always shows the plain icon; any other count shows the icon that matches
     * isNuggetLiked.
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
        // A null count leaves the text unchanged. roundToInt rounds 2.5 to 3 and throws on NaN,
        // which the empty catch swallows.
        if (likeCount != null) {
            try {
                binding?.menuLayout?.tvLikeCount?.text = likeCount.roundToInt().toString()
            } catch (e: Exception) {
            }
        }
    }

    override fun onCommentCountChanged(commentCount: Double?) {
        // A null count throws at the !! before any view changes. Both branches set the same icon;
        // only a positive count turns the text to the primary colour.
        if (commentCount!! > 0) {
            binding?.menuLayout?.ivComment?.setImageResource(R.drawable.comment_white_big)
            binding?.menuLayout?.tvCommentCount?.setTextColor(requireContext().resources.getColor(R.color.knowColorPrimary))
        } else {
            binding?.menuLayout?.ivComment?.setImageResource(R.drawable.comment_white_big)
        }
        commentCount.let {
            try {
                binding?.menuLayout?.tvCommentCount?.text =
                    commentCount.roundToInt().toString()
            } catch (e: Exception) {
            }
        }
    }

    override fun bookMarkButton(enable: Boolean) {
        if (enable) {
            binding?.menuLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_active_big)
        } else {
            binding?.menuLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_white_big)
        }
    }

    override fun setConfirmed() {
        binding?.bAcknowledge?.setText(R.string.confirmed)
    }

    /**
     * Always makes the button visible. Disagreement dims it to 0.3 alpha and disables it, and the
     * state is mirrored into confirmButtonEnabled.
     */
    override fun toggleAgreeButton(isAgree: Boolean) {
        binding?.bAcknowledge?.visibility = View.VISIBLE
        binding?.bAcknowledge?.alpha = if (isAgree) 1f else 0.3f
        binding?.bAcknowledge?.isEnabled = isAgree
        binding?.bAcknowledge?.isClickable = isAgree
        confirmButtonEnabled = isAgree
    }

    /**
     * These overrides, and the similar ones below, only delegate to the interface defaults.
     */
    override fun onTimelineChanged(
        timeline: Timeline,
        manifest: Any?,
        reason: Int
    ) {
        super.onTimelineChanged(timeline, manifest, reason)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        super.onTracksChanged(trackGroups, trackSelections)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onPlayerStateChanged(
        playWhenReady: Boolean,
        playbackState: Int
    ) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // STATE_IDLE and STATE_BUFFERING are not handled.
        when (playbackState) {
            Player.STATE_READY -> {
                isVideoLoaded = true
                if (simpleExoPlayer != null) {
                    if (simpleExoPlayer.videoFormat != null) {
                        val videoFormat = simpleExoPlayer.videoFormat!!
                        var width: Int = videoFormat.width
                        var height: Int
                        if (videoFormat.rotationDegrees == 90 || videoFormat.rotationDegrees == 270
                        ) {
                            height = simpleExoPlayer.videoFormat?.height!!
                            width = simpleExoPlayer.videoFormat?.width!!
                        }
                    }
                }
                if (!isAutoPlay) {
                    simpleExoPlayer.playWhenReady
                }
            }
            Player.STATE_ENDED -> {
                // Loop the video from the start
                simpleExoPlayer.seekTo(0)
                // Setting playWhenReady after the seek restarts playback at once, so playback
                // loops until pause.
                simpleExoPlayer.playWhenReady = true
            }
        }
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onSeekProcessed() {
        super.onSeekProcessed()
    }

    /**
     * Hides the thumb until the user drags. mutate() gives this SeekBar its own drawable state, so
     * the alpha change does not reach other views that share the drawable.
     */
    private fun startSeekBar() {
        val defaultThumb = binding?.sbVideo?.thumb?.mutate()
        defaultThumb?.alpha = 0
        binding?.sbVideo?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            // Stops the updater so position ticks do not overwrite the drag, and shows the thumb
            // at alpha 225 of 255.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                stopSeeking()
                val customThumb = binding?.sbVideo?.thumb?.mutate()
                customThumb?.alpha = 225
            }

            // Progress is in milliseconds because the bar's max is the duration, so progress
            // 30_000 seeks to 30 s. The updater then restarts and the thumb is hidden again.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    simpleExoPlayer.seekTo(seekBar.progress.toLong())
                }
                seekBarProgress()
                val customThumb = binding?.sbVideo?.thumb?.mutate()
                customThumb?.alpha = 0
            }
        })
    }

    /**
     * Removes only the stored runnable; nothing happens if none has been scheduled.
     */
    private fun stopSeeking() {
        if (seekRunnable != null) seekHandler.removeCallbacks(seekRunnable!!)
    }

    /**
     * Shown only while the activity exists and is not finishing. The dialog cannot be dismissed
     * without its button, which only sets isVideoLoaded. Any exception is printed instead of
     * thrown.
     */
    private fun showNoInternetAlert() {
        try {
            val activity: Activity? = getActivity()
            if (activity != null && !activity.isFinishing()) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet_connection)
                    .setMessage(
                        R.string.please_connect_try_again
                    )
                    .setCancelable(false)
                    .setPositiveButton(
                        android.R.string.yes
                    ) { dialog, which -> isVideoLoaded = true }
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Makes the count visible as well as setting it.
     */
    override fun setCommentCount(count: String) {
        binding?.menuLayout?.tvCommentCount?.text = count
        binding?.menuLayout?.tvCommentCount?.visibility = View.VISIBLE
    }

    override fun hideAgreeButton() {
        binding?.bAcknowledge?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        onPlayBtnClicked()
    }

    override fun onPause() {
        super.onPause()
        onPauseBtnClicked()
    }

    /**
     * Stops the updater before releasing the player, so no pending tick reads it afterwards; the
     * listener is removed before release.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopSeeking()
        if (::simpleExoPlayer.isInitialized) {
            simpleExoPlayer.removeListener(this)
            simpleExoPlayer.release()
        }
    }
}
