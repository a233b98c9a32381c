/*
 * Hosts a screen that is only an inflated layout; the fragment holds no fields, reads none of its
 * arguments and subscribes to nothing.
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
 * Everyone's shifts: the SDK AllShiftListView (id all_shift_list_view).
 */
public class AllShiftsFragment extends Fragment {

    /**
     * Sets an empty arguments bundle, so code calling getArguments() on this fragment gets a
     * bundle, not null.
     */
    public static AllShiftsFragment newInstance() {
        AllShiftsFragment fragment = new AllShiftsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_all_shifts, container, false);
    }
}
