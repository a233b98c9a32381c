/*
 * Hosts TaskDetailViewNew and forwards the activity's result, pause, destroy and back-press events
 * to it, each after or before the matching super call. Denied permission requests show an alert.
 * When the issue view reports a share, it opens ShareActivity with a fixed set of extras for
 * sharing a task.
 */
package com.renrirel.knownuggetssdk.activities.taskdetailnew

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.activities.ShareActivity
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.views.issue.view.IssueView
import com.renrirel.knownuggetssdk.views.tasknew.TaskDetailViewNew

class TaskDetailNewActivity : BaseToolbarActivity(), IssueView.IssueInteractionListener {
    /**
     * Assigned in onCreate. Every forwarding method below reads it, so they all rely on onCreate
     * having run first.
     */
    lateinit var taskDetailViewNew: TaskDetailViewNew

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_task_detail_new)
        taskDetailViewNew = findViewById(AppResources.id.task_detail_view_new)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded after super has handled it, whatever the request or result code.
        taskDetailViewNew?.let {
            taskDetailViewNew.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        taskDetailViewNew?.let {
            // The view is torn down after the activity's own onDestroy.
            taskDetailViewNew.onDestroy()
        }
    }

    override fun onPause() {
        super.onPause()
        taskDetailViewNew?.let {
            // The view is paused after the activity's own onPause.
            taskDetailViewNew.onPause()
        }
    }

    override fun onBackPressed() {
        // The view is notified first, then the default back action always runs, so the view cannot
        // cancel leaving the screen.
        taskDetailViewNew?.let {
            taskDetailViewNew.onBackPressed()
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant needs no action here. A denial, or an empty result array from a cancelled
        // request, shows the permission alert for that request code.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            PermissionDialogHelper.alertUserForPermission(this, requestCode)
        }
    }

    /**
     * Only the nugget's key comes from the argument. The author is the current user, and the
     * classification and toolbar title are fixed to "tasks".
     */
    override fun onShareClicked(nugget: Nugget) {
        val bundle = Bundle()
        val intent = Intent(this, ShareActivity::class.java)
        bundle.putString("nuggetId", nugget.key)
        bundle.putString("authorId", Helper.getUserUid())
        // All three flags are sent as false, so the share screen gets the plain non-group,
        // non-incident, non-issue setup.
        bundle.putBoolean("showOnlyGroups", false)
        bundle.putBoolean("isFromIncidentShare",false)
        bundle.putString("classificationType","tasks")
        bundle.putBoolean("isFromIssue",false)
        bundle.putString("toolbar_title", "tasks")
        intent.putExtras(bundle)
        startActivity(intent)
    }


}
