/*
 * Plays one audio clip with ExoPlayer behind a single play/pause button. Callers set audioUrl (and
 * optionally isBlackButton and isAutoPlay), then call publish, which stores the callback, shows
 * the play icon and builds and prepares a player for the URL. A tap flips playback based on
 * isPlaying, while player state changes keep the icon in step, report start and end to the
 * callback and rewind at the end. On a playback error, MediaBaseUrlWrapper supplies another URL
 * and the player is rebuilt, or released when none is left.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import databinding.AudioPlayViewBinding
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper

class AudioPlayView : RelativeLayout, Player.Listener {
    /**
     * Inflated in init, which every constructor calls, so it exists before publish.
     */
    lateinit var binding: AudioPlayViewBinding
    /**
     * Created by setExoPlayer on publish and again on each error retry, and released by
     * stopPlaying or onPlayerError; the isInitialized checks make taps and stop/pause calls before
     * publish do nothing.
     */
    lateinit var exoPlayer: ExoPlayer
    /**
     * Must be set before publish; setExoPlayer and onPlayerError overwrite it, so afterwards it
     * holds the URL last tried.
     */
    var audioUrl = ""
    var isBlackButton = false
    /**
     * Used once, at the first STATE_READY, and then cleared, so a later READY (such as after the
     * rewind at STATE_ENDED) does not start playback again.
     */
    var isAutoPlay = false
    /**
     * Assigned in publish before setExoPlayer adds the listener, so state callbacks that use it
     * come after it is set.
     */
    lateinit var audioNarrateCallBack: BaseCardView.AudioNarrateCallBack

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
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
        binding = AudioPlayViewBinding.inflate(LayoutInflater.from(context), this, true)
        onPlayButtonClick(context)
    }

    /**
     * A tap while playing passes false (pause); otherwise it passes true (play).
     */
    private fun onButtonClick() {
        if (::exoPlayer.isInitialized) {
            onButtonClicked(!exoPlayer.isPlaying)
        }
    }

    /**
     * The icon changes at once, before playback does; a later STATE_READY may set it again from
     * playWhenReady.
     */
    private fun onButtonClicked(
        isPlay: Boolean,
    ) {
        setButtonOnTheme(isPlay)
        if (exoPlayer != null) {
            exoPlayer.playWhenReady = isPlay
        }
    }

    private fun onPlayButtonClick(context: Context?) {
        binding.playButton.setOnClickListener {
            onButtonClick()
        }
    }

    private fun setButtonOnTheme(isPlay: Boolean) {
        if (isBlackButton) {
            if (isPlay) {
                binding.playButton.setImageDrawable(context?.resources?.getDrawable(AppResources.drawable.black_pause_circle_lms))
            } else {
                binding.playButton.setImageDrawable(context?.resources?.getDrawable(AppResources.drawable.black_play_circle_lms))
            }
        } else {
            if (isPlay) {
                binding.playButton.setImageDrawable(context?.resources?.getDrawable(AppResources.drawable.lms_pause_button))
            } else {
                binding.playButton.setImageDrawable(context?.resources?.getDrawable(AppResources.drawable.play_button_lms))
            }
        }
    }

    /**
     * The callback is stored first because the player built next reports to it.
     */
    fun publish(audioNarrateCallBack: BaseCardView.AudioNarrateCallBack) {
        this.audioNarrateCallBack = audioNarrateCallBack
        setButtonOnTheme(false)
        setExoPlayer()
    }

    /**
     * A released player cannot be reused, so playing again needs another publish.
     */
    fun stopPlaying() {
        if (::exoPlayer.isInitialized) {
            onButtonClicked(false)
            exoPlayer.release()
        }
    }

    fun pausePlaying() {
        if (::exoPlayer.isInitialized) {
            onButtonClicked(false)
        }
    }

    @OptIn(UnstableApi::class)
    private fun setExoPlayer() {
        // Builds a fresh player on every call; the old one must already be released by the caller.
        exoPlayer = ExoPlayer.Builder(context).build()
        val factory: DefaultDataSourceFactory =
            DefaultDataSourceFactory(context, Util.getUserAgent(context, "KnowNuggetsSDK"))
        // Rewrites audioUrl in place, so a second publish passes the already rewritten URL through
        // the wrapper again.
        audioUrl = MediaBaseUrlWrapper.returnMediaURl(audioUrl)

        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(audioUrl))
        val mediaSource: ProgressiveMediaSource =
            ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)
        exoPlayer?.prepare(mediaSource)
        exoPlayer?.addListener(this)
    }

    override fun onPlayerError(error: PlaybackException) {
        // Each error asks the wrapper for the next URL to try after the current one.
        val newMediaURL = MediaBaseUrlWrapper.returnMediaURlOnError(audioUrl)
        // An empty result ends the retries: the player is released and not rebuilt.
        if (newMediaURL.isEmpty()) {
            if (exoPlayer != null) {
                exoPlayer.release()
            }
            return
        } else {
            audioUrl = newMediaURL
            // The listener is removed before release so the old player sends no more events here.
            exoPlayer.removeListener(this)
            exoPlayer.release()
            setExoPlayer()
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        doOnPlayerStateChanged(playWhenReady, playbackState)
    }

    private fun doOnPlayerStateChanged(
        playWhenReady: Boolean,
        playbackState: Int
    ) {
        when (playbackState) {
            ExoPlayer.STATE_BUFFERING -> {
            }
            // At the end the icon returns to play, the callback hears of it and the position goes
            // back to 0, so the next tap plays from the start.
            ExoPlayer.STATE_ENDED -> {
                onButtonClicked(false)
                audioNarrateCallBack.onAudioEnded()
                exoPlayer.seekTo(0)
            }

            ExoPlayer.STATE_IDLE -> {
            }
            // For example, with isAutoPlay true the callback hears onAudioStarted and playback
            // begins; otherwise the icon follows playWhenReady.
            ExoPlayer.STATE_READY -> {
                if (isAutoPlay) {
                    audioNarrateCallBack.onAudioStarted()
                    onButtonClicked(true)
                    isAutoPlay = false
                } else if (exoPlayer != null && playWhenReady) {
                    setButtonOnTheme(true)
                } else {
                    setButtonOnTheme(false)
                }
            }

            else -> {
            }
        }
    }

    /**
     * The remaining Player.Listener callbacks are left empty.
     */
    override fun onCues(cues: MutableList<Cue>) {}

    override fun onMetadata(metadata: Metadata) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onPlayerErrorChanged(error: PlaybackException?) {}

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
}
