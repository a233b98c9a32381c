/*
 * Closes the given bottom sheet when the view is tapped; dialog must be set before any click.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class IssueViewDismissSheetClickListener implements View.OnClickListener {
    BottomSheetDialog dialog;

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
