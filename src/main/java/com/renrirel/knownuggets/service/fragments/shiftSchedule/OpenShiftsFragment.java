/*
 * Shows one inflated layout resource as the whole screen: newInstance builds the fragment and
 * onCreateView inflates that layout, with no other state or logic.
 */
package com.renrirel.knownuggets.service.fragments.shiftSchedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Open shifts to pick up: the SDK ShiftsListView for open shifts.
 */
public class OpenShiftsFragment extends Fragment {

    /**
     * Gives the new fragment an empty arguments bundle, so getArguments() is non-null.
     */
    public static OpenShiftsFragment newInstance() {
        OpenShiftsFragment fragment = new OpenShiftsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_openshifts, container, false);
    }
}
