package com.renrirel.knownuggets.service.fragments.dayview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Day view tab: the SDK KNDayView (id kndayView).
 */
public class DayViewFragment extends Fragment {

    public static DayViewFragment newInstance() {
        DayViewFragment fragment = new DayViewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_day_view, container, false);
    }
}
