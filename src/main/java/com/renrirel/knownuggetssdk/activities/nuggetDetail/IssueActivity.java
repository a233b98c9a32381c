/*
 * Shows an issue view after calling preventScreenShot on the window, and forwards activity
 * results, back presses, pause and destruction to that view. A permission result opens an
 * explanation dialog unless its first entry is granted. When the view reports a share, the
 * activity opens the share screen for that nugget, passing the current user as author and flags
 * that mark the share as coming from an issue.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.issue.view.IssueView;

/**
 * Issue Activity Class.
 */
public class IssueActivity extends BaseToolbarActivity implements IssueView.IssueInteractionListener {

  IssueView issueView;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (issueView != null)
      issueView.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The view handles the back press first, and the activity then closes in every case.
    if (issueView != null)
      issueView.onBackPressed();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    preventScreenShot(getWindow());
    setContentView(AppResources.layout.activity_issue);
    issueView = findViewById(AppResources.id.issue_view);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (issueView != null)
      issueView.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (issueView != null)
      issueView.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first entry decides, so with several permissions a later denial still returns here.
    // An empty array skips this branch and shows the dialog.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      return;
    }
    PermissionDialogHelper.alertUserForPermission(this, requestCode);
  }

  @Override
  public void onShareClicked(Nugget nugget) {
    // The extras make ShareActivity list roles and not only groups, and tag the share as an issue
    // and incident share of type tasklist with an "issue" toolbar title. The author is always the
    // signed-in user's uid.
    Intent shareActivity = new Intent(this, ShareActivity.class);
    shareActivity.putExtra("nuggetId", nugget.getKey());
    shareActivity.putExtra("authorId", Helper.getUserUid());
    shareActivity.putExtra("showOnlyGroups", false);
    shareActivity.putExtra("isFromIncidentShare", true);
    shareActivity.putExtra("classificationType", "tasklist");
    shareActivity.putExtra("isFromIssue", true);
    shareActivity.putExtra("showRoles", true);
    shareActivity.putExtra("toolbar_title", "issue");
    startActivity(shareActivity);
  }
}
