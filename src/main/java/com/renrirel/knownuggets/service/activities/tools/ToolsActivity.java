/*
 * Hosts a tools screen whose ToolsView callbacks each start a separate activity, and whose options
 * menu can force a configuration sync. onCreate sets up the window, layout, toolbar title,
 * portrait orientation and an analytics screen view. Permission handling is split in two. Two
 * static helpers check a list of permissions against a Context. onRequestPermissionsResult shows a
 * non-cancelable dialog that leaves the screen as soon as any requested permission comes back
 * denied.
 */
package com.renrirel.knownuggets.service.activities.tools;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.attendance.AttendanceActivity;
import com.renrirel.knownuggets.service.activities.attendancereport.AttendanceReportActivity;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.chat.ChatMainActivity;
import com.renrirel.knownuggets.service.activities.checkList.ChecklistsActivity;
import com.renrirel.knownuggets.service.activities.credit.CreditActivity;
import com.renrirel.knownuggets.service.activities.nearby.NearByActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.views.tools.ToolsView;

import java.util.ArrayList;
import java.util.List;

public class ToolsActivity extends BaseActivity implements ToolsView.OnToolSelectedListener {
    String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };
    /**
     * Holds the dialog most recently built by alertUserForPermission so the OK handler can cancel
     * it. It is null until that method first runs.
     */
    AlertDialog alertDialog = null;

    /**
     * Builds a dialog that back presses and outside touches cannot dismiss, so OK is the only way
     * out. OK cancels the dialog and then calls onBackPressed to leave the screen. Each call
     * replaces alertDialog with a new instance.
     */
    private void alertUserForPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(AppResources.string.perm_denied_msg);
        builder.setPositiveButton(com.renrirel.knownuggetssdk.AppResources.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int id) {
                // Cancels through the field rather than the dialog parameter. Both refer to the
                // same dialog unless a later call has replaced the field.
                alertDialog.cancel();
                onBackPressed();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns a list of permissions in the permissions which not been granted
     *
     * @param permissions Fix number of permissions
     * @return String array of permissions that haven't been granted
     */
    public static String[] getPermissions(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        // A null context or a null array gives an empty array instead of an exception. Example:
        // with location granted and camera denied, {COARSE, FINE, CAMERA} yields {CAMERA}.
        if (context != null && permissions != null) {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    list.add(p);
                }
            }

        }
        // Denied permissions keep the order in which they were passed in.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Check whether we have been granted each of the permissions in permissions
     * on the given Context
     *
     * @param permissions array of permissions
     * @return true if all permission are granted
     * false if any of the permission is not granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null array or an empty array all return true, because the loop only
        // returns false on the first denied entry.
        if (context != null && permissions != null) {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void attendanceReportSelected() {
        startActivity(new Intent(ToolsActivity.this, AttendanceReportActivity.class));
    }

    @Override
    public void attendanceSelected() {
        startActivity(new Intent(ToolsActivity.this, AttendanceActivity.class));
    }

    @Override
    public void chatSelected() {
        Intent intent = new Intent(this, ChatMainActivity.class);
        // ChatMainActivity is opened with the "chatItem" extra set to 0.
        intent.putExtra("chatItem", 0);
        startActivity(intent);
    }

    @Override
    public void checklistsSelected() {
        Intent intent = new Intent(this, ChecklistsActivity.class);
        startActivity(intent);
    }

    @Override
    public void creditSelected() {
        startActivity(new Intent(ToolsActivity.this, CreditActivity.class));
    }

    @Override
    public void nearBySelected() {
        startActivity(new Intent(ToolsActivity.this, NearByActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(this.getWindow());
        setContentView(AppResources.layout.activity_tools);
        setToolbarTitle(getString(AppResources.string.tools));
        // Locks the screen to portrait after the layout and title are in place.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Any exception from the analytics call is only printed, so a failure there never stops
        // the screen from opening.
        try{
            GoogleAnalytics.setScreenView(this, "ToolsActivity");
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(AppResources.menu.menu_tools, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The sync item calls forceSync with this activity and shows a short toast. Returning true
        // marks the event as handled, and every other item falls through to the superclass.
        if (itemId == AppResources.id.action_sync_configuration) {
            ConfigsSyncHelper.forceSync(this);
            Toast.makeText(this, "Syncing configuration...", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks results in order and stops at the first denial, so one callback shows at most one
        // dialog, whatever the requestCode. An empty results array, as when a request is
        // interrupted, shows nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                alertUserForPermission();
                break;
            }
        }
    }
}
