package com.renrirel.knownuggets.service.fragments.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Completed courses: the SDK MyCoursesView (id completed_course_view) for finished courses.
 */
public class CompletedCourseFragment extends Fragment {

    public static CompletedCourseFragment newInstance() {
        CompletedCourseFragment fragment = new CompletedCourseFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_completed_course, container, false);
    }
}
