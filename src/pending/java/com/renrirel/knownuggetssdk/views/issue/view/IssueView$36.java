package com.renrirel.knownuggetssdk.views.issue.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

class IssueView$36 implements TextWatcher {
    Button button;
    IssueView issueView;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().isEmpty()) {
            IssueView.invokeDisableButton(this.issueView, this.button);
        } else {
            IssueView.invokeEnableButton(this.issueView, this.button);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
