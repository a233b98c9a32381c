/*
 * Forwards filter text from the event bus to a task view. The fragment is registered on the
 * default EventBus from onCreate to onDestroy, looks the view up in onCreateView, and passes on
 * only events whose page type is "SENT". Registration starts before inflation, so events that
 * arrive before the view exists are dropped.
 */
package com.renrirel.knownuggets.service.fragments.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.views.sentTask.SentTaskView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tasks the user sent: the SDK SentTaskView. The task screen hands filter results to it, and the To
 * do tab's search box (TodoFragment's FilterOnAfterTextChangeEvent for "SENT") filters it.
 */
public class SentTaskFragment extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    public SentTaskView sentTaskView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than only while it is visible, so events
        // still arrive while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the bus keeps a reference to every registered
        // subscriber until it is removed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the view can be touched whichever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // The page type match ignores case, so "sent" or "Sent" also apply.
        if (event.getPageType().equalsIgnoreCase("SENT") && sentTaskView != null) {
            sentTaskView.afterTextChanged(event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_sent_task, container, false);
        sentTaskView = view.findViewById(AppResources.id.sentTaskView);
        return view;
    }
}
