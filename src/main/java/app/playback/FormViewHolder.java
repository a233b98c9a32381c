/*
 * Shows a timeline row for a form event, whose kind comes from the "type" entry of the first
 * payload map: a submission, a form link assigned to the item, or a saved draft. bind picks the
 * icon, background, action wording, response-id line and status badge for each kind. The nugget's
 * classification decides whether the text says task or issue. Most fields are read through the
 * inherited getString from the nested "value" map. Taps on the form block go to the listener's
 * onFormClicked for every kind, and only drafts also get a long-press handler that calls
 * onDraftFormLongClicked.
 */
package app.playback;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class FormViewHolder extends BaseActionViewHolder {
    private TextView userActionText;
    private ConstraintLayout formLayout;
    private TextView responseIdText;
    private LinearLayout statusLayout;
    private TextView formNameText;
    private TextView statusText;
    private TextView prefixText;
    /**
     * Bound to the same ivTypeIcon id as the base class's typeIcon, so hideTypeIcon hides this
     * icon too.
     */
    private ImageView formTypeIcon;
    private IssueTimelineAdapter.IssueActionListener listener;

    public FormViewHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        formNameText = itemView.findViewById(R.id.tvFormName);
        formLayout = itemView.findViewById(R.id.clFormLink);
        responseIdText = itemView.findViewById(R.id.tvResponseId);
        statusLayout = itemView.findViewById(R.id.llStatus);
        statusText = itemView.findViewById(R.id.tvStatus);
        prefixText = itemView.findViewById(R.id.tvPrefixName);
        formTypeIcon = itemView.findViewById(R.id.ivTypeIcon);
    }

    public void bind(UserIssue issue, Nugget nugget) {
        setDateTime(issue.getTimestamp());
        if (formLayout != null) {
            // The long-press handler is set only for drafts, so it is cleared first; otherwise a
            // holder rebound from a draft to another kind would keep it.
            formLayout.setOnLongClickListener(null);
        }
        // Defaults are empty strings, so the equalsIgnoreCase and isEmpty checks below never see
        // null.
        String formType = "";
        String status = "";
        String sendByName = "";
        String sentToName = "";
        if (issue.getPayload() != null && issue.getPayload().get(0) != null) {
            HashMap data = (HashMap) issue.getPayload().get(0);

            // "type" is read from the top-level payload map, unlike the fields below, which come
            // from its nested "value" map, e.g. {"type": "form_draft", "value": {"name": "Plan"}}.
            // A missing or non-String type stays "" and matches no branch, so only the time, the
            // name and the click handlers change.
            if (data.get("type") != null && (data.get("type") instanceof String)) {
                formType = (String) data.get("type");
            }
            if (formNameText != null)
                formNameText.setText(getString("name", data));

            // Type names are matched case-insensitively, so "FORM_SUBMISSION" takes this branch
            // too.
            if (formType.equalsIgnoreCase("form_submission")) {
                if (formTypeIcon != null) {
                    formTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_form_link_submitted));
                }
                // getString returns "" for an absent key, so status and the names end up empty
                // rather than null.
                if (getString("status", data) != null) {
                    status = getString("status", data);
                }
                if (getString("receiverName", data) != null) {
                    sentToName = getString("receiverName", data);
                }
                if (getString("senderName", data) != null) {
                    sendByName = getString("senderName", data);

                }

                // The serial number is shown raw after the label, e.g. sno "17" gives "Response
                // ID: 17"; a missing sno gives "Response ID: " alone.
                if (responseIdText != null) {
                    responseIdText.setVisibility(View.VISIBLE);
                    responseIdText.setText("Response ID: " + getString("sno", data));
                }

                // Only a classification of "tasks", in any case, says task; every other value says
                // issue.
                if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
                    if (userActionText != null)
                        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " submitted the form assigned to this task", new String[]{issue.getName()}));
                } else {
                    if (userActionText != null)
                        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " submitted the form assigned to this issue", new String[]{issue.getName()}));
                }


                // statusLayout is made visible only for a non-empty status. An empty or unknown
                // status hides it below.
                if (!(status == null || status.isEmpty())) {
                    statusLayout.setVisibility(View.VISIBLE);
                }
                if (formLayout != null) {
                    // Submissions use the same rect_audit_form background as form links; only
                    // drafts differ.
                    formLayout.setBackground(getContext().getDrawable(R.drawable.rect_audit_form));
                }


                //status handling
                if (status.equalsIgnoreCase("accepted") || status.equalsIgnoreCase("submitted") || status.equalsIgnoreCase("approved")) {
                    // accepted, submitted and approved share the green style. Only "submitted"
                    // shows the submitted label; the other two show approved. A status matching no
                    // branch hides the status row.
                    statusText.setTextColor(Color.parseColor("#ffffff"));
                    statusText.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_green));
                    statusText.setText(status.equalsIgnoreCase("submitted") ? getContext().getString(R.string.submitted) : getContext().getString(R.string.approved));
                    // The name after "By" is the sender; when senderName is absent the prefix row
                    // is hidden instead of showing a bare label.
                    if (!sendByName.isEmpty()) {
                        prefixText.setVisibility(View.VISIBLE);
                        prefixText.setText(AppUtils.makeSectionsOfTextBold("By " + sendByName, new String[]{sendByName}));
                    } else {
                        prefixText.setVisibility(View.GONE);
                    }
                } else if (status.equalsIgnoreCase("rejected")) {
                    // Rejected, returned and suspended share the red background and white text;
                    // they differ only in the label string and the prefix word.
                    statusText.setTextColor(Color.parseColor("#ffffff"));
                    statusText.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_red));
                    statusText.setText(R.string.rejected);
                    if (!sendByName.isEmpty()) {
                        prefixText.setVisibility(View.VISIBLE);
                        prefixText.setText(AppUtils.makeSectionsOfTextBold("By " + sendByName, new String[]{sendByName}));
                    } else {
                        prefixText.setVisibility(View.GONE);
                    }
                } else if (status.equalsIgnoreCase("pending")) {
                    // Pending is the only handled status with dark text, and its prefix names the
                    // receiver ("With " + receiverName) rather than the sender.
                    statusText.setTextColor(Color.parseColor("#111514"));
                    statusText.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_pending));
                    statusText.setText(R.string.pending);
                    if (!sentToName.isEmpty()) {
                        prefixText.setVisibility(View.VISIBLE);
                        prefixText.setText(AppUtils.makeSectionsOfTextBold("With " + sentToName, new String[]{sentToName}));
                    } else {
                        prefixText.setVisibility(View.GONE);
                    }
                } else if (status.equalsIgnoreCase("returned")) {
                    statusText.setTextColor(Color.parseColor("#ffffff"));
                    statusText.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_red));
                    statusText.setText(R.string.returned);
                    if (!sendByName.isEmpty()) {
                        prefixText.setVisibility(View.VISIBLE);
                        // Returned uses "From" before the sender name, giving "From <senderName>"
                        // with the name in bold.
                        prefixText.setText(AppUtils.makeSectionsOfTextBold("From " + sendByName, new String[]{sendByName}));
                    } else {
                        prefixText.setVisibility(View.GONE);
                    }
                } else if (status.equalsIgnoreCase("suspended")) {
                    statusText.setText(R.string.suspended);
                    statusText.setBackground(getContext().getResources().getDrawable(R.drawable.bg_form_status_red));
                    statusText.setTextColor(Color.parseColor("#ffffff"));
                    if (!sendByName.isEmpty()) {
                        prefixText.setVisibility(View.VISIBLE);
                        prefixText.setText(AppUtils.makeSectionsOfTextBold("By " + sendByName, new String[]{sendByName}));
                    } else {
                        prefixText.setVisibility(View.GONE);
                    }
                } else {
                    // Reached for any unmatched status, including an empty one; e.g. "archived"
                    // made statusLayout visible above and is hidden again here.
                    statusLayout.setVisibility(View.GONE);
                }
            } else if (formType.equalsIgnoreCase("form_link")) {
                // A link shows neither a response id nor a status, and the type icon is left as it
                // was.
                if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
                    if (userActionText != null)
                        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " assigned a form to be completed with this task", new String[]{issue.getName()}));
                } else {
                    if (userActionText != null)
                        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " assigned a form to be completed with this issue", new String[]{issue.getName()}));
                }

                if (formLayout != null) {
                    formLayout.setBackground(getContext().getDrawable(R.drawable.rect_audit_form));
                }
                if (responseIdText != null) {
                    responseIdText.setVisibility(View.GONE);
                }
                if (statusLayout != null) {
                    statusLayout.setVisibility(View.GONE);
                }
            } else if (formType.equalsIgnoreCase("form_draft")) {
                // Drafts show the draft label in place of a response id and use their own
                // background.
                if (formTypeIcon != null) {
                    formTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_form_link_draft));
                }
                if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
                    if (userActionText != null)
                        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " drafted a form response assigned to this task", new String[]{issue.getName()}));
                } else {
                    if (userActionText != null)
                        userActionText.setText(AppUtils.makeSectionsOfTextBold(issue.getName() + " drafted a form response assigned to this issue", new String[]{issue.getName()}));
                }

                if (responseIdText != null) {
                    responseIdText.setVisibility(View.VISIBLE);
                    responseIdText.setText(R.string.draft);
                }
                if (formLayout != null) {
                    formLayout.setBackground(getContext().getDrawable(R.drawable.form_link_draft_bg));
                }
                if (formLayout != null) {
                    formLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onDraftFormLongClicked(issue);
                            // Returning true consumes the long press, so Android does not also
                            // deliver the click that would call onFormClicked.
                            return true;
                        }
                    });
                }
                if (statusLayout != null) {
                    statusLayout.setVisibility(View.GONE);
                }
            }
        }
        if (formLayout != null) {
            // Set after every branch, so any row, even one with no payload or an unknown type,
            // opens through onFormClicked.
            formLayout.setOnClickListener(view -> onItemClicked(issue, view));
        }

    }

    private void onItemClicked(UserIssue issue, View view) {
        // Called on every tap of the form block; the listener given to the constructor must be
        // non-null for form rows.
        listener.onFormClicked(issue);
    }

}
