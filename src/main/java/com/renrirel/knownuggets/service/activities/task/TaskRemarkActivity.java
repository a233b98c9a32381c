/*
 * Shows the task remark screen. A save shows a "remark added" toast and then closes the screen,
 * while a cancel just closes it. The analytics call is wrapped so that a failure only logs a stack
 * trace instead of breaking onCreate.
 */
package com.renrirel.knownuggets.service.activities.task;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.views.task.TaskRemarkView;

public class TaskRemarkActivity extends BaseActivity implements TaskRemarkView.OnSaveCancelButtonClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_task_remark);

        try {
            GoogleAnalytics.setScreenView(this, "TaskRemarkActivity");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSaveButtonIsClicked() {
        showToast(getString(AppResources.string.remark_added));
        finish();
    }

    @Override
    public void OnCancelButtonIsClicked() {
        finish();
    }
}
