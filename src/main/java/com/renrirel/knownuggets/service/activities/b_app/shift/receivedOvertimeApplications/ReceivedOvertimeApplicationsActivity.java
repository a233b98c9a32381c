/*
 * Shows overtime applications the user has received. onCreate only inflates
 * activity_received_overtime_applications and titles the toolbar; loading and listing the
 * applications is left to the view inside that layout.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.receivedOvertimeApplications;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * Overtime requests to decide: the SDK ReceivedOverTimeApplicationsView (id receivedOvertimeApplicationsView).
 */
public class ReceivedOvertimeApplicationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_received_overtime_applications);
        setToolbarTitle(AppResources.string.overTimeApplicationC);
    }
}
