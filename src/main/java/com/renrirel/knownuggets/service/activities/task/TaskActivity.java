/*
 * Hosts a NewTaskView and passes activity results, back presses and destruction on to it. When the
 * view reports an upload, it opens ShareActivity with the nugget id, the current user's id and the
 * view's bundle. When a permission is refused, it shows an explanatory dialog.
 */
package com.renrirel.knownuggets.service.activities.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.share.ShareActivity;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.views.task.NewTaskView;

public class TaskActivity extends BaseActivity implements NewTaskView.OnTaskUploadListener, PermissionDialogHelper.PermissionConstants {

    private NewTaskView newTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_task);
        writeGoogleAnalytics(this, "TaskActivity");
        initViews();
    }

    // intialising the views
    private void initViews() {
        // This can be null if the layout has no view with this id, which is why every later
        // callback checks for null first.
        newTaskView = findViewById(AppResources.id.createTaskView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (newTaskView != null) {
            newTaskView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (newTaskView != null) {
            newTaskView.onBackPressed();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newTaskView != null) {
            newTaskView.onDestroy();
        }
    }

    @Override
    public void taskUploaded(String selectedNugget, Bundle bundle) {
        // Runs the view's back handling first, then starts the share screen on top.
        onBackPressed();
        Intent intent = new Intent(TaskActivity.this, ShareActivity.class);
        intent.putExtra("nuggetId", selectedNugget);
        // The author is the current user, taken from Helper.
        intent.putExtra("authorId", Helper.getUserUid());
        intent.putExtra("classificationType", "tasks");
        intent.putExtra("toolbar_title", "task");
        intent.putExtra("isFromTask", true);
        intent.putExtra("taskViewBundle", bundle);
        intent.putExtra("isIssueCreate", true);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a denial; only the
        // first permission's result is checked.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            PermissionDialogHelper.alertUserForPermission(this, requestCode);
        }
    }
}
