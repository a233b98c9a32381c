/*
 * On tap, asks issueView to start audio recording, then closes the bottom sheet that offered the
 * option.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class IssueViewRecordAudioClickListener implements View.OnClickListener {
    BottomSheetDialog dialog;
    IssueView issueView;

    @Override
    public void onClick(View view) {
        this.issueView.startAudioRecording();
        this.dialog.dismiss();
    }
}
