/*
 * Shows the details of one attendance event through the layout, titled from the SDK's string
 * resources, and records a screen view with writeGoogleAnalytics.
 */
package com.renrirel.knownuggets.service.activities.attendance;

import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

public class TimeHistoryDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_time_history_detail);
        // The title comes from the SDK's R class, not the app's own resources.
        setToolbarTitle(getString(com.renrirel.knownuggetssdk.R.string.details));
        writeGoogleAnalytics(TimeHistoryDetailActivity.this,"Time History Detail");
    }
}
