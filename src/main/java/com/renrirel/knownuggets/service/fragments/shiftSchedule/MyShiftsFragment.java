/*
 * Displays one inflated layout as its whole screen, with no state, arguments or events handled in
 * the fragment itself.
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
 * The user's shifts: the SDK ShiftsListView (id shiftListView).
 */
public class MyShiftsFragment extends Fragment {

    public static MyShiftsFragment newInstance() {
        MyShiftsFragment fragment = new MyShiftsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container, since the fragment manager attaches the
        // returned view; each call inflates the layout afresh.
        return inflater.inflate(AppResources.layout.fragment_myshifts, container, false);
    }
}
