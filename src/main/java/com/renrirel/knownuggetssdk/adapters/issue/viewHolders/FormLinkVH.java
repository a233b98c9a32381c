/*
 * Binds one issue-progress card for form events. setFormLink reads the first payload map of a
 * UserIssue and takes the event kind from its top-level "type" entry. It reads display fields
 * through the base class's getStringFromPayload, which looks inside the map's nested "value" map
 * and falls back to "". A submission shows a response ID, a colored status badge and an optional
 * By/With/From name line; a link hides the ID and status; a draft shows a draft label, its own
 * background and a long-press callback. The listener given at construction receives form clicks
 * and draft long presses.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

/**
 * This viewHolder is use binding IssueProgress, this class also controls all the views and data binding
 * on views based on the IssueProgress data.
 */
public class FormLinkVH extends BaseIssueVH {

    /**
     * Kept here and also returned by getListener, so the base class forwards remark clicks to the
     * same callback object.
     */
    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    /**
     * Looks up the same ivTypeIcon id as the base class's private field, so this class can set the
     * drawable on the view that the base class can hide.
     */
    private ImageView ivTypeIcon;
    private TextView tvProgressUserAction;
    private TextView tvFormName;
    private ConstraintLayout clFormLink;
    private TextView tvResponseId;
    private TextView tvPrefixName;
    /**
     * Row holding the status badge; a submission shows it only when its status is one of the
     * recognised values.
     */
    private LinearLayout llStatus;
    private TextView tvStatus;

    /**
     * super(itemView) runs first, so the base class has already found the date, remarks and icon
     * views and attached the remarks click handler before this class looks up its own views.
     */
    public FormLinkVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initializeViews(itemView);
    }

    /**
     * findViewById returns null for ids absent from the inflated layout, which is why most uses
     * below check for null first.
     */
    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        tvFormName = itemView.findViewById(R.id.tvFormName);
        clFormLink = itemView.findViewById(R.id.clFormLink);
        tvResponseId = itemView.findViewById(R.id.tvResponseId);
        llStatus = itemView.findViewById(R.id.llStatus);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tvPrefixName = itemView.findViewById(R.id.tvPrefixName);
        ivTypeIcon = itemView.findViewById(R.id.ivTypeIcon);

    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    /**
     * this function set Value on Views based UserIssue
     * @param userIssue This modelclass contains data against user doing
     * @param mNugget This modelclass contains data of this issue data against tasks
     */
    public void setFormLink(UserIssue userIssue, Nugget mNugget) {
        // The date is set before the payload checks, so it shows even when the payload or its
        // first entry is null.
        showDateTime(userIssue.getTimestamp());
        if (clFormLink != null) {
            // Clears a long-press handler left from an earlier binding of this holder; only the
            // draft branch installs one again, so other card types don't fire
            // onDraftFormLongClicked.
            clFormLink.setOnLongClickListener(null);
        }

        if (userIssue.getPayload() != null) {
            if (userIssue.getPayload().get(0) != null) {
                // Only the first payload entry is read; get(0) on an empty list would throw
                // IndexOutOfBoundsException.
                HashMap<String, Object> map = userIssue.getPayload().get(0);
                String type = "";
                // The type comes from the top level of the map, unlike the other fields, which
                // live in the nested "value" map. A missing or non-string type stays "", matches
                // no branch below, and leaves only the date, form name and click handler set.
                if (map.get("type") != null && (map.get("type") instanceof String)) {
                    type = (String) map.get("type");
                }


                if (tvFormName != null) {
                    // A missing name shows as "", since getStringFromPayload returns "" when the
                    // key or the nested map is absent.
                    tvFormName.setText(getStringFromPayload("name", map));
                }

                if (type.equalsIgnoreCase("form_submission")) {
                    if (ivTypeIcon != null) {
                        ivTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_form_link_submitted));
                    }
                    String status = "";
                    // getStringFromPayload returns "" rather than null, so status, receiverName
                    // and senderName end up "" when absent; an absent status then reaches the
                    // final else and hides the status row.
                    if (getStringFromPayload("status", map) != null) {
                        status = getStringFromPayload("status", map);
                    }

                    String receiverName = "";
                    if (getStringFromPayload("receiverName", map) != null) {
                        receiverName = getStringFromPayload("receiverName", map);
                    }

                    String senderName = "";
                    if (getStringFromPayload("senderName", map) != null) {
                        senderName = getStringFromPayload("senderName", map);
                    }

                    if (tvResponseId != null) {
                        tvResponseId.setVisibility(View.VISIBLE);
                        // A missing sno still shows the "Response ID: " label with nothing after
                        // it.
                        tvResponseId.setText("Response ID: " + getStringFromPayload("sno", map));
                    }

                    // The wording says "task" only when the nugget's classification type equals
                    // "tasks" ignoring case; any other value gets "issue".
                    if (mNugget.getClassificationType().equalsIgnoreCase("tasks")) {
                        if (tvProgressUserAction != null)
                            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " submitted the form assigned to this task", userIssue.getName()));

                    } else {
                        if (tvProgressUserAction != null)
                            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " submitted the form assigned to this issue", userIssue.getName()));

                    }

                    // This branch shows the status row, hiding it below for an empty or unknown
                    // status. The link and draft branches hide it.
                    if (status != null && !status.isEmpty()) {
                        llStatus.setVisibility(View.VISIBLE);

                    }

                    if (clFormLink != null) {
                        clFormLink.setBackground(getContext().getDrawable(R.drawable.rect_audit_form));
                    }

                    // Three statuses share the green badge. Example: status "Approved" with
                    // senderName "QA Team" gives a green badge with the approved string and the
                    // line "By QA Team" with the name in bold.
                    if (status.equalsIgnoreCase("accepted") || status.equalsIgnoreCase("submitted") || status.equalsIgnoreCase("approved")) {

                        tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_green));

                        // Only "submitted" gets its own label; "accepted" and "approved" both show
                        // the approved string.
                        String statusText = status.equalsIgnoreCase("submitted") ? getContext().getString(R.string.submitted) : getContext().getString(R.string.approved);
                        tvStatus.setText(statusText);

                        if (!senderName.isEmpty()) {

                            tvPrefixName.setVisibility(View.VISIBLE);

                            String prefixNametext = "By " + senderName;
                            tvPrefixName.setText(AppUtils.makeSectionsOfTextBold(prefixNametext, senderName));


                        } else {
                            tvPrefixName.setVisibility(View.GONE);
                        }
                    } else if (status.equalsIgnoreCase("rejected")) {
                        tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_red));

                        tvStatus.setText(R.string.rejected);
                        if (!senderName.isEmpty()) {

                            tvPrefixName.setVisibility(View.VISIBLE);

                            String prefixNametext = "By " + senderName;
                            tvPrefixName.setText(AppUtils.makeSectionsOfTextBold(prefixNametext, senderName));


                        } else {
                            tvPrefixName.setVisibility(View.GONE);
                        }
                    } else if (status.equalsIgnoreCase("pending")) {

                        // Pending is the only status whose badge text color is not white.
                        tvStatus.setTextColor(Color.parseColor("#111514"));
                        tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_pending));

                        tvStatus.setText(R.string.pending);
                        // The line is shown only when a receiver name exists, and its text names the
                        // receiver, as "With " followed by receiverName.
                        if (!receiverName.isEmpty()) {

                            tvPrefixName.setVisibility(View.VISIBLE);

                            String prefixNametext = "With " + receiverName;
                            tvPrefixName.setText(AppUtils.makeSectionsOfTextBold(prefixNametext, receiverName));


                        } else {
                            tvPrefixName.setVisibility(View.GONE);
                        }
                    } else if (status.equalsIgnoreCase("returned")) {

                        tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_red));

                        tvStatus.setText(R.string.returned);
                        if (!senderName.isEmpty()) {

                            tvPrefixName.setVisibility(View.VISIBLE);

                            String prefixNametext = "From " + senderName;
                            // A returned form names the sender with "From" rather than "By".
                            tvPrefixName.setText(AppUtils.makeSectionsOfTextBold(prefixNametext, senderName));


                        } else {
                            tvPrefixName.setVisibility(View.GONE);
                        }
                    } else if (status.equalsIgnoreCase("suspended")) {

                        // Any status other than these five hides the status row.
                        tvStatus.setText(R.string.suspended);
                        // Suspended uses the same red background as rejected and returned and
                        // differs from them only in its label.
                        tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_red));

                        tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        if (!senderName.isEmpty()) {

                            tvPrefixName.setVisibility(View.VISIBLE);

                            String prefixNametext = "By " + senderName;
                            tvPrefixName.setText(AppUtils.makeSectionsOfTextBold(prefixNametext, senderName));


                        } else {
                            tvPrefixName.setVisibility(View.GONE);
                        }
                    } else {
                        // Hides the whole status row for "" or any unlisted status; tvPrefixName
                        // is not touched here.
                        llStatus.setVisibility(View.GONE);
                    }


                } else if (type.equalsIgnoreCase("form_link")) {
                    // This branch does not set the type icon, so the icon keeps whatever drawable
                    // the layout or an earlier binding gave it.
                    if (mNugget.getClassificationType().equalsIgnoreCase("tasks")) {
                        if (tvProgressUserAction != null)
                            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " assigned a form to be completed with this task", userIssue.getName()));
                    } else {
                        if (tvProgressUserAction != null)
                            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " assigned a form to be completed with this issue", userIssue.getName()));
                    }

                    if (clFormLink != null) {
                        clFormLink.setBackground(getContext().getDrawable(R.drawable.rect_audit_form));
                    }
                    // For a link, both the response ID and the status row are hidden.
                    if (tvResponseId != null) {
                        tvResponseId.setVisibility(View.GONE);

                    }
                    if (llStatus != null) {
                        llStatus.setVisibility(View.GONE);

                    }

                } else if (type.equalsIgnoreCase("form_draft")) {
                    if (ivTypeIcon != null) {
                        ivTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_form_link_draft));
                    }
                    if (mNugget.getClassificationType().equalsIgnoreCase("tasks")) {
                        if (tvProgressUserAction != null)
                            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " drafted a form response assigned to this task", userIssue.getName()));
                    } else {
                        if (tvProgressUserAction != null)
                            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " drafted a form response assigned to this issue", userIssue.getName()));
                    }
                    if (tvResponseId != null) {
                        tvResponseId.setVisibility(View.VISIBLE);
                        // The draft label is shown in the same view that a submission uses for its
                        // response ID.
                        tvResponseId.setText(R.string.draft);
                    }
                    if (clFormLink != null) {
                        clFormLink.setBackground(getContext().getDrawable(R.drawable.form_link_draft_bg));
                    }

                    if (clFormLink != null) {
                        clFormLink.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Passes the userIssue this card was bound with, captured when the
                                // handler was created.
                                listener.onDraftFormLongClicked(userIssue);
                                // Returning false leaves the long press unconsumed, so the view's
                                // click listener can still run when the finger lifts and call
                                // onFormClicked as well.
                                return false;
                            }
                        });
                    }
                    if (llStatus != null) {
                        llStatus.setVisibility(View.GONE);
                    }

                }


            }
        }

        if (clFormLink != null) {
            // Set on every binding, whatever the type and even when the payload is null, so
            // tapping any form card calls onFormClicked with this issue.
            clFormLink.setOnClickListener(view -> listener.onFormClicked(userIssue));
        }


    }
}
