/*
 * Shows the user's LMS courses and filters them from search text delivered on the default
 * EventBus. Registration lasts from onCreate to onDestroy. Each FilterOnAfterTextChangeEvent is
 * checked against the page type MY COURSES, ignoring case. On a match with a live view, the text
 * goes to the list found by my_lms with false as the second argument, where CompletedLMSFragment
 * passes true.
 */
package com.renrirel.knownuggets.service.fragments.LMS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's LMS courses: the SDK LMSCourseListView. The LMS tab's search box
 * (LMSMainFragment's FilterOnAfterTextChangeEvent for "MY COURSES") filters it.
 */
public class MyLMSFragment extends Fragment {

    public static MyLMSFragment newInstance() {
        MyLMSFragment fragment = new MyLMSFragment();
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
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // getView is null before onCreateView and after onDestroyView, yet the fragment stays
        // registered then. The check keeps findViewById from running on a missing view.
        if (event.getPageType().equalsIgnoreCase("MY COURSES") && getView() != null) {
            ((LMSCourseListView) getView().findViewById(R.id.my_lms)).afterTextChanged(event.getText(), false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_lms, container, false);
    }
}
