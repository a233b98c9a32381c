/*
 * Plays one audio URL with ExoPlayer inside a play/pause control, showing a loading spinner, a
 * progress bar and the elapsed time, and reporting when the audio counts as consumed. publish()
 * stores the narrate callback and resets state, then builds the player unless setup is skipped.
 * The first STATE_READY after a build sets up the progress bar, starts a 100 ms main-thread
 * polling loop, notifies the callback and may autoplay. Clicks toggle a live player or rebuild a
 * released or missing one. stopPlaying() cancels the loop and releases the player, and
 * onPlayerError() retries with a fallback URL.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.databinding.AudioPlayProgressBorderViewBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedMultiMediaView
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils

@UnstableApi
class AudioPlayProgressBorderView : RelativeLayout, Player.Listener {
    /**
     * Replaced on every setExoPlayer() call; pausePlaying() and stopPlaying() check isInitialized
     * before touching it.
     */
    lateinit var exoPlayer: ExoPlayer
    /**
     * Built on the first READY; each run reschedules itself through seekAudio(), so the loop
     * continues until stopPlaying() removes it.
     */
    var runnable: Runnable? = null
    lateinit var binding: AudioPlayProgressBorderViewBinding
    var socialFeedConsumptionListener: SocialFeedMultiMediaView.SocialFeedConsumptionListener? =
        null

    /**
     * Must be set through publish() before the player's first READY or ENDED event, because both
     * dereference it.
     */
    lateinit var audioNarrateCallBack: BaseCardView.AudioNarrateCallBack
    /**
     * Overwritten in place by the media URL wrapper when a player is built and again on each
     * playback error.
     */
    var audioUrl = ""
    /**
     * When false, the first READY leaves the player paused until the user clicks.
     */
    var isAutoPlay: Boolean = true

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Every constructor passes null attrs, and init() does not read them.
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, null)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        binding = AudioPlayProgressBorderViewBinding.inflate(LayoutInflater.from(context), this, true)
        onPlayButtonClick(context)
    }

    private fun onPlayButtonClick(context: Context?) {
        binding.playButtonContainer.setOnClickListener {
            onButtonClick()
        }
    }

    private fun onButtonClick() {
        // A live player is toggled against its current isPlaying state. Otherwise a fresh player
        // is built, and because beginPlayer is true its first READY starts the loop and, with
        // isAutoPlay, playback.
        if (this::exoPlayer.isInitialized && !isPlayerReleased)
            onButtonClicked(!exoPlayer.isPlaying)
        else {
            binding.loadingProgress.visibility = View.VISIBLE
            binding.playPauseButton.visibility = View.GONE
            setExoPlayer()
        }
    }

    /**
     * On Button which starts play or pause
     */
    private fun onButtonClicked(isPlay: Boolean) {
        // Before playing, the shared multimedia view is reset to its thumbnail and given this view
        // as its audio view.
        if(isPlay) {
            SocialFeedMultiMediaView.socialFeedMultiMediaView?.resetToThumbnail()
            SocialFeedMultiMediaView.socialFeedMultiMediaView?.setAudioView(this)
        }
        setButtonOnTheme(isPlay)
        // Only the play request changes here; later READY events re-sync the icon with
        // playWhenReady.
        exoPlayer.playWhenReady = isPlay
        binding.loadingProgress.visibility = View.GONE
    }

    private fun setButtonOnTheme(isPlay: Boolean) {
        if (isPlay) {
            binding.playPauseButton.setImageDrawable(
                context?.resources?.getDrawable(
                    R.drawable.lms_audio_ic_pause_button
                )
            )
        } else {
            binding.playPauseButton.setImageDrawable(
                context?.resources?.getDrawable(
                    R.drawable.lms_audio_ic_play_button
                )
            )
        }
    }

    fun pausePlaying() {
        if (this::exoPlayer.isInitialized)
            onButtonClicked(false)
    }

    fun stopPlaying() {
        if (this::exoPlayer.isInitialized) {
            // The order matters: pause, cancel the polling loop before release so it does not read
            // a released player, then flag the state so the next click rebuilds and treats its
            // READY as a fresh start.
            onButtonClicked(false)
            seekAudio(isStop = true)
            exoPlayer.release()
            isPlayerReleased = true
            beginPlayer = true
            binding.audioProgressBar.progress = 0
        }
    }

    private fun setRunnableToSeek() {
        // Max and progress are both in milliseconds. They are set on the first READY, when the
        // duration is known.
        binding.audioProgressBar.max = exoPlayer.duration.toInt()
        binding.audioProgressBar.progress = 0
        runnable = Runnable {
            seekAudio()
            binding.audioProgressBar.progress = exoPlayer.currentPosition.toInt()
            binding.durationTextView.text = getDurationText(exoPlayer.currentPosition)
            checkConsumption()

        }
    }

    private fun seekAudio(isStop: Boolean = false) {
            if (!isStop) {
                runnable?.let {
                    audioHandler.postDelayed(
                        it,
                        100
                    )
                }
            } else {
                runnable?.let {
                    audioHandler.removeCallbacks(it)
                }
            }
    }

    /**
     * The main looper keeps the runnable's view updates on the UI thread.
     */
    private val audioHandler = Handler(Looper.getMainLooper())

    /**
     * True means the next READY is the first one for the current player setup.
     */
    var beginPlayer = true

    private var isPlayerReleased = false

    /**
     * Cleared in publish(), so consumption can be reported again after each publish.
     */
    private var isConsumed = false


    @OptIn(UnstableApi::class)
    private fun setExoPlayer() {
        exoPlayer = ExoPlayer.Builder(context).build()
        isPlayerReleased = false
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "KnowNuggetsSDK")
        )
        audioUrl = MediaBaseUrlWrapper.returnMediaURl(audioUrl)
        val item =
            MediaItem.fromUri(Uri.parse(audioUrl))
        // To create a media source of the item
        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(item)
        // The listener is attached after prepare(), so the READY callback drives the rest of
        // setup.
        exoPlayer.prepare(audioSource)
        exoPlayer.addListener(this)
    }

    private fun getDurationText(currentPosition: Long): String {
        // For example, 3725000 ms gives 3725 s, minutes (3725 % 3600) / 60 = 2 and seconds 5, so
        // "02:05". Whole hours are dropped.
        val totalSecs: Long = currentPosition / 1000
        val minutes = (totalSecs % 3600) / 60
        val seconds = totalSecs % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        when (playbackState) {
            Player.STATE_READY -> {
                binding.loadingProgress.visibility = View.GONE
                binding.playPauseButton.visibility = View.VISIBLE
                if (beginPlayer) {
                    setRunnableToSeek()
                    seekAudio()
                    audioNarrateCallBack.onAudioStarted()
                    if(isAutoPlay) {
                        onButtonClicked(true)
                    }
                    beginPlayer = false
                } else {
                    // Later READY events, such as after buffering or the rewind on end, only sync
                    // the icon with the play request.
                    if (playWhenReady)
                        setButtonOnTheme(true)
                    else
                        setButtonOnTheme(false)
                }
            }
            // Pauses, notifies the end, reports consumption and rewinds to zero. The rewind
            // produces another READY, which shows the play icon.
            Player.STATE_ENDED -> {
                // Just to insure play button gets updated properly
                onButtonClicked(false)
                audioNarrateCallBack.onAudioEnded()
                socialFeedConsumptionListener?.consumeNugget()
                exoPlayer.seekTo(0)
                binding.audioProgressBar.progress = 0
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)

        audioUrl = MediaBaseUrlWrapper.returnMediaURlOnError(audioUrl)
        if (!audioUrl.isNullOrEmpty()) {
            // The listener is removed before release so the old player sends no further callbacks.
            // If the fallback URL is empty, nothing is rebuilt.
            exoPlayer.removeListener(this)
            exoPlayer.release()
            setExoPlayer()
        }
    }

    private fun checkConsumption() {

        // Read on every 100 ms tick and treated as a percentage of the track length.
        val duration = SharePrefUtils.getLong(
            context,
            "Knownuggets",
            "kn_social_media_consume",
            -1L
        )
        // Seconds of playback after which the nugget counts as consumed
        val consumeThreshold = if (duration != -1L) {
            // For example, a 200 s track with a stored 40 gives 200 * 40 / 100 = 80, so
            // consumption is reported from the 81st whole second.
            val exoPlayerDuration = (exoPlayer.duration / 1000)
            val percentage = (exoPlayerDuration) * duration!! / 100
            percentage.toInt()

        } else
            30
        val currentProgress = (exoPlayer.currentPosition.toInt() / 1000)

        // Whole seconds and a strict comparison are used, and this runs on every 100 ms tick, so
        // consumeNugget() fires only once per publish() after the threshold is passed.
        if (currentProgress > consumeThreshold && !isConsumed) {
            isConsumed = true
            socialFeedConsumptionListener?.consumeNugget()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun publish(
        audioNarrateCallBack: BaseCardView.AudioNarrateCallBack,
        ignoreSetup: Boolean = false
    ) {
        // Shows the play icon and re-arms first-READY handling and consumption. With ignoreSetup,
        // no player exists until the first click builds one.
        this.audioNarrateCallBack = audioNarrateCallBack
        setButtonOnTheme(false)
        beginPlayer = true
        isConsumed = false
        if (!ignoreSetup)
            setExoPlayer()
    }
}
