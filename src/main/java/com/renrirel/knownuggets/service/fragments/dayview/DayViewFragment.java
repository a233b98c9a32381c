/*
 * Hosts the day view and gives it an activity-result launcher registered by the fragment. The
 * launcher is created as a field, so registration happens during construction, before the fragment
 * is created, as registerForActivityResult requires. Its callback ignores the result.
 */
package com.renrirel.knownuggets.service.fragments.dayview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.dayview.KNDayView;

/**
 * Day view tab: the SDK KNDayView (id kndayView).
 */
public class DayViewFragment extends Fragment {

    // The day view opens a reminder's form through this launcher.
    private final ActivityResultLauncher<Intent> formLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            });

    public static DayViewFragment newInstance() {
        DayViewFragment fragment = new DayViewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_day_view, container, false);
        KNDayView dayView = view.findViewById(AppResources.id.kndayView);
        // The launcher is handed over on every view creation, so a recreated KNDayView receives
        // the same launcher the fragment registered once.
        dayView.setResultLauncher(formLauncher);
        return view;
    }
}
