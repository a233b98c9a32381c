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
 * Courses in progress: the SDK MyCoursesView (id my_courses_view).
 */
public class MyCourseFragment extends Fragment {

    public static MyCourseFragment newInstance() {
        MyCourseFragment fragment = new MyCourseFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_course, container, false);
    }
}
