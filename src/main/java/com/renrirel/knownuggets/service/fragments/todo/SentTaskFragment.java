package com.renrirel.knownuggets.service.fragments.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.sentTask.SentTaskView;

/**
 * Tasks the user sent: the SDK SentTaskView. The task screen hands filter results to it.
 */
public class SentTaskFragment extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    public SentTaskView sentTaskView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_sent_task, container, false);
        sentTaskView = view.findViewById(AppResources.id.sentTaskView);
        return view;
    }
}
