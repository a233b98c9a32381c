/*
 * Shows a screen made entirely of one inflated layout. The fragment keeps no state and wires no
 * listeners, so the screen's behaviour lives in the views of that layout.
 */
package com.renrirel.knownuggets.service.fragments.leaveRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Leave applications to decide (managers): the SDK ReceivedLeaveApplicationsView.
 */
public class LeaveApplicationsFragment extends Fragment {

    public static LeaveApplicationsFragment newInstance() {
        LeaveApplicationsFragment fragment = new LeaveApplicationsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so the view is not attached to container here, because the fragment manager
        // adds the returned view itself.
        return inflater.inflate(AppResources.layout.fragment_leave_applications, container, false);
    }
}
