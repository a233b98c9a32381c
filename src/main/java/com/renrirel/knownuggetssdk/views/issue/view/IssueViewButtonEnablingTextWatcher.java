/*
 * Keeps a button enabled only while the watched text has non-whitespace content, asking issueView
 * to enable or disable it on every change.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

class IssueViewButtonEnablingTextWatcher implements TextWatcher {
    Button button;
    IssueView issueView;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means input of only spaces or newlines, such as "  ", counts as empty and
        // disables the button.
        if (s.toString().trim().isEmpty()) {
            this.issueView.disableButton(this.button);
        } else {
            this.issueView.enableButton(this.button);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
