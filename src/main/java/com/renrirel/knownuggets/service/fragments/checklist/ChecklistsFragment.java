/*
 * Hosts a checklist view inside a fragment. onCreateView reports a screen view, inflates the
 * layout and keeps the ChecklistsView. setUserVisibleHint posts a NuggetsLoaded event on every
 * visibility change and scrolls the list to its start when the fragment becomes visible.
 */
package com.renrirel.knownuggets.service.fragments.checklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.NuggetsLoaded;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.views.checklist.ChecklistsView;

import org.greenrobot.eventbus.EventBus;

public class ChecklistsFragment extends Fragment {

    private ChecklistsView checklistsView;

    public static ChecklistsFragment newInstance() {
        ChecklistsFragment fragment = new ChecklistsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The screen-view report is wrapped so that any exception it throws is only printed and
        // the layout is still inflated.
        try {
            GoogleAnalytics.setScreenView(getActivity(), "CheckListsFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        View root = inflater.inflate(AppResources.layout.fragment_checklists, container, false);
        checklistsView = (ChecklistsView) root.findViewById(AppResources.id.checklistsView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        EventBus.getDefault().post(new NuggetsLoaded());
        // The hint can arrive before onCreateView has stored the view, so the scroll needs the
        // null check; the event above is posted whether or not the fragment is visible.
        if (isVisibleToUser && checklistsView != null) {
            checklistsView.scrollToFirst();
        }
    }
}
