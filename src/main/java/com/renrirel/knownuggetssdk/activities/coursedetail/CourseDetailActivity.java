/*
 * Shows a course's detail screen: onCreate reads an "isFromNotification" extra, registers with the
 * default EventBus, then passes the launching intent to the detail view. A course-done event,
 * handled on the main thread, marks both the shared playlist instance and this view as
 * "completed". Pause and resume are forwarded to the view.
 */
package com.renrirel.knownuggetssdk.activities.coursedetail;

import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDetailBackPressEvent;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDetailActivity extends BaseToolbarActivity {
    CourseDetailView detailView;
    /**
     * Stays false when the intent has no extras or no such key.
     */
    private boolean fromNotification;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromNotification) {
            // Posted after super.onBackPressed(), so the activity is already finishing when
            // subscribers see it.
            EventBus.getDefault().post(new CourseDetailBackPressEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDoneEventTriggered(CourseDoneEvent event) {
        // Each target is null-checked separately so a missing playlist screen does not stop the
        // detail view update.
        if (PlaylistActivity.instance != null)
            PlaylistActivity.instance.setCourseType("completed");

        if (detailView != null)
            detailView.setCourseType("completed");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_course_detail);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                fromNotification = bundle.getBoolean("isFromNotification", false);
            }
        }
        EventBus.getDefault().register(this);

        detailView = findViewById(AppResources.id.course_detail_view);
        detailView.initializeWithData(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the default bus would keep
        // referencing this destroyed activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailView != null) {
            detailView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailView != null) {
            detailView.onResume();
        }
    }
}
