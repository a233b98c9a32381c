/*
 * Hosts a leave request detail view on a portrait-locked screen and forwards activity results and
 * destruction to it. The launching intent's "is_edit" and "is_from_notification" flags, read in
 * onCreate, decide how back navigation ends. Its "title" extra sets the toolbar text, falling back
 * to the leave_request string when the extra is missing or empty, or when there is no intent. When
 * the view asks for the forms list, the activity finishes with RESULT_OK and an empty intent so
 * the caller can react.
 */
package com.renrirel.knownuggetssdk.activities.leaveRequest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailView;

/**
 * Leave Request web view Activity.
 */
public class LeaveRequestWebViewActivity extends BaseToolbarActivity implements LeaveRequestDetailView.LeaveRequestViewListener {

  /**
   * Set in initViews from the inflated layout; every use is null-checked because findViewById
   * gives null when the id is absent.
   */
  private LeaveRequestDetailView detailView;
  private boolean isEdit;
  private boolean isFromNotification;

  /**
   * The last input field is flushed first so its value is not lost. In edit mode the activity then
   * closes directly; otherwise the view shows its dialog and ends the screen itself, and nothing
   * closes if the view is missing.
   */
  private void handleBackPress() {
    if (detailView != null) {
      detailView.submitLastInputFieldResponse();
    }
    if (isEdit) {
      super.onBackPressed();
    } else {
      if (detailView != null)
        detailView.promptDialogAndFinish(isFromNotification);
    }
  }

  private void initViews() {
    detailView = findViewById(AppResources.id.leaveRequestDetailView);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (detailView != null)
      detailView.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    handleBackPress();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources.layout.activity_leave_request_web_view);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Must follow setContentView, or the lookup finds no view.
    initViews();
    Intent intent = getIntent();
    if (intent != null) {
      isEdit = intent.getBooleanExtra("is_edit", false);
      isFromNotification = intent.getBooleanExtra("is_from_notification", false);
      String title = intent.getStringExtra("title");
      if (title != null && !title.isEmpty()) {
        setToolbarTitle(title);
      } else {
        setToolbarTitle(getString(AppResources.string.leave_request));
      }
    } else {
      setToolbarTitle(getString(AppResources.string.leave_request));
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (detailView != null)
      detailView.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The first denied permission shows the explanation dialog once and stops the loop, while an
    // empty result array shows nothing.
    for (int i : grantResults) {
      if (i != PackageManager.PERMISSION_GRANTED) {
        PermissionDialogHelper.alertUserForPermission(this, requestCode);
        return;
      }
    }
  }

  @Override
  public void onShareClicked() {

  }

  @Override
  public void onSubmitted(long unixTime) {

  }

  @Override
  public void openFormsListPage() {
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }
}
