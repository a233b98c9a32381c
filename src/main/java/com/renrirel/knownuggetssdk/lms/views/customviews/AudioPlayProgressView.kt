/*
 * Plays one audio clip from a URL with ExoPlayer inside a layout that shows a play/pause icon, a
 * progress bar and elapsed time. publish stores the narration callback and, unless told to skip,
 * builds and prepares a player that reports back to this view as its listener. On the first READY
 * after publish or stopPlaying, a runnable is posted on the main looper every 100 ms to move the
 * bar, and the callback is told that audio started. The callback also hears when audio ends. The
 * play button either toggles the live player or builds a new one after stopPlaying released it.
 * publish must set the lateinit callback before any player event arrives.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import databinding.AudioPlayProgressBinding

@UnstableApi
class AudioPlayProgressView : RelativeLayout, Player.Listener {


    /**
     * Every constructor inflates the binding into this layout and wires the play button; init
     * always receives null for attrs.
     */
    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, null)
    }

    lateinit var exoPlayer: ExoPlayer
    lateinit var binding: AudioPlayProgressBinding
    var runnable: Runnable? = null
    /**
     * Bound to the main looper, so progress ticks update views on the UI thread.
     */
    private val audioHandler = Handler(Looper.getMainLooper())
    lateinit var audioNarrateCallBack: BaseCardView.AudioNarrateCallBack
    var audioUrl: String = ""
    var isAutoPlay: Boolean = true
    /**
     * Stays true until the first READY event, which runs the one-time setup; publish and
     * stopPlaying set it back to true.
     */
    var beginPlayer: Boolean = true
    /**
     * Set by stopPlaying because the lateinit exoPlayer still counts as initialized after release,
     * so the button needs this flag to know it must rebuild.
     */
    private var isPlayerReleased: Boolean = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        doOnPlayerStateChanged(playWhenReady, playbackState)
    }

    private fun doOnPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // On end, the icon switches to play and playWhenReady is cleared, then the player
            // rewinds to the start and the bar is zeroed.
            Player.STATE_ENDED -> {
                onButtonClicked(false)
                audioNarrateCallBack.onAudioEnded()
                exoPlayer.seekTo(0)
                binding.audioProgress.progress = 0
            }
            Player.STATE_READY -> {
                when {
                    // Duration is first valid at READY, so this is where the bar's range and the
                    // polling runnable are set up.
                    beginPlayer -> {
                        setRunnableToSeek()
                        seekAudio(false)
                        audioNarrateCallBack.onAudioStarted()
                        if (isAutoPlay) {
                            onButtonClicked(true)
                        }
                        beginPlayer = false
                    }
                    // Later READY events, for example after the rewind at the end, only sync the
                    // icon with playWhenReady.
                    playWhenReady && ::exoPlayer.isInitialized -> {
                        setButtonOnTheme(true)
                    }
                    else -> {
                        setButtonOnTheme(false)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Example: 125400 ms gives 125 s, so the result is "02:05". Hours are dropped, so 3725000 ms
     * also gives "02:05".
     */
    private fun getDurationText(currentPosition: Long): String {
        val totalSeconds = (currentPosition / 1000)
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        binding = AudioPlayProgressBinding.inflate(LayoutInflater.from(context), this, true)
        onPlayButtonClick(context)
    }

    /**
     * After a release this only builds a new player. Playback then starts on its first READY if
     * isAutoPlay is set.
     */
    private fun onButtonClick() {
        if (::exoPlayer.isInitialized && !isPlayerReleased) {
            onButtonClicked(!exoPlayer.isPlaying)
        } else {
            setExoPlayer()
        }
    }

    /**
     * Clearing playWhenReady pauses without releasing, so the position is kept. The overlay is
     * hidden after any play or pause.
     */
    private fun onButtonClicked(isPlay: Boolean) {
        setButtonOnTheme(isPlay)
        exoPlayer.playWhenReady = isPlay
        binding.playOverlay.visibility = GONE
    }

    private fun onPlayButtonClick(context: Context?) {
        binding.playButton.setOnClickListener {
            onButtonClick()
        }
    }

    /**
     * Passing ignoreSetup as true defers building the player until the button is tapped.
     */
    fun publish(
        audioNarrateCallBack: BaseCardView.AudioNarrateCallBack, ignoreSetup: Boolean = false
    ) {
        this.audioNarrateCallBack = audioNarrateCallBack
        setButtonOnTheme(false)
        beginPlayer = true
        if (!ignoreSetup) {
            setExoPlayer()
        }
    }

    /**
     * A false argument schedules one tick after 100 ms, and each tick reschedules itself. A true
     * argument cancels the pending tick. Nothing happens while runnable is null.
     */
    private fun seekAudio(isStop: Boolean) {
        if (!isStop) {
            runnable?.let {
                audioHandler.postDelayed(it, 100)
            }
        } else {
            runnable?.let {
                audioHandler.removeCallbacks(it)
            }
        }
    }

    private fun setButtonOnTheme(isPlay: Boolean) {
        if (isPlay) {
            binding.playButtonIcon.setImageDrawable(context?.resources?.getDrawable(R.drawable.lms_audio_ic_pause_button))
        } else {
            binding.playButtonIcon.setImageDrawable(context?.resources?.getDrawable(R.drawable.lms_audio_ic_play_button))
        }
    }

    private fun setRunnableToSeek() {
        // Bar units are milliseconds, so a 90 s clip gives a max of 90000, matching
        // currentPosition in the ticks.
        binding.audioProgress.max = exoPlayer.duration.toInt()
        binding.audioProgress.progress = 0
        // Re-posts itself every 100 ms to update the progress bar and elapsed time.
        runnable = Runnable {
            seekAudio(false)
            binding.audioProgress.progress = exoPlayer.currentPosition.toInt()
            binding.elapsedTime.text = getDurationText(exoPlayer.currentPosition)
        }
    }

    fun pausePlaying() {
        if (::exoPlayer.isInitialized) {
            onButtonClicked(false)
        }
    }

    /**
     * Ticks are cancelled before release. beginPlayer is reset so the next player reruns the READY
     * setup.
     */
    fun stopPlaying() {
        if (::exoPlayer.isInitialized) {
            onButtonClicked(false)
            seekAudio(true)
            exoPlayer.release()
            isPlayerReleased = true
            beginPlayer = true
            binding.audioProgress.progress = 0
        }
    }

    @OptIn(UnstableApi::class)
    private fun setExoPlayer() {
        // Each call builds a fresh player and clears the released flag. The listener is attached
        // after prepare.
        exoPlayer = ExoPlayer.Builder(context).build()
        isPlayerReleased = false
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, "KnowNuggetsSDK")
        )
        // The wrapped URL is written back into audioUrl, so a later rebuild wraps the already
        // wrapped value.
        audioUrl = MediaBaseUrlWrapper.returnMediaURl(audioUrl)
        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(audioUrl))
        val mediaSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        exoPlayer.prepare(mediaSource)
        exoPlayer.addListener(this)
    }

}
