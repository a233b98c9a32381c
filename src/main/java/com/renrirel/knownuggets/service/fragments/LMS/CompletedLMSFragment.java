package com.renrirel.knownuggets.service.fragments.LMS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Completed LMS courses: the SDK LMSCourseListView (id completed_lms) for finished courses.
 */
public class CompletedLMSFragment extends Fragment {

    public static CompletedLMSFragment newInstance() {
        CompletedLMSFragment fragment = new CompletedLMSFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_completed_lms, container, false);
    }
}
