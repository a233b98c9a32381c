/*
 * Shows the overtime-applications layout; the fragment only inflates it and keeps no state or
 * logic of its own.
 */
package com.renrirel.knownuggets.service.fragments.overTime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

public class OverTimeApplicationsFragment extends Fragment {
    /**
     * Attaches an empty argument bundle so getArguments() is non-null, though no parameters are
     * passed.
     */
    public static OverTimeApplicationsFragment newInstance(){
        Bundle bundle = new Bundle();
        OverTimeApplicationsFragment overTimeApplicationsFragment = new OverTimeApplicationsFragment();
        overTimeApplicationsFragment.setArguments(bundle);
        return overTimeApplicationsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_overtime_applications, container, false);
        return view;
    }
}
