/*
 * Shows the user's own shifts. onCreate only inflates activity_my_shift and titles the toolbar;
 * the view inside that layout loads and lists the shifts.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.myShift;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * The user's shifts: the SDK ShiftsListView (id shiftListView).
 */
public class MyShiftActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_my_shift);
        setToolbarTitle(AppResources.string.my_shifts);
    }
}
