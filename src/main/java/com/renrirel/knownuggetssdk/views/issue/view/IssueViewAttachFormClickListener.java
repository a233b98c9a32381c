/*
 * Opens the form list in attachment mode for the issue that issueView shows. The issue's key, name
 * and classification type go along as extras, so the chosen form can be linked to that issue.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.content.Intent;
import android.view.View;

import com.renrirel.knownuggetssdk.views.forms.activity.FormListActivity;

class IssueViewAttachFormClickListener implements View.OnClickListener {
    /**
     * Must be set before any click, since onClick reads its nugget, context and activity.
     */
    IssueView issueView;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.issueView.getContext(), FormListActivity.class);
        intent.putExtra("attachmentForm", true);
        intent.putExtra("issueTaskId", this.issueView.nugget.getKey());
        intent.putExtra("issueTaskName", this.issueView.nugget.getName());
        intent.putExtra("formLinkType", this.issueView.nugget.getClassificationType());
        // Started from the host activity rather than the view's context.
        this.issueView.getActivity().startActivity(intent);
    }
}
