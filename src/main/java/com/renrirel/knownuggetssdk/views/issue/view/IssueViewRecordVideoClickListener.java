/*
 * On tap, calls openVideoPicker with 1, while the pick-video option passes 2, then closes the
 * bottom sheet.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class IssueViewRecordVideoClickListener implements View.OnClickListener {
    BottomSheetDialog dialog;
    IssueView issueView;

    @Override
    public void onClick(View view) {
        this.issueView.openVideoPicker(1);
        this.dialog.dismiss();
    }
}
