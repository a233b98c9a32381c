/*
 * Shows the main overtime-request layout; the fragment only inflates it and keeps no state or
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

public class OverTimeRequestMainFragment extends Fragment {

    /**
     * Attaches an empty argument bundle so getArguments() is non-null, though no parameters are
     * passed.
     */
    public static OverTimeRequestMainFragment newInstance(){
        Bundle bundle = new Bundle();
        OverTimeRequestMainFragment overTimeRequestMainFragment = new OverTimeRequestMainFragment();
        overTimeRequestMainFragment.setArguments(bundle);
        return overTimeRequestMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_overtime_request_main, container, false);
            return view;
    }
}
