/*
 * Shows the user's received tasks and filters them by search text from the default EventBus.
 * onCreateView inflates the layout and stores the TaskListViewNew found by new_task_list_view in a
 * public field. onAfterTextChange runs on the main thread and uses that field instead of looking
 * the view up. It forwards the page type and text when the page type is TASKS, ignoring case.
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
import com.renrirel.knownuggetssdk.views.tasknew.TaskListViewNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tasks received by the user: the SDK TaskListViewNew. The task screen hands filter results to it,
 * and the To do tab's search box (TodoFragment's FilterOnAfterTextChangeEvent) filters it.
 */
public class TasksFragment extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    public TaskListViewNew taskListViewNew;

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
        // Checking the stored field rather than getView means an event arriving before
        // onCreateView, while the field is still null, is dropped.
        if (event.getPageType().equalsIgnoreCase("TASKS") && taskListViewNew != null) {
            taskListViewNew.afterTextChanged(event.getPageType(), event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_segrigated, container, false);
        taskListViewNew = view.findViewById(AppResources.id.new_task_list_view);
        return view;
    }
}
