package com.renrirel.knownuggets.service.activities.b_app.todo;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

/**
 * Both feed listener callbacks are empty, so share taps and load events have no effect on this
 * screen.
 */
public class ReceivedTodoActivity extends BaseActivity implements RecyclerViewFeed.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_received_todo);
    }

    @Override
    public void onShareClicked(Feed object, final int position, boolean isAdded) {

    }

    @Override
    public void nuggetLoaded() {

    }
}
