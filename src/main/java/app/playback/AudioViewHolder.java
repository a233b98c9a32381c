/*
 * Shows a timeline row for an audio attachment. bind reads the URL and length from the first
 * payload map, starts the embedded ChatAudioPlayerView and installs a callback that pauses the
 * ExoPlayer reported before the current one. That previous player is kept in a static field shared
 * by every instance. The play button passes the bound issue to the listener.
 */
package app.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class AudioViewHolder extends BaseActionViewHolder implements View.OnClickListener {
    private ChatAudioPlayerView audioPlayerView;
    private TextView userActionText;
    private ImageView playButton;
    private IssueTimelineAdapter.IssueActionListener listener;
    private UserIssue issue;
    /**
     * Static, so one reference is shared by all rows; it holds the latest player handed to the
     * callback installed in bind.
     */
    private static ExoPlayer sharedPlayer;

    public AudioViewHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
        // Audio rows never show the base layout's remarks text.
        hideRemarks();
    }

    private void bindViews(View itemView) {
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        audioPlayerView = itemView.findViewById(R.id.audio_player);

        playButton = itemView.findViewById(R.id.ivPlay);
        playButton.setOnClickListener(this);
    }

    private void onPlayClicked() {
        if (listener != null) {
            // issue is the one stored by the latest bind, and stays null until the first bind.
            listener.onPlayAudioClicked(issue);
        }
    }

    public void bind(final UserIssue issue) {
        this.issue = issue;
        setDateTime(issue.getTimestamp());
        userActionText.setText(AppUtils.makeSectionsOfTextBold(this.issue.getName() + " " + getContext().getString(R.string.added_audio), new String[]{this.issue.getName()}));
        // url and length sit directly in the first payload map, not under a nested "value" map as
        // getString expects.
        String audioUrl = (String) ((HashMap) this.issue.getPayload().get(0)).get("url");
        Object longObjValue = ((HashMap) this.issue.getPayload().get(0)).get("length");
        long length = 0l;
        // Any Number is accepted, so an Integer 42 or a Double 42.0 both give 42L; a String "42"
        // or a missing key leaves 0.
        if (longObjValue instanceof Number) {
            length = ((Number) longObjValue).longValue();
        }
        audioPlayerView.startPlayback(audioUrl, length, getContext());
        // Pause the previously playing player so only one audio plays at a time
        ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
            @Override
            public void onPlayerAvailable(ExoPlayer player) {
                // Each bind overwrites the static playerCallback, but the body uses only the
                // static sharedPlayer, so every installed callback acts the same; for the first
                // player nothing is paused.
                Player shared = AudioViewHolder.getSharedPlayer();
                if (shared != null) {
                    shared.setPlayWhenReady(false);
                }
                AudioViewHolder.setSharedPlayer(player);
            }
        };
    }

    private static ExoPlayer getSharedPlayer() {
        return sharedPlayer;
    }

    private static void setSharedPlayer(ExoPlayer sharedPlayer) {
        AudioViewHolder.sharedPlayer = sharedPlayer;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivPlay) {
            onPlayClicked();
        }
    }
}
