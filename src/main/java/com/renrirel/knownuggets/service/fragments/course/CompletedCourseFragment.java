/*
 * Shows completed courses and filters them by search text received on the default EventBus. The
 * fragment subscribes from onCreate until onDestroy. On the main thread, each
 * FilterOnAfterTextChangeEvent whose page type equals COMPLETED, ignoring case, is forwarded, text
 * only, to the MyCoursesView found by completed_course_view. Events for other pages, or arriving
 * while no view exists, change nothing.
 */
package com.renrirel.knownuggets.service.fragments.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Completed courses: the SDK MyCoursesView (id completed_course_view) for finished courses. The Learn
 * tab's search box (CourseFragment's FilterOnAfterTextChangeEvent for "COMPLETED") filters it.
 */
public class CompletedCourseFragment extends Fragment {

    public static CompletedCourseFragment newInstance() {
        CompletedCourseFragment fragment = new CompletedCourseFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the view exists is why the handler checks getView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // CompletedLMSFragment also answers to the COMPLETED page type, so one event reaches both
        // lists when both fragments are registered.
        if (event.getPageType().equalsIgnoreCase("COMPLETED") && getView() != null) {
            ((MyCoursesView) getView().findViewById(AppResources.id.completed_course_view)).afterTextChanged(event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_completed_course, container, false);
    }
}
