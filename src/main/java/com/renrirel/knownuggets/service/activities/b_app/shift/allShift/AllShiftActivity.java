/*
 * Lists the shifts of all users. onCreate only inflates activity_all_shift and titles the toolbar;
 * loading and showing the shifts is left to the view inside that layout.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.allShift;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * Everyone's shifts: the SDK AllShiftListView (id all_shift_list_view).
 */
public class AllShiftActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_all_shift);
        setToolbarTitle(AppResources.string.all_shifts);
    }
}
