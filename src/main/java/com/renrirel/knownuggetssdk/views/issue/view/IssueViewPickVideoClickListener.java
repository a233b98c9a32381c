/*
 * On tap, calls openVideoPicker with 2, while the record-video option passes 1, then closes the
 * bottom sheet.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class IssueViewPickVideoClickListener implements View.OnClickListener {
    BottomSheetDialog dialog;
    IssueView issueView;

    @Override
    public void onClick(View view) {
        this.issueView.openVideoPicker(2);
        this.dialog.dismiss();
    }
}
