/*
 * Hosts a TaskRemarkAddView and passes activity results and back presses on to it, hiding the soft
 * keyboard before back handling and before a save. A save shows a toast and closes the screen, and
 * a cancel just closes it. When a permission is refused, it shows an explanatory dialog.
 */
package com.renrirel.knownuggets.service.activities.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.views.task.TaskRemarkAddView;

public class TaskRemarkAddActivity extends BaseActivity implements TaskRemarkAddView.TaskRemarkAddListener, PermissionDialogHelper.PermissionConstants {

    private TaskRemarkAddView taskRemarkAddView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_task_remark_add);
        setToolbarTitle(getString(com.renrirel.knownuggetssdk.AppResources.string.add_remark));

        try {
            GoogleAnalytics.setScreenView(this, "TaskRemarkAddActivity");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after setContentView, so the view lookup can find the inflated
        // TaskRemarkAddView.
        initViews();

    }

    private void initViews() {
        taskRemarkAddView = findViewById(AppResources.id.taskRemarkAddView);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        taskRemarkAddView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // The default back behavior runs only when the view was not found; otherwise the view
        // decides whether to leave.
        if (taskRemarkAddView != null) {
            taskRemarkAddView.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onSaveBtnClicked() {
        // The keyboard is hidden before finishing so that it does not stay open over the previous
        // screen.
        hideKeyboard();
        showToast(getString(AppResources.string.remark_added));
        finish();
    }

    @Override
    public void onCancelBtnClicked() {
        finish();
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. When nothing has focus,
     * it uses a new View so that there is still a view whose token can be passed.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        if (view == null) {
            view = new View(this);
        }

        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as a denial, and only the first permission's result is
        // checked.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            PermissionDialogHelper.alertUserForPermission(this, requestCode);
        }
    }
}
