/*
 * Binds the first payload entry of a UserIssue to an issue or task report row, showing the
 * reporter line, title, description and location only when each string is non-empty.
 * setIssueDetail is the single entry point. It passes the timestamp to showDateTime, then runs the
 * title, description and location steps. setLocation stores the issue, so a later tap on
 * llLocation can forward that issue's location to the listener's onRemarkClicked. Until a bind has
 * run, userIssue is null and a location tap does nothing.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;


public class IssueDetailVH extends BaseIssueVH {
    private TextView tvProgressUserAction;
    private TextView tvIssueType;
    private TextView tvIssueTitle;
    private TextView tvLocation;
    private LinearLayout llLocation;

    private IssueProgressAdapter.IssueProgressItemClickListener listener;

    private UserIssue userIssue;
    /**
     * Fixed at construction; when true the header uses reported_a_task instead of
     * reported_an_issue.
     */
    private boolean isTasks;

    public IssueDetailVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener, boolean isTasks) {
        super(itemView);
        this.isTasks = isTasks;
        this.listener = listener;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        tvIssueType = itemView.findViewById(R.id.tvIssueType);
        tvIssueTitle = itemView.findViewById(R.id.tvIssueTitle);
        tvLocation = itemView.findViewById(R.id.tvLocation);
        llLocation = itemView.findViewById(R.id.llLocation);
        // The holder is its own click handler, so location taps reach onClick below, which filters
        // by view id.
        llLocation.setOnClickListener(this);
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llLocation) {
            onLocationClicked();
        }
    }

    private void onLocationClicked() {
        // Absent or empty locations and a null listener all make the tap a no-op; the "location"
        // value is cast to String, so a non-String value throws ClassCastException.
        if (userIssue != null
                && userIssue.getPayload().get(0).get("location") != null
                && !((String) userIssue.getPayload().get(0).get("location")).isEmpty() && listener != null)
            listener.onRemarkClicked(((String) userIssue.getPayload().get(0).get("location")));
    }

    public void setIssueDetail(UserIssue userIssue) {
        // Only setTitle checks the payload for null; the description and location steps index
        // entry 0 directly, so the payload must hold at least one entry.
        showDateTime(userIssue.getTimestamp());

        setProgressUserActionText(userIssue);
        tvIssueType.setVisibility(View.GONE);
        setTitle(userIssue);
        setDescription(userIssue);
        setLocation(userIssue);
    }

    private void setDescription(UserIssue userIssue) {
        // Both the null and the empty case call hideRemarks, so a recycled row never keeps an
        // earlier issue's description.
        if (userIssue.getPayload().get(0).get("description") != null){
            if(!((String) userIssue.getPayload().get(0).get("description")).isEmpty()) {
                showRemarks();
                setRemarks(((String) userIssue.getPayload().get(0).get("description")));
            }
            else
                hideRemarks();
        }
        else
            hideRemarks();
    }

    private void setLocation(UserIssue userIssue) {
        // Stored before the checks, so onLocationClicked sees this issue even when tvLocation is
        // hidden; llLocation still takes the tap, and the empty-location check ignores it.
        this.userIssue = userIssue;

        if (userIssue.getPayload().get(0).get("location") != null){
            if(!((String) userIssue.getPayload().get(0).get("location")).isEmpty()) {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(((String) userIssue.getPayload().get(0).get("location")));
            }
            else
                tvLocation.setVisibility(View.GONE);
        }
        else
            tvLocation.setVisibility(View.GONE);
    }

    private void setTitle(UserIssue userIssue) {
        if (userIssue.getPayload() != null && userIssue.getPayload().get(0) != null && userIssue.getPayload().get(0).get("title") != null) {
            if(!((String) userIssue.getPayload().get(0).get("title")).isEmpty()) {
                tvIssueTitle.setVisibility(View.VISIBLE);
                tvIssueTitle.setText(((String) userIssue.getPayload().get(0).get("title")));
            }
            else
                tvIssueTitle.setVisibility(View.GONE);
            // Applied whenever the title key is non-null, including the empty case where the view
            // is hidden.
            tvIssueTitle.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
        } else
            tvIssueTitle.setVisibility(View.GONE);
    }

    private void setProgressUserActionText(UserIssue userIssue) {
        // For a name N the text is N, a space, then the resource string, and only N is bolded;
        // with a null name this builds "null ...", but the check below discards it.
        String desc = !isTasks ?
                userIssue.getName() + " " + getContext().getString(R.string.reported_an_issue)
                :
                userIssue.getName() + " " + getContext().getString(R.string.reported_a_task);

        // The header is set only for a non-empty name; otherwise tvProgressUserAction is
        // cleared.
        if (userIssue.getName() != null && !userIssue.getName().isEmpty())
            tvProgressUserAction.setText(AppUtils.makeSectionOfTextBold(desc, userIssue.getName()));
        else
            tvProgressUserAction.setText("");
    }
}
