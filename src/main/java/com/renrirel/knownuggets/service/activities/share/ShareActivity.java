/*
 * Hosts a ShareView that collects recipients and, when the view reports a send, passes them to
 * ShareHelper and closes. onCreate copies the launching intent's extras into fields. Those flags
 * later decide which ShareHelper call runs and whether an issue or task detail screen opens before
 * finish. Recipients arrive through two onSendClicked callbacks: one for content, issues, forms
 * and tasks, the other only for shifts. Activity results and back presses are passed on to the
 * view.
 */
package com.renrirel.knownuggets.service.activities.share;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity;
import com.renrirel.knownuggetssdk.fbHelpers.share.ShareHelper;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.views.share.ShareView;

import java.util.HashMap;
import java.util.List;

public class ShareActivity extends BaseActivity implements ShareView.ShareViewListener {

    private String nuggetId;
    private String authorId;
    private ShareView shareView;
    private boolean isFromForm;
    private long formSubmittedAt;
    private String formResponseId;
    private String wfFormInitiatorId;
    private boolean isFromIncidentShare;
    private boolean isFromIssue;
    private Bundle issueViewBundle;
    private boolean isFromTask;
    private Bundle taskViewBundle;
    private String classificationType;
    private boolean isAutoShare;

    // Shift Variables
    private boolean isFromShift;
    /**
     * Replaced in onCreate by the "shiftMap" extra, which is null when that extra is absent, and
     * passed unchanged to ShareHelper.shareShift.
     */
    private HashMap<String, Object> shiftMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_share);
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // Without extras the method stops before shareView is looked up, so shareView stays null
        // and onActivityResult and onBackPressed skip forwarding.
        if (mBundle == null) {
            return;
        }
        nuggetId = mBundle.getString("nuggetId");
        authorId = mBundle.getString("authorId");
        boolean showOnlyGroups = mBundle.getBoolean("showOnlyGroups", false);
        isFromIncidentShare = mBundle.getBoolean("isFromIncidentShare", false);

        isFromIssue = mBundle.getBoolean("isFromIssue", false);
        isFromTask = mBundle.getBoolean("isFromTask", false);
        classificationType = mBundle.getString("classificationType", "general");
        isAutoShare = mBundle.getBoolean("isAutoShare", false);


        isFromShift = mBundle.getBoolean("isShiftCreation", false);
        shiftMap = (HashMap<String, Object>) mBundle.getSerializable("shiftMap");

        isFromForm = mBundle.getBoolean("isFromForm", false);
        formSubmittedAt = mBundle.getLong("formSubmittedAt", 0);
        formResponseId = mBundle.getString("formResponseId", "");
        wfFormInitiatorId = mBundle.getString("initiatorId", "");
        issueViewBundle = mBundle.getBundle("issueViewBundle");
        taskViewBundle = mBundle.getBundle("taskViewBundle");
        shareView = findViewById(AppResources.id.shareView);
        shareView.initialize(this);
        changeStatusBarColor();
    }

    private void showShareAlert(int message) {
        showShareAlert(message, false);
    }

    /**
     * The parameter shadows the isFromIssue field. Only incident shares pass true, so the issue
     * screen opens from issueViewBundle before this activity closes.
     */
    private void onOkBtnClicked(boolean isFromIssue) {
        if(isFromIssue) {
            startIssueActivity(issueViewBundle);
        }
        finish();
    }

    /**
     * Goes straight to onOkBtnClicked, so every call here closes the activity, opening the issue
     * screen first when the flag is true.
     */
    private void showShareAlert(int message, boolean isFromIssue) {
        onOkBtnClicked(isFromIssue);
    }

    /**
     * Writes the type and source flags into the given bundle before starting IssueActivity, so
     * issueViewBundle carries them afterwards.
     */
    private void startIssueActivity(Bundle bundle) {
        AlertDialogHelper.showTitleMessageToast(this, AppResources.string.submitted,
                AppResources.string.issue_create_msg);
        bundle.putString("type", "issue");
        bundle.putBoolean("isFromShareView", true);
        bundle.putBoolean("isFromFeed", false);
        startActivity(new Intent(this, IssueActivity.class).putExtras(bundle));
    }

    /**
     * Same pattern for task detail with type "tasks". It does not finish, so its caller does.
     */
    private void startTaskDetailViewNew(Bundle bundle) {
        AlertDialogHelper.showTitleMessageToast(this, AppResources.string.task_created, AppResources.string.task_create_msg);
        bundle.putString("type", "tasks");
        bundle.putBoolean("isFromShareView", true);
        bundle.putBoolean("isFromFeed", false);
        startActivity(new Intent(this, TaskDetailNewActivity.class).putExtras(bundle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareView != null) {
            shareView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (shareView != null) {
            shareView.onBackPressed();
        }
    }

    @Override
    public void onSendClicked(List<String> users, List<String> groups, List<String> groupIds) {
        if (isFromIncidentShare) {
            ShareHelper.shareIssueOffline(this, authorId, nuggetId, users, groups, groupIds);
            showShareAlert(AppResources.string.issue_share_msg, true);
        } else if (isFromForm) {
            ShareHelper.shareForm(this, authorId, nuggetId, formSubmittedAt, users, groups, groupIds, formResponseId, wfFormInitiatorId);
            showShareAlert(AppResources.string.form_shared_successfully);
        } else if (isFromTask) {
            // Task shares reuse the nugget sharing call, then open task detail from taskViewBundle
            // and close this activity.
            ShareHelper.shareNuggetOffline(this, authorId, nuggetId, users, groups, classificationType);
            startTaskDetailViewNew(taskViewBundle);
            finish();
        } else {
            ShareHelper.shareNuggetOffline(this, authorId, nuggetId, users, groups, classificationType);
            showShareAlert(AppResources.string.content_share_msg);
        }
    }

    @Override
    public void onSendClicked(List<String> users, List<String> userGroups, List<String> userTags, boolean isChecked) {
        if(isFromShift) {
            ShareHelper.shareShift(this, authorId, users, userGroups, shiftMap, isChecked);
            // RESULT_OK with an empty intent is set before the alert path finishes, so the
            // launching screen sees success with no extra data.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            showShareAlert(AppResources.string.shift_share_message);
        }
    }
}
