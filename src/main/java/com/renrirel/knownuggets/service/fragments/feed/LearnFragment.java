/*
 * Shows the training feed and filters it by search text sent on the default EventBus. The fragment
 * registers in onCreate and unregisters in onDestroy. onAfterTextChange runs on the main thread
 * and passes both the page type and the text to the RecyclerViewFeed found by recylerViewFeed. It
 * does so only for page type TRAINING, ignoring case, and only while a view exists.
 */
package com.renrirel.knownuggets.service.fragments.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Training feed: an SDK RecyclerViewFeed with classificationType training. The Learn tab's search box
 * (CourseFragment's FilterOnAfterTextChangeEvent for "TRAINING") filters it.
 */
public class LearnFragment extends Fragment {

    public static LearnFragment newInstance() {
        LearnFragment fragment = new LearnFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // The page type is passed on in the case the sender used, for example "Training", because
        // the match ignores case but forwards the original string.
        if (event.getPageType().equalsIgnoreCase("TRAINING") && getView() != null) {
            ((RecyclerViewFeed) getView().findViewById(AppResources.id.recylerViewFeed)).afterTextChanged(event.getPageType(), event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_learnsegrigated, container, false);
    }
}
