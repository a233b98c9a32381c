/*
 * Binds one row of the issue timeline as a day separator. The constructor looks up the date label
 * once, and bind shows the timestamp of the entry at the given position, formatted as day, month
 * and year.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.List;

import issue.timeline.IssueTimelineAdapter;
import recycler.ContextViewHolder;

/**
 * Day separator of the issue timeline: shows the date of the synthetic "date" entry.
 */
public class DateHeaderViewHolder extends ContextViewHolder {

    private final TextView dateText;
    private final IssueTimelineAdapter.IssueActionListener listener;

    public DateHeaderViewHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        dateText = itemView.findViewById(R.id.tvDate);
    }

    /**
     * The list is raw, so the cast expects the adapter to hold a UserIssue at this position; any
     * other element type throws a ClassCastException here.
     */
    public void bind(List issues, int position) {
        UserIssue issue = (UserIssue) issues.get(position);
        dateText.setText(TimeUtils.getDateString(issue.getTimestamp(), "dd MMM yyyy"));
    }
}
