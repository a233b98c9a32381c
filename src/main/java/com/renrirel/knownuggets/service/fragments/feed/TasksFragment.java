package com.renrirel.knownuggets.service.fragments.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.tasknew.TaskListViewNew;

/**
 * Tasks received by the user: the SDK TaskListViewNew. The task screen hands filter results to it.
 */
public class TasksFragment extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    public TaskListViewNew taskListViewNew;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_segrigated, container, false);
        taskListViewNew = view.findViewById(AppResources.id.new_task_list_view);
        return view;
    }
}
