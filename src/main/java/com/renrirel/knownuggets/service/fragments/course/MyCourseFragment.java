/*
 * Shows the user's courses in progress and narrows them as search text arrives on the default
 * EventBus. Subscription spans onCreate to onDestroy. onAfterTextChange runs on the main thread
 * and forwards the text to the MyCoursesView found by my_courses_view only when the page type is
 * MY COURSES, ignoring case, and the view exists.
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
 * Courses in progress: the SDK MyCoursesView (id my_courses_view). The Learn tab's search box
 * (CourseFragment's FilterOnAfterTextChangeEvent for "MY COURSES") filters it.
 */
public class MyCourseFragment extends Fragment {

    public static MyCourseFragment newInstance() {
        MyCourseFragment fragment = new MyCourseFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy still happens in the same call, so no further events
        // are delivered once destruction completes.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // MY COURSES is also the page type MyLMSFragment answers to, so while both are registered
        // one event filters both lists.
        if (event.getPageType().equalsIgnoreCase("MY COURSES") && getView() != null) {
            ((MyCoursesView) getView().findViewById(AppResources.id.my_courses_view)).afterTextChanged(event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_course, container, false);
    }
}
