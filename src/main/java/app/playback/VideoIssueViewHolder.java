package app.playback;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.VideoPlayerView;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

/**
 * Row that plays an added video inline. The row whose player reports progress becomes the selected
 * one; deselecting it releases its player and keeps the position for the next play.
 */
public class VideoIssueViewHolder extends BaseActionViewHolder {

    /** Where playback resumes, in milliseconds. */
    public interface PositionProvider {
        double getPosition();
    }

    private final TextView userActionText;
    private final VideoPlayerView videoPlayerView;
    private final IssueTimelineAdapter.IssueActionListener listener;
    private double resumePosition;

    public VideoIssueViewHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        videoPlayerView = itemView.findViewById(R.id.video_player);
        hideRemarks();
    }

    public void bind(UserIssue issue, final int position, final IssueTimelineAdapter.ItemSelectListener selectListener) {
        setDateTime(issue.getTimestamp());
        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " " + getContext().getString(R.string.added_video), new String[]{issue.getName()}));
        String url = "";
        double lengthSeconds = 0;
        if (issue.getPayload() != null && !issue.getPayload().isEmpty()) {
            HashMap<String, Object> first = issue.getPayload().get(0);
            if (first.get("url") instanceof String) url = (String) first.get("url");
            if (first.get("length") instanceof Number) lengthSeconds = ((Number) first.get("length")).doubleValue();
        }
        resumePosition = 0;
        videoPlayerView.resetViews();
        videoPlayerView.setup(url, lengthSeconds, resumePosition, () -> resumePosition,
                seconds -> selectListener.onItemSelected(VideoIssueViewHolder.this, position));
    }

    /** Stops this row's player; the position reached is where the next play resumes. */
    public void deselect() {
        resumePosition = videoPlayerView.releaseAndGetPosition();
    }

    /** Sets where the next play resumes, e.g. the position the full-screen player returned. */
    public void selectPosition(int positionMillis) {
        resumePosition = positionMillis;
    }
}
