/*
 * Used where an alert needs a listener object; the downloadId passed to onOkClicked is ignored.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

class IssueViewNoOpAlertListener implements AlertDialogHelper.AlertDialogListener {
    /**
     * Neither button triggers any follow-up work.
     */
    @Override
    public void onOkClicked(String downloadId) {
    }

    @Override
    public void onCancelClicked() {
    }
}
