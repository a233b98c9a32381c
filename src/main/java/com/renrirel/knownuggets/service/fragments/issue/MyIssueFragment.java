/*
 * Shows issues assigned to the user and reacts to two kinds of default-EventBus events for the
 * page MY ISSUES. The fragment is subscribed from onCreate to onDestroy. A FilterClickEvent,
 * matched by its page name, calls onFilteredClicked with "mine" on the RecyclerViewFeed found by
 * my_issue_list_view. A FilterOnAfterTextChangeEvent, matched by its page type, passes that type
 * and the text to the same feed.
 */
package com.renrirel.knownuggets.service.fragments.issue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggetssdk.bus.events.FilterClickEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Issues assigned to the user: an SDK RecyclerViewFeed over the issue list (classification "tasklist").
 * The Issues tab's filter click (IssueMainFragment's FilterClickEvent) opens the list's filter for
 * this page, and its search box's text filters it, as SentIssueFragment does for its own.
 */
public class MyIssueFragment extends Fragment {

    public static MyIssueFragment newInstance() {
        MyIssueFragment fragment = new MyIssueFragment();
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
    public void onFilterClicked(FilterClickEvent event) {
        // Both handlers run on the main thread and compare ignoring case. Each skips the event
        // when no view exists, since registration outlives the view.
        if (event.getPageName().equalsIgnoreCase("MY ISSUES") && getView() != null) {
            ((RecyclerViewFeed) getView().findViewById(R.id.my_issue_list_view)).onFilteredClicked("mine");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // Page type and page name are separate fields of two event classes, yet both must equal MY
        // ISSUES for this page.
        if (event.getPageType().equalsIgnoreCase("MY ISSUES") && getView() != null) {
            ((RecyclerViewFeed) getView().findViewById(R.id.my_issue_list_view)).afterTextChanged(event.getPageType(), event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_issue, container, false);
    }
}
