/*
 * Hosts a NewTaskView and forwards Activity events to it: activity results and destruction are
 * passed on after the superclass handles them. Permission results for request codes 1234 through
 * 1239 go to a single handler. That handler shows an explanatory dialog from
 * PermissionDialogHelper when the permission was not granted, and any other request code is
 * ignored here.
 */
package com.renrirel.knownuggets.service.activities.b_app.todo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.views.task.NewTaskView;

public class TaskCreationActivity extends BaseActivity implements PermissionDialogHelper.PermissionConstants {

    private NewTaskView newTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_task_creation);

        // Kept in a field so the later callbacks can reach the view; it stays null if the layout
        // lacks that id, which is why each forwarding method checks for null first.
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
    protected void onDestroy() {
        super.onDestroy();
        if (newTaskView != null) {
            newTaskView.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each listed code is passed on unchanged, so a new permission request code needs its own
        // case here or its denial shows no dialog.
        switch (requestCode) {
            case 1234: {
                onPermissionResult(1234, grantResults);
                break;
            }
            case 1235: {
                onPermissionResult(1235, grantResults);
                break;
            }
            case 1236: {
                onPermissionResult(1236, grantResults);
                break;
            }
            case 1237: {
                onPermissionResult(1237, grantResults);
                break;
            }
            case 1238: {
                onPermissionResult(1238, grantResults);
                break;
            }
            case 1239: {
                onPermissionResult(1239, grantResults);
                break;
            }
        }
    }

    // Tells the user why the permission is needed when it was denied
    private void onPermissionResult(int permissionCode, int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied; only the first permission's result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        PermissionDialogHelper.alertUserForPermission(TaskCreationActivity.this, permissionCode);
    }

}
