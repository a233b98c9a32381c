/*
 * Shows one shift item in a detail view. onCreate inflates the layout, reads the "shiftItem" extra
 * and hands it to the view, then applies the organisation color theme. onResume hands the same
 * stored item to the view again, and activity results are forwarded to the view only when they
 * succeed.
 */
package com.renrirel.knownuggetssdk.activities.shiftDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.detailview.AllShiftDetailView;

public class AllShiftDetailActivity extends BaseToolbarActivity {
    AllShiftItem shiftItem;
    AllShiftDetailView detailView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or any other non-OK result codes stop here and never reach the view.
        if (detailView != null && Activity.RESULT_OK == resultCode) {
            detailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_all_shift_detail);
        detailView = findViewById(AppResources.id.allShiftDetailView);
        shiftItem = (AllShiftItem) getIntent().getExtras().get("shiftItem");
        if (shiftItem != null && detailView != null) {
            detailView.setShiftItem(shiftItem);
        }
        applyOrgColorTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The item kept from onCreate is set again each time the screen comes back, so the view is
        // rebuilt with it after returning from another screen.
        if (detailView != null && shiftItem != null) {
            detailView.setShiftItem(shiftItem);
        }
    }
}
