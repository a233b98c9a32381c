/*
 * Renders a severity change event as a header plus one outlined tag showing the "value" of payload
 * entry 0. The tag's border and text use that entry's "color" parsed with Color.parseColor when it
 * is a non-empty String, and red otherwise. With a null or empty payload, the tag loses its
 * background and text.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueSeverityProgressVH extends BaseIssueVH {
    private TextView tvProgressUserAction;
    private TextView tgBlue;
    private IssueProgressAdapter.IssueProgressItemClickListener listener;

    private UserIssue mUserIssue;

    public IssueSeverityProgressVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        tgBlue = itemView.findViewById(R.id.tgBlue);
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    public void setIssueSeverityDetail(UserIssue userIssue) {
        mUserIssue = userIssue;

        showDateTime(mUserIssue.getTimestamp());

        tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.changed_the_severity_to), mUserIssue.getName()));
        setSharedUsersTags(userIssue);
    }

    /**
     * Reads payload entry 0 only; any later entries are ignored.
     */
    private void setSharedUsersTags(UserIssue userIssue) {
        ArrayList<HashMap<String, Object>> list = userIssue.getPayload();
        if (list != null && !list.isEmpty()) {
                // The instanceof check keeps a non-String colour from being cast, but an
                // unparsable string still reaches Color.parseColor, which throws
                // IllegalArgumentException.
                if(list.get(0).get("color") != null && list.get(0).get("color") instanceof String && !((String)list.get(0).get("color")).isEmpty()){
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    // The stroke width from dp2px is truncated by the int cast, so a result of 4.5
                    // becomes 4; the corner radius below stays a float.
                    gd.setStroke((int)UIUtils.dp2px(getContext().getResources(), 1.5f), Color.parseColor(((String)list.get(0).get("color"))));
                    gd.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 2f));
                    tgBlue.setBackground(gd);
                    tgBlue.setTextColor(Color.parseColor(((String)list.get(0).get("color"))));
                    tgBlue.setText(((String)list.get(0).get("value")));
                }
                else{
                    // Fallback for a missing, non-String or empty colour: the same outline shape,
                    // drawn in Color.RED.
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setStroke((int)UIUtils.dp2px(getContext().getResources(), 1.5f), Color.RED);
                    gd.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 2f));
                    tgBlue.setBackground(gd);
                    tgBlue.setTextColor(Color.RED);
                    tgBlue.setText(((String)list.get(0).get("value")));
                }

        }
        else {
            // Clearing both background and text keeps a recycled row from showing a previous tag.
            tgBlue.setBackground(null);
            tgBlue.setText("");
        }
    }
}
