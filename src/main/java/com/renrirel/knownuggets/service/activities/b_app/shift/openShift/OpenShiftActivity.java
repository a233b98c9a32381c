/*
 * Shows open shifts on a titled screen by placing OpenShiftsFragment into the container of the
 * generic activity_empty layout, so the list logic stays in the fragment.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.openShift;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.fragments.shiftSchedule.OpenShiftsFragment;

/**
 * Open shifts to pick up, shown through the same fragment as the shift tab's "open shifts" page.
 */
public class OpenShiftActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_empty);
        setToolbarTitle(AppResources.string.open_shifts);
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one already there, and replacing it again would discard that restored instance and its
        // state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(AppResources.id.container, OpenShiftsFragment.newInstance())
                    .commit();
        }
    }
}
