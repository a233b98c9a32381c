/*
 * Shows the labor-add screen and closes it when the view reports either save or cancel; both paths
 * simply finish the activity. An analytics failure is caught and logged so that it cannot stop the
 * screen from opening.
 */
package com.renrirel.knownuggets.service.activities.task;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.views.task.TaskLaborAddView;

public class TaskLaborAddActivity extends BaseActivity implements TaskLaborAddView.TaskLaborAddListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_task_labor_add);
        setToolbarTitle(getString(AppResources.string.add_labor));

        try {
            GoogleAnalytics.setScreenView(this, "TaskLaborAddActivity");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelBtnClicked() {
        finish();
    }

    @Override
    public void onSaveBtnClicked() {
        finish();
    }

}
