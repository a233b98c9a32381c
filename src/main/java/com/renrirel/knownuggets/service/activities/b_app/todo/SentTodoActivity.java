/*
 * Shows the tasks the user has sent. onCreate only inflates activity_sent_todo. The activity
 * implements SentIssueView's OnFeedInteractionListener, whose callbacks carry share taps (with the
 * feed, its list position and an incident flag) and a loaded notice.
 */
package com.renrirel.knownuggets.service.activities.b_app.todo;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.sentTask.SentIssueView;

/**
 * Tasks the user sent: the SDK SentTaskView (id sentTaskView).
 */
public class SentTodoActivity extends BaseActivity implements SentIssueView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_sent_todo);
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {

    }

    @Override
    public void nuggetLoaded() {

    }
}
