/*
 * Shows the overtime requests the user has filed. onCreate only inflates
 * activity_my_overtime_request and titles the toolbar; the view inside that layout does the
 * fetching and listing.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.myOvertimeRequest;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * The user's overtime requests: the SDK MyOverTimeRequestView (id myOvertimeRequestView).
 */
public class MyOvertimeRequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_my_overtime_request);
        setToolbarTitle(AppResources.string.overTimeRequestC);
    }
}
