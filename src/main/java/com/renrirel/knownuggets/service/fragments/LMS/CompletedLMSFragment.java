/*
 * Shows completed LMS courses and narrows them as search text arrives on the default EventBus. The
 * fragment registers with the bus in onCreate and unregisters in onDestroy, so it receives filter
 * events across view recreation. onAfterTextChange acts only when the event's page type matches
 * COMPLETED, ignoring case, and a view exists. It then passes the text to the list with true as
 * its second argument.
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
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Completed LMS courses: the SDK LMSCourseListView (id completed_lms) for finished courses. The LMS
 * tab's search box (LMSMainFragment's FilterOnAfterTextChangeEvent for "COMPLETED") filters it.
 */
public class CompletedLMSFragment extends Fragment {

    public static CompletedLMSFragment newInstance() {
        CompletedLMSFragment fragment = new CompletedLMSFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate rather than onCreateView, so events can arrive while
        // the view is absent. The handler checks getView for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // A page type of "Completed" also matches because the comparison ignores case. Events for
        // other pages are dropped.
        if (event.getPageType().equalsIgnoreCase("COMPLETED") && getView() != null) {
            ((LMSCourseListView) getView().findViewById(AppResources.id.completed_lms)).afterTextChanged(event.getText(), true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_completed_lms, container, false);
    }
}
