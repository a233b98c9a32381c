/*
 * Shows the attendance history through the TimeHistoryView in its layout. Clicking an item opens
 * TimeHistoryDetailActivity for that event. A check-out click instead returns the event to the
 * launching screen as the result and closes this screen.
 */
package com.renrirel.knownuggets.service.activities.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.views.attendance.view.TimeHistoryView;

public class TimeHistoryActivity extends BaseActivity implements TimeHistoryView.TimeHistoryViewListener {

    @Override
    public void onCheckOutClicked(AttendanceEvent attendanceEvent) {
        // The event goes back under "attendanceEvent" with RESULT_OK. AttendanceActivity starts
        // this screen with code 500, which its onActivityResult has no case for.
        Intent intent = new Intent();
        intent.putExtra("attendanceEvent", attendanceEvent);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            GoogleAnalytics.setScreenView(TimeHistoryActivity.this,"TimeHistoryActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_check_in_history);
        setToolbarTitle(getString(R.string.history));

    }

    @Override
    public void onItemClicked(AttendanceEvent attendanceEvent, boolean isSmsBasedView, String title) {
        Bundle bundle = new Bundle();
        // isSmsBasedView is stored under "hideAttendanceAddress", the same key AttendanceActivity
        // fills from its live-user flag.
        bundle.putSerializable("event", attendanceEvent);
        bundle.putBoolean("hideAttendanceAddress", isSmsBasedView);
        bundle.putString("specialField", title);

        Intent intent = new Intent(this, TimeHistoryDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
