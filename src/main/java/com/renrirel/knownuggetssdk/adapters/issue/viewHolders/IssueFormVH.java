/*
 * Renders a form event in an issue timeline, either an added-info form or a closure report, chosen
 * by the issue type compared case-insensitively with "create_form" or "close_form". setIssueForm
 * stores the issue and its Nugget, which supply the reporter name and an optional form-name
 * suffix. A tap on the form card hands the stored issue to the listener's onFormClicked. Any other
 * type updates only the date and time and leaves the header and form name unchanged.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

public class IssueFormVH extends BaseIssueVH {
    private IssueProgressAdapter.IssueProgressItemClickListener listener;

    private TextView tvProgressUserAction;
    private TextView tvFormName;
    private ConstraintLayout clFormLayout;

    private UserIssue mUserIssue;
    private Nugget mNugget;

    public IssueFormVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);

        this.listener = listener;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        tvFormName = itemView.findViewById(R.id.tvFormName);
        clFormLayout = itemView.findViewById(R.id.issue_form_cl);
        clFormLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Base handling runs first; mUserIssue is still null if no non-null issue has been bound.
        super.onClick(view);
        if (view.getId() == R.id.issue_form_cl && getListener() != null) {
            getListener().onFormClicked(mUserIssue);
        }
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    public void setIssueForm(UserIssue userIssue, Nugget nugget) {
        // A null issue leaves every field and view untouched, including mNugget.
        if (userIssue != null) {
            this.mNugget = nugget;
            this.mUserIssue = userIssue;
            showDateTime(mUserIssue.getTimestamp());
            // getType() is dereferenced directly, so the type must be set.
            if (mUserIssue.getType().equalsIgnoreCase("create_form"))
                setCreateFormInfo(mUserIssue);
            else if (mUserIssue.getType().equalsIgnoreCase("close_form"))
                setCloseFormInfo(userIssue);
        }
    }

    private void setCreateFormInfo(UserIssue mUserIssue) {
        // No separator is inserted between name and resource string. setOpenForm flags the same
        // UserIssue object the caller passed in.
        tvProgressUserAction.setText(mUserIssue.getName() + getContext().getString(R.string.issue_added_additional_info));
        mUserIssue.setOpenForm(true);
        String formName = "";
        if (mNugget != null && mNugget.getName() != null &&  !mNugget.getName().isEmpty())
            formName = " - " + mNugget.getName();

        // The bold section equals the whole text, so all of it is bold; nugget name "Site A" gives
        // "Additional Info - Site A", and a null or empty name gives "Additional Info".
        tvFormName.setText(AppUtils.makeSectionOfTextBold("Additional Info" + formName, "Additional Info" + formName));
    }

    private void setCloseFormInfo(UserIssue mUserIssue) {
        tvProgressUserAction.setText(mUserIssue.getName() + getContext().getString(R.string.issue_submitted_a_close_report));
        // Same steps as setCreateFormInfo, but the model is flagged as a close form and the label
        // starts with "Closure Report".
        mUserIssue.setCloseForm(true);
        String formName = "";
        if (mNugget != null && mNugget.getName() != null && !mNugget.getName().isEmpty())
            formName = " - " + mNugget.getName();
        tvFormName.setText(AppUtils.makeSectionOfTextBold("Closure Report" + formName, "Closure Report" + formName));
    }
}
