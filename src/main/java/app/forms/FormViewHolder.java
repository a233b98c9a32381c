/*
 * Binds one DraftForm into a RecyclerView row and sends taps back through a
 * DraftFormAdapter.DraftFormListener. bind either turns the row into a view-all tile, when the
 * formId is "viewAll", or fills in the header, date, status, location and search-match preview.
 * updateStatusViews uses isDraft and the form's status to choose which serial, sender, receiver,
 * role and edit-label views show. The constructor flags are fixed for each holder, while draftForm
 * and listener are replaced on every bind and read later by the click handlers, so a tap acts on
 * the last bound form. Sender names are set first and then checked for ellipsis on a posted
 * runnable, whose callback can switch the row between its single-line and two-line name layouts
 * after bind has returned.
 */
package app.forms;

import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.views.forms.formSearchResponseDetail.FormSearchResponseDetailAdapter;
import recycler.ContextViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The holder is its own click and long-click listener for the row, the view-all tile and the match
 * preview. onClick and onLongClick tell them apart by view id, so any new clickable view needs a
 * matching id branch there.
 */
public class FormViewHolder extends ContextViewHolder implements View.OnClickListener, View.OnLongClickListener {

    // ---- Views ----
    private TextView formDate;
    private TextView formName;
    private TextView submitterName;
    private TextView createdAt;
    private ImageView arrowImage;
    private TextView sno;
    private TextView status;
    /**
     * showTruncatedName shows editStatus together with the single-line sender layout and
     * editStatusSecondary together with the two-line layout. editStatusNewLine only receives text,
     * and that callback always leaves it INVISIBLE.
     */
    private TextView editStatus;
    private TextView editStatusSecondary;
    private TextView editStatusNewLine;
    /**
     * senderName and senderNamePrefix fill the single-line layout, senderNameLayout. The NewLine
     * pair fills nameNewLineLayout and is written only by the ellipsis callback in
     * showTruncatedName.
     */
    private TextView senderName;
    private TextView senderNamePrefix;
    private TextView senderNameNewLine;
    private TextView senderNamePrefixNewLine;
    /**
     * Both are null until the first bind, then replaced on every bind. The click handlers, the
     * role menu and the matches sheet read them at tap time, not at bind time.
     */
    private DraftForm draftForm;
    private DraftFormAdapter.DraftFormListener listener;
    private LinearLayout draftHeader;
    private LinearLayout listItem;
    private LinearLayout statusLayout;
    private LinearLayout locationContainer;
    /**
     * senderNameLayout and nameNewLineLayout show the same sender text in one line or two.
     * showTruncatedName shows exactly one of them. updateReceiverRoles also hides senderNameLayout
     * whenever receiver roles are shown.
     */
    private ConstraintLayout senderNameLayout;
    private ConstraintLayout nameNewLineLayout;
    private TextView draftText;
    private TextView locationName;
    private LinearLayout submitterCreatedAt;
    private TextView roleName;
    private TextView roleCount;
    private ConstraintLayout roleContainer;
    private TextView rolesWith;

    private boolean showFormName = true;
    private boolean showSubmittedAt = true;
    private boolean showSubmitterName = true;
    /**
     * Read by updateStatusViews to choose the draft branch and by the ellipsis callback to decide
     * whether an edit label may show. It never changes after construction.
     */
    private boolean isDraft = false;
    private boolean showSenderFlag = false;

    // ---- Search matches ----
    private TextView searchMatches;       // preview text
    /**
     * Made visible only when there are more than two matches. Its click listener is set again on
     * each render and opens the bottom sheet.
     */
    private TextView readMoreText;        // "Read more"

    // ---- View all support ----
    private ConstraintLayout viewAllLayout;
    /**
     * Holds the normal row content. bind swaps its visibility with viewAllLayout, so exactly one
     * of the two shows after a bind.
     */
    private RelativeLayout formContent;
    /**
     * Starts non-null so that a view-all tap works even if setUserForm is never called. Setting it
     * to null makes the tile ignore taps.
     */
    private UserForm userForm = new UserForm();

    // ---- Local UI state ----
    private boolean expandMatches = false;   // collapsed by default

    /**
     * The views are looked up once here, and every later bind reuses these references on the
     * recycled item view.
     */
    public FormViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Each lookup returns null when the layout lacks that id, which is why most later uses are
     * guarded. listItem is used without a guard here, so every layout given to this holder must
     * contain rlFormListItem.
     */
    private void bindViews(View view) {
        formDate = view.findViewById(AppResources.id.tvFormDate);
        listItem = view.findViewById(AppResources.id.rlFormListItem);
        formName = view.findViewById(AppResources.id.tvFormName);
        createdAt = view.findViewById(AppResources.id.tvCreatedAt);
        submitterName = view.findViewById(AppResources.id.tvSubmitterName);
        submitterCreatedAt = view.findViewById(AppResources.id.llSubmitterCreatedAt);
        arrowImage = view.findViewById(AppResources.id.ivArrowRight);
        sno = view.findViewById(AppResources.id.tvSno);
        status = view.findViewById(AppResources.id.tvStatus);
        editStatus = view.findViewById(AppResources.id.tvEditStatus);
        editStatusNewLine = view.findViewById(AppResources.id.tvEditStatusNewLine);
        editStatusSecondary = view.findViewById(AppResources.id.tvEditStatus_);
        senderName = view.findViewById(AppResources.id.tvSenderName);
        senderNameNewLine = view.findViewById(AppResources.id.tvSenderNameNewLine);
        senderNamePrefix = view.findViewById(AppResources.id.tvSenderNamePrefix);
        senderNamePrefixNewLine = view.findViewById(AppResources.id.tvSenderNamePrefixNewLine);
        draftHeader = view.findViewById(AppResources.id.draft_header);
        draftText = view.findViewById(AppResources.id.draftTv);
        locationName = view.findViewById(AppResources.id.tv_location_name);
        roleName = view.findViewById(AppResources.id.tv_role_name);
        roleCount = view.findViewById(AppResources.id.tv_role_count);
        rolesWith = view.findViewById(AppResources.id.tv_roles_with);
        statusLayout = view.findViewById(AppResources.id.statusLayout);
        locationContainer = view.findViewById(AppResources.id.location_container);
        senderNameLayout = view.findViewById(AppResources.id.senderNameLayout);
        nameNewLineLayout = view.findViewById(AppResources.id.nameNewLineLayout);
        roleContainer = view.findViewById(AppResources.id.ll_role_container);

        // View all
        viewAllLayout = view.findViewById(AppResources.id.clViewAll);
        formContent   = view.findViewById(AppResources.id.rlFormContent);

        // Search matches
        searchMatches = view.findViewById(AppResources.id.tvSearchMatches);
        readMoreText  = view.findViewById(AppResources.id.tvReadMore);

        // The view-all tile starts hidden. bind shows it only for the "viewAll" row.
        if (viewAllLayout != null) {
            viewAllLayout.setOnClickListener(this);
            viewAllLayout.setVisibility(View.GONE);
        }

        listItem.setOnClickListener(this);
        // A tap on the preview goes through onClick just like a tap on the row itself.
        if (searchMatches != null) searchMatches.setOnClickListener(this); // tapping the preview opens the form
        // Only the row gets a long-click listener, so a long press on the preview or on the
        // view-all tile never reaches onEditFormLongClicked.
        listItem.setOnLongClickListener(this);
    }

    // ---------- Public binding used by Adapter ----------

    public void setUserForm(UserForm form) {
        // Stores the reference as given. onClick reads it when the tile is tapped, so the last
        // call before the tap decides what onViewAllClicked receives.
        this.userForm = form;
    }

    /**
     * Only ever shows the name. A null or empty value leaves the view's current visibility and
     * text unchanged.
     */
    public void setFormName(String s) {
        if (formName != null && s != null && !s.isEmpty()) {
            formName.setVisibility(View.VISIBLE);
            formName.setText(s);
        }
    }

    /**
     * isDraft follows showSubmittedAt, and showSubmitterName follows showSender, so one flag
     * drives both the header text and the draft status branch. The one-argument constructor keeps
     * the defaults: form name and submitted-at are shown, and the row is not a draft.
     */
    public FormViewHolder(View itemView, boolean showFormName, boolean showSubmittedAt, boolean showSender) {
        super(itemView);

        this.showFormName = showFormName;
        this.showSubmittedAt = showSubmittedAt;
        this.isDraft = showSubmittedAt;
        this.showSenderFlag = showSender;
        // showSender sets showSubmitterName, which bind reads as its second branch for the
        // submitter line.
        this.showSubmitterName = showSender;

        bindViews(itemView);
    }

    // ---------- Bind ----------

    public void bind(DraftForm draftForm, DraftFormAdapter.DraftFormListener listener) {
        // Stored before any view work so that the later callbacks see this row's form and listener
        // rather than those of the row the view showed before it was recycled.
        this.draftForm = draftForm;
        this.listener = listener;

        // A formId of "viewAll", in any case, marks a row that only shows the view-all tile.
        // getFormId() must not be null here, and formContent and viewAllLayout must exist in the
        // layout for this row.
        if (draftForm.getFormId().equalsIgnoreCase("viewAll")) {
            formContent.setVisibility(View.GONE);
            viewAllLayout.setVisibility(View.VISIBLE);
        } else {
            formContent.setVisibility(View.VISIBLE);
            if (viewAllLayout != null) viewAllLayout.setVisibility(View.GONE);

            // Show/hide form name / header
            if (showFormName && draftForm.getFormName() != null && !draftForm.getFormName().isEmpty()) {
                if (formName != null) {
                    formName.setVisibility(View.VISIBLE);
                    formName.setText(draftForm.getFormName());
                }
                if (draftHeader != null) draftHeader.setVisibility(View.VISIBLE);
            } else {
                if (formName != null) formName.setVisibility(View.GONE);
                if (draftHeader != null) draftHeader.setVisibility(View.GONE);
            }

            // draftText is made visible on every normal row, whatever the flags say.
            if (draftText != null) draftText.setVisibility(View.VISIBLE);

            // Submitted / created / sender name handling
            if (showSubmittedAt) {
                if (createdAt != null) {
                    createdAt.setVisibility(View.VISIBLE);
                    createdAt.setText(AppResources.string.submitted_at);
                }
            } else if (showSubmitterName) {
                // Here the submitter line takes the name's place, so formName is hidden even when
                // the first pass showed it.
                if (formName != null) formName.setVisibility(View.GONE);
                // The submitter line is hidden only when both the sender name and the name are
                // null or empty.
                if (submitterName != null) {
                    submitterName.setVisibility(View.VISIBLE);
                    // The sender name wins over the name. An empty sender name with a non-empty
                    // name shows the name, and if both are empty the line that was just made
                    // visible is hidden again.
                    if (draftForm.getSenderName() != null && !draftForm.getSenderName().isEmpty()) {
                        submitterName.setText(draftForm.getSenderName());
                    } else if (draftForm.getName() != null && !draftForm.getName().isEmpty()) {
                        submitterName.setText(draftForm.getName());
                    } else {
                        submitterName.setVisibility(View.GONE);
                    }
                }
                if (createdAt != null) {
                    createdAt.setVisibility(View.VISIBLE);
                    createdAt.setText(AppResources.string.submitted_at);
                }
            } else {
                // Neither submitted-at nor submitter is wanted, so only the form name can show and
                // the created-at line is hidden.
                if (showFormName && draftForm.getFormName() != null && !draftForm.getFormName().isEmpty()) {
                    if (formName != null) {
                        formName.setVisibility(View.VISIBLE);
                        formName.setText(draftForm.getFormName());
                    }
                } else {
                    if (formName != null) formName.setVisibility(View.GONE);
                }
                if (createdAt != null) createdAt.setVisibility(View.GONE);
            }

            // Edit label default hidden; will be shown if needed
            if (editStatus != null) {
                // Hidden before updateStatusViews, which may show it again. The ellipsis callback
                // can change it once more after layout.
                editStatus.setVisibility(View.GONE);
            }

            // Date
            try {
                // The timestamp is read as epoch milliseconds. If reading, parsing or formatting
                // it throws, the catch below prints the trace, and formDate keeps the text and
                // visibility it had from an earlier bind of this view.
                Calendar finalCal = Calendar.getInstance(Locale.ENGLISH);
                Long l = Long.valueOf(draftForm.getTimeStamp());
                finalCal.setTimeInMillis(l);
                String date = DateFormat.format("dd MMM yyyy", finalCal).toString();
                // hh gives a two-digit 12-hour clock. Only the lower-case am and pm markers are
                // replaced by upper case, and any other form passes through unchanged.
                String time = DateFormat.format("hh:mm a", finalCal).toString()
                        .replace("am", "AM").replace("pm", "PM");
                if (formDate != null) {
                    formDate.setVisibility(View.VISIBLE);
                    // The date and the time are joined by a comma and a space into a single line.
                    formDate.setText(String.format("%s, %s", date, time));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Status block
            updateStatusViews(draftForm);

            // Location
            setLocation(draftForm);

            // ---- Search matches (render inline) ----
            renderSearchMatches(draftForm);

            // Offline arrow vs read arrow
            if (draftForm.getDraftFormMap() != null &&
                    draftForm.getDraftFormMap().get("isOffline") != null &&
                    draftForm.getDraftFormMap().get("isOffline") instanceof Boolean &&
                    (boolean) draftForm.getDraftFormMap().get("isOffline")) {
                showOfflineArrow();
            } else {
                showReadArrow();
            }
        }
    }

    // ---------- Clicks ----------

    @Override
    public void onClick(View view) {
        // The row and the preview both open the form. The view-all tile reports userForm instead
        // of draftForm and needs both a listener and a userForm.
        if (view.getId() == AppResources.id.rlFormListItem || view.getId() == AppResources.id.tvSearchMatches) {
            onEditClicked();                 // open/edit form
        } else if (view.getId() == AppResources.id.clViewAll) {
            if (listener != null && userForm != null) {
                listener.onViewAllClicked(userForm);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true for every view, so the long press is consumed even when no listener is
        // bound and no callback runs.
        if (view.getId() == AppResources.id.rlFormListItem) {
            if (listener != null) listener.onEditFormLongClicked(draftForm);
        }
        return true;
    }

    /**
     * A true isOffline value blocks opening and shows an information dialog whose buttons only
     * close it. Otherwise the listener opens the form, if one was bound.
     */
    private void onEditClicked() {
        // Only block if offline mode is explicitly true
        if (draftForm.getDraftFormMap() != null &&
                draftForm.getDraftFormMap().get("isOffline") != null &&
                (boolean) draftForm.getDraftFormMap().get("isOffline")) {

            AlertDialogHelper.showTitleMessageDialog(
                    getContext(),
                    getContext().getString(AppResources.string.online_edit_not_allowed_title),
                    getContext().getString(AppResources.string.online_edit_not_allowed_message),
                    false,
                    getContext().getString(AppResources.string.ok),
                    getContext().getString(AppResources.string.cancel),
                    true,
                    new AlertDialogHelper.OkCancelListener() {
                        @Override public void onOkClicked() { /* no-op */ }
                        @Override public void onCancelClicked() { /* no-op */ }
                    }
            );
            return;
        }

        // Reached only when isOffline is absent, the map is null or the value is false. Without a
        // bound listener the tap does nothing.
        if (listener != null) listener.onEditFormClicked(draftForm);
    }

    // ---------- UI helpers ----------

    private void showReadArrow() {
        // Clearing the background removes an offline clock set by an earlier bind of this recycled
        // view before the read arrow image is applied.
        if (arrowImage != null) {
            arrowImage.setBackground(null);
            arrowImage.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), AppResources.drawable.ic_arrow_read));
        }
    }

    private void showOfflineArrow() {
        // Sets only the background and leaves the image drawable as it is.
        if (arrowImage != null) {
            arrowImage.setBackground(AppCompatResources.getDrawable(getContext(), AppResources.drawable.ic_clock_red));
        }
    }

    // ---------- Views: status/creator ----------

    private void updateStatusViews(DraftForm draftForm) {
        // A null or empty serial number skips the whole status block. The final else hides sno,
        // the status layout and both name layouts and shows createdAt instead.
        if (draftForm.getSno() != null && !draftForm.getSno().isEmpty()) {
            if (statusLayout != null) statusLayout.setVisibility(View.VISIBLE);

            // For draft rows, the edit label comes from editStatus ("edited" or "editing", in any
            // case), falling back to isIsEdited(). When none of these applies, all three edit
            // labels are hidden.
            if (isDraft) {
                if (editStatusSecondary != null) editStatusSecondary.setVisibility(View.VISIBLE);

                // Each branch puts the same text on all three edit labels, so whichever layout the
                // ellipsis callback shows later carries the right label. Apart from editStatus,
                // their visibility is left to that callback.
                if (draftForm.getEditStatus() != null && !draftForm.getEditStatus().isEmpty()
                        && draftForm.getEditStatus().equalsIgnoreCase("edited")) {
                    if (editStatus != null) {
                        editStatus.setVisibility(View.VISIBLE);
                        editStatus.setText(AppResources.string.edited);
                    }
                    // editStatusSecondary and editStatusNewLine are used without null checks in
                    // these branches, so the layout must contain both.
                    editStatusSecondary.setText(AppResources.string.edited);
                    editStatusNewLine.setText(AppResources.string.edited);
                } else if (draftForm.getEditStatus() != null && draftForm.getEditStatus().equalsIgnoreCase("editing")) {
                    if (editStatus != null) {
                        editStatus.setVisibility(View.VISIBLE);
                        editStatus.setText(AppResources.string.unsaved_edits);
                    }
                    editStatusNewLine.setText(AppResources.string.unsaved_edits);
                    editStatusSecondary.setText(AppResources.string.unsaved_edits);
                } else if (draftForm.isIsEdited()) {
                    if (editStatus != null) {
                        editStatus.setVisibility(View.VISIBLE);
                        editStatus.setText(AppResources.string.edited);
                    }
                    editStatusNewLine.setText(AppResources.string.edited);
                    editStatusSecondary.setText(AppResources.string.edited);
                } else {
                    if (editStatusSecondary != null) editStatusSecondary.setVisibility(View.GONE);
                    if (editStatus != null) editStatus.setVisibility(View.GONE);
                    if (editStatusNewLine != null) editStatusNewLine.setVisibility(View.GONE);
                }

                // Pending drafts show who holds the form ("With " plus the receiver name) and the
                // receiver roles. Without a receiver name, only the serial number is shown.
                if (draftForm.getStatus() != null && draftForm.getStatus().equalsIgnoreCase("pending")) {
                    if (createdAt != null) createdAt.setVisibility(View.GONE);

                    if (draftForm.getReceiverName() != null && !draftForm.getReceiverName().isEmpty()) {
                        if (sno != null) {
                            sno.setVisibility(View.VISIBLE);
                            sno.setText(draftForm.getSno());
                        }
                        if (senderNamePrefix != null) {
                            senderNamePrefix.setVisibility(View.VISIBLE);
                            senderNamePrefix.setText("With ");
                        }
                        if (senderName != null) {
                            senderName.setVisibility(View.VISIBLE);
                            senderName.setText(draftForm.getReceiverName());
                            // Called after setText so that the posted check measures the receiver
                            // name that is now in the view, not an earlier row's text.
                            showTruncatedName("With ", draftForm.getReceiverName(), senderName, draftForm);
                        }
                    } else {
                        if (sno != null) {
                            sno.setVisibility(View.VISIBLE);
                            sno.setText(draftForm.getSno());
                        }
                        if (senderNamePrefix != null) senderNamePrefix.setVisibility(View.GONE);
                        if (senderName != null) senderName.setVisibility(View.GONE);
                    }

                    // Runs whether or not there is a receiver name. When roles exist it hides
                    // senderNameLayout, overriding what the ellipsis callback may set later only
                    // until that callback runs.
                    updateReceiverRoles(draftForm);

                } else if (draftForm.getStatus() != null && !draftForm.getStatus().isEmpty()) {
                    if (roleContainer != null) {
                        roleContainer.setVisibility(View.GONE);
                        rolesWith.setVisibility(View.GONE);
                        senderNameLayout.setVisibility(View.VISIBLE);
                    }
                    if (createdAt != null) createdAt.setVisibility(View.GONE);

                    if (draftForm.getSenderName() != null && !draftForm.getSenderName().isEmpty()) {
                        if (sno != null) {
                            sno.setVisibility(View.VISIBLE);
                            sno.setText(draftForm.getSno());
                        }
                        if (senderName != null) {
                            senderName.setVisibility(View.VISIBLE);
                            senderName.setText(draftForm.getSenderName());
                            showTruncatedName("By ", draftForm.getSenderName(), senderName, draftForm);
                        }
                        if (senderNamePrefix != null) {
                            senderNamePrefix.setVisibility(View.VISIBLE);
                            senderNamePrefix.setText("By ");
                        }
                    } else {
                        if (senderNamePrefix != null) senderNamePrefix.setVisibility(View.GONE);
                        if (senderName != null) senderName.setVisibility(View.GONE);
                        if (sno != null) {
                            sno.setVisibility(View.VISIBLE);
                            sno.setText(draftForm.getSno());
                        }
                    }

                    // For returned drafts, the receiver name replaces the sender name in
                    // senderName, still under the "By " prefix.
                    if (draftForm.getStatus() != null &&
                            draftForm.getStatus().equalsIgnoreCase("returned")) {
                        // If the receiver name is empty, the sender name set above stays.
                        // Otherwise two ellipsis checks are posted for senderName. Both run after
                        // this text is set, so both measure the receiver name, and the later one
                        // writes the two-line name last.
                        if (draftForm.getReceiverName() != null && !draftForm.getReceiverName().isEmpty()) {
                            if (senderName != null) {
                                senderName.setVisibility(View.VISIBLE);
                                senderName.setText(draftForm.getReceiverName());
                                showTruncatedName("By ", draftForm.getReceiverName(), senderName, draftForm);
                            }
                        }
                    }

                } else {
                    // A null or empty status on a draft still sets sno, but hides the status
                    // layout, the submitter line and both name layouts.
                    if (sno != null) {
                        sno.setVisibility(View.VISIBLE);
                        sno.setText(draftForm.getSno());
                    }
                    if (createdAt != null) createdAt.setVisibility(View.GONE);
                    if (submitterCreatedAt != null) submitterCreatedAt.setVisibility(View.GONE);
                    if (statusLayout != null) statusLayout.setVisibility(View.GONE);
                    if (nameNewLineLayout != null) nameNewLineLayout.setVisibility(View.GONE);
                    if (senderNameLayout != null) senderNameLayout.setVisibility(View.GONE);
                }

            } else {
                // Non-draft rows show the sender under the localized sender prefix. Pending and
                // returned differ from other statuses only in leaving statusLayout visible when
                // there is no sender name.
                if ((draftForm.getStatus() != null) &&
                        (draftForm.getStatus().equalsIgnoreCase("pending") || draftForm.getStatus().equalsIgnoreCase("returned"))) {

                    if (sno != null) {
                        sno.setVisibility(View.VISIBLE);
                        sno.setText(draftForm.getSno());
                    }
                    if (createdAt != null) createdAt.setVisibility(View.GONE);
                    if (submitterName != null) submitterName.setVisibility(View.GONE);
                    if (submitterCreatedAt != null) submitterCreatedAt.setVisibility(View.GONE);

                    if (draftForm.getSenderName() != null && !draftForm.getSenderName().isEmpty()) {
                        if (senderName != null) {
                            senderName.setVisibility(View.VISIBLE);
                            senderName.setText(draftForm.getSenderName());
                            // The prefix is the localized sender string plus a space. The same
                            // string goes to showTruncatedName so that the two-line layout repeats
                            // it.
                            showTruncatedName(getContext().getString(AppResources.string.sender) + " ", draftForm.getSenderName(), senderName, draftForm);
                        }
                        if (senderNamePrefix != null) {
                            senderNamePrefix.setVisibility(View.VISIBLE);
                            senderNamePrefix.setText(getContext().getString(AppResources.string.sender) + " ");
                        }
                    } else {
                        if (submitterCreatedAt != null) submitterCreatedAt.setVisibility(View.GONE);
                        if (senderName != null) senderName.setVisibility(View.GONE);
                        if (senderNamePrefix != null) senderNamePrefix.setVisibility(View.GONE);
                        if (nameNewLineLayout != null) nameNewLineLayout.setVisibility(View.GONE);
                        if (senderNameLayout != null) senderNameLayout.setVisibility(View.GONE);
                    }

                } else {
                    // Same as the pending and returned branch above, except that a missing sender
                    // name also hides statusLayout.
                    if (sno != null) {
                        sno.setVisibility(View.VISIBLE);
                        sno.setText(draftForm.getSno());
                    }
                    if (createdAt != null) createdAt.setVisibility(View.GONE);
                    if (submitterName != null) submitterName.setVisibility(View.GONE);
                    if (submitterCreatedAt != null) submitterCreatedAt.setVisibility(View.GONE);

                    if (draftForm.getSenderName() != null && !draftForm.getSenderName().isEmpty()) {
                        if (senderName != null) {
                            senderName.setVisibility(View.VISIBLE);
                            senderName.setText(draftForm.getSenderName());
                            showTruncatedName(getContext().getString(AppResources.string.sender) + " ", draftForm.getSenderName(), senderName, draftForm);
                        }
                        if (senderNamePrefix != null) {
                            senderNamePrefix.setVisibility(View.VISIBLE);
                            senderNamePrefix.setText(getContext().getString(AppResources.string.sender) + " ");
                        }
                    } else {
                        if (submitterCreatedAt != null) submitterCreatedAt.setVisibility(View.GONE);
                        if (statusLayout != null) statusLayout.setVisibility(View.GONE);
                        if (nameNewLineLayout != null) nameNewLineLayout.setVisibility(View.GONE);
                        if (senderNameLayout != null) senderNameLayout.setVisibility(View.GONE);
                        if (senderName != null) senderName.setVisibility(View.GONE);
                        if (senderNamePrefix != null) senderNamePrefix.setVisibility(View.GONE);
                    }
                }
            }

            // Visual style for status pill
            if (draftForm.getStatus() != null && !draftForm.getStatus().isEmpty()) {
                status.setVisibility(View.VISIBLE);
                // accepted, submitted and approved share one color and background. Only submitted
                // gets its own label, and accepted is shown with the approved label.
                if (draftForm.getStatus().equalsIgnoreCase("accepted") ||
                        draftForm.getStatus().equalsIgnoreCase("submitted") ||
                        draftForm.getStatus().equalsIgnoreCase("approved")) {
                    status.setTextColor(Color.parseColor("#0ebf75"));
                    status.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_greene3));
                    status.setText(draftForm.getStatus().equalsIgnoreCase("submitted")
                            ? getContext().getString(AppResources.string.submitted)
                            : getContext().getString(AppResources.string.approved));
                } else if (draftForm.getStatus().equalsIgnoreCase("rejected")) {
                    status.setTextColor(Color.parseColor("#f95757"));
                    status.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_red26));
                    status.setText(AppResources.string.rejected);
                } else if (draftForm.getStatus().equalsIgnoreCase("pending")) {
                    status.setTextColor(Color.parseColor("#f8a221"));
                    status.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_yellow26));
                    status.setText(AppResources.string.pending);
                } else if (draftForm.getStatus().equalsIgnoreCase("returned")) {
                    status.setTextColor(Color.parseColor("#f95757"));
                    status.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_red26));
                    status.setText(AppResources.string.returned);
                } else if (draftForm.getStatus().equalsIgnoreCase("suspended")) {
                    status.setText(AppResources.string.suspended);
                    status.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_red26));
                    status.setTextColor(Color.parseColor("#E74D3C"));
                } else if (!draftForm.getStatus().isEmpty()) {
                    // Any other status is shown as written, capitalised: "draft" becomes "Draft",
                    // and "IN_REVIEW" becomes "In_review".
                    String out = draftForm.getStatus().substring(0, 1).toUpperCase() + draftForm.getStatus().substring(1).toLowerCase();
                    status.setText(out);
                    status.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_yellow26));
                    status.setTextColor(getContext().getResources().getColor(AppResources.color.colorYellow));
                }
            } else {
                status.setVisibility(View.GONE);
            }

        } else {
            // Rows without a serial number show createdAt with whatever text bind gave it. This
            // branch does not touch the status pill or the edit labels.
            if (sno != null) sno.setVisibility(View.GONE);
            if (statusLayout != null) statusLayout.setVisibility(View.GONE);
            if (createdAt != null) createdAt.setVisibility(View.VISIBLE);
            if (nameNewLineLayout != null) nameNewLineLayout.setVisibility(View.GONE);
            if (senderNameLayout != null) senderNameLayout.setVisibility(View.GONE);
        }
    }

    // ---------- Search matches (inline + sheet) ----------

    private void renderSearchMatches(DraftForm draftForm) {
        String dummyHtml = "<div> <p><b>Bold Text</b></p><p><i>Italic Text</i> - <cite>Cited Text</cite> - <dfn>Defined Term</dfn> - <em>Emphasized Text</em></p><p><big>This text is 25% larger.</big></p><p><small>This text is 20% smaller.</small></p><p><font face='monospace' color='#FF5733'>This text uses a monospace font with an orange color.</font></p><p><tt>This text uses a monospace font family.</tt></p><p><s>Strikethrough using &lt;s&gt;</s> - <strike>Strikethrough using &lt;strike&gt;</strike> - <del>Strikethrough using &lt;del&gt;</del></p><p><u>Underlined Text</u></p><p>H<sub>2</sub>O (Subscript) - E=MC<sup>2</sup> (Superscript)</p><ul><li>Bullet Point 1</li><li>Bullet Point 2</li><li>Bullet Point 3</li></ul><p>Line Break Below:</p><br><p>Text after line break.</p><div style='border:1px solid black; padding:10px;'>This is inside a division box.</div><p>This text contains a <span style='color: red;'>red color span</span>, a <span style='background-color: yellow;'>yellow background span</span>, and a <span style='text-decoration: underline;'>underlined span</span>.</p><p dir='rtl'>This paragraph is right-to-left.</p><p dir='ltr'>This paragraph is left-to-right.</p></div>";
        ArrayList<String> dummyList = new ArrayList<>();
        dummyList.add(dummyHtml);
        dummyList.add(dummyHtml);
        dummyList.add(dummyHtml);

        HashMap<String, Object> map = new HashMap<>();
        map.put("h", dummyHtml);
        ArrayList<HashMap<String, Object>> dummyMapList = new ArrayList<>();
        dummyMapList.add(map);

        // With no preview view in the layout, no matches are rendered and readMoreText is left as
        // it was.
        if (searchMatches != null) {
            // getMatches() must not be null. An empty list hides the preview.
            if (!draftForm.getMatches().isEmpty()) {
                searchMatches.setVisibility(View.VISIBLE);
                setMatchText(draftForm.getMatches(), searchMatches);
            } else {
                searchMatches.setVisibility(View.GONE);
            }
        }
    }

    private void setMatchText(ArrayList matches, TextView textView) {
        SpannableStringBuilder finalSpannable = new SpannableStringBuilder();
        // While collapsed, at most two matches are rendered, joined by newlines. For example, 5
        // matches show the first 2, and "Read more" opens all 5 in the bottom sheet. With 2 or
        // fewer matches, "Read more" is hidden.
        int limit = expandMatches ? matches.size() : Math.min(matches.size(), 2);
        for (int i = 0; i < limit; i++) {
            // Each match is parsed in compact mode, where block elements are separated by single
            // newlines. A match whose map has no "h" entry passes a null string to fromHtml.
            Spanned ps = HtmlCompat.fromHtml(getHtmlFromMatch(matches.get(i)), HtmlCompat.FROM_HTML_MODE_COMPACT);
            SpannableStringBuilder match = new SpannableStringBuilder(ps);
            // A newline goes before every match except the first, so two matches give A, newline,
            // B with no trailing newline. If the first match renders empty, the next one gets no
            // leading newline.
            if (finalSpannable.length() > 0) finalSpannable.append("\n");
            finalSpannable.append(match, 0, match.length());
        }
        // readMoreText is used without a null check, so it must exist whenever tvSearchMatches
        // does.
        if (matches.size() > 2) {
            readMoreText.setVisibility(View.VISIBLE);
            // A fresh listener replaces the old one on each render. showMatchesDialog reads the
            // draftForm field when tapped, so the sheet shows the current row's matches.
            readMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMatchesDialog();
                }
            });
        } else {
            readMoreText.setVisibility(View.GONE);
        }
        // The SPANNABLE buffer type keeps the spans produced by HtmlCompat, so the bold, italic,
        // link and similar styles survive.
        textView.setText(finalSpannable, TextView.BufferType.SPANNABLE);
        // Lets links inside the match HTML respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Matches are maps that hold HTML under the key "h". They are a HashMap when built in memory
     * and a LinkedTreeMap when parsed by Gson. Any other type yields an empty string, which
     * renders as an empty line.
     */
    private String getHtmlFromMatch(Object obj) {
        if (obj instanceof HashMap) {
            return (String) ((HashMap<String, Object>) obj).get("h");
        } else if (obj instanceof LinkedTreeMap) {
            return (String) ((LinkedTreeMap<String, Object>) obj).get("h");
        }
        return "";
    }

    /**
     * Lists every match, not just the inline ones, under the title draftForm.getName(). The
     * listener is passed so that items can act on the form.
     */
    private void showMatchesDialog() {
        // A new sheet, view, layout manager and adapter are built on every tap. Nothing is cached
        // on the holder, so each opening starts from the current matches.
        BottomSheetDialog dialog = new BottomSheetDialog(itemView.getContext());
        View v = View.inflate(itemView.getContext(), AppResources.layout.view_form_search_response_detail, null);
        TextView title = v.findViewById(AppResources.id.tvFormResponseDetailTitle);
        RecyclerView rv = v.findViewById(AppResources.id.rvFormResponseDetail);

        title.setText(draftForm.getName());
        ArrayList<Object> matches = draftForm.getMatches();

        FormSearchResponseDetailAdapter adapter = new FormSearchResponseDetailAdapter();
        adapter.setMatches(matches, draftForm, listener);

        // The list's size does not depend on its contents, and a vertical divider separates the
        // rows.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rv.setAdapter(adapter);

        dialog.setContentView(v);
        dialog.show();
    }

    // ---------- Location ----------

    private void setLocation(DraftForm draftForm) {
        // Hides the location row when there is no location name. Exceptions are logged, and the
        // row keeps its previous state.
        try {
            if (locationContainer != null) {
                if (draftForm.getLocName() != null && !draftForm.getLocName().isEmpty()) {
                    locationContainer.setVisibility(View.VISIBLE);
                    // locationName is used without a guard. If it is missing while
                    // location_container exists, the exception is caught below after the container
                    // has been made visible.
                    locationName.setText(draftForm.getLocName());
                } else {
                    locationContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------- Roles for pending cases ----------

    private void updateReceiverRoles(DraftForm draftForm) {
        // Exceptions are printed and swallowed, so a missing rolesWith or senderNameLayout stops
        // the update part-way and keeps the visibility changes made before it.
        try {
            if (roleContainer != null) {
                if (draftForm.getReceiverRoles() != null && draftForm.getReceiverRoles().size() > 0) {
                    roleContainer.setVisibility(View.VISIBLE);
                    rolesWith.setVisibility(View.VISIBLE);
                    // The roles and senderNameLayout share one slot, so showing one hides the
                    // other.
                    senderNameLayout.setVisibility(View.GONE);

                    // One role shows just its name and disables the popup. With several roles the
                    // first is shown with a trailing comma and a count: three roles show the first
                    // name, then "+2", and a tap lists all three.
                    if (draftForm.getReceiverRoles().size() == 1) {
                        roleName.setText(draftForm.getReceiverRoles().get(0));
                        // Setting a listener, even a null one, marks the view clickable, so
                        // setClickable(false) must come after it to stop the container reacting to
                        // taps.
                        roleContainer.setOnClickListener(null);
                        roleContainer.setClickable(false);
                        roleCount.setVisibility(View.GONE);
                    } else {
                        roleName.setText(draftForm.getReceiverRoles().get(0) + ", ");
                        if (draftForm.getReceiverRoles().size() > 1) {
                            roleCount.setVisibility(View.VISIBLE);
                            roleCount.setText("+" + (draftForm.getReceiverRoles().size() - 1));
                        } else {
                            roleCount.setVisibility(View.GONE);
                        }

                        // The lambda captures this bind's draftForm. The next bind replaces it or
                        // clears it through the single-role branch.
                        roleContainer.setOnClickListener(view -> onRoleClicked(draftForm, view));
                    }
                } else {
                    roleContainer.setVisibility(View.GONE);
                    rolesWith.setVisibility(View.GONE);
                    senderNameLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu always anchors on roleContainer, not on the clicked view passed in.
     */
    private void onRoleClicked(DraftForm formData, View anchorView) {
        showRoleMenu(roleContainer, formData.getReceiverRoles());
    }

    /**
     * Lists every role as a plain menu item. Picking one only closes the menu.
     */
    private void showRoleMenu(View anchorView, ArrayList<String> roles) {
        // Items are added in list order with default ids, so a duplicate role appears twice and an
        // empty list opens an empty menu.
        PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        for (String role : roles) popupMenu.getMenu().add(role);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // Consuming the click by returning true closes the menu without any other action.
                popupMenu.dismiss();
                return true;
            }
        });
        popupMenu.show();
    }

    // ---------- Sender name truncation ----------

    private void showTruncatedName(String prefix, String name, TextView textView, DraftForm draftForm) {
        // Runs after checkEllipsis completes, on the thread that completed it, which is the UI
        // thread inside the posted runnable. A truncated name moves to the two-line layout, which
        // has its own prefix and name views. Otherwise the single-line layout is restored. Either
        // way the layout's edit label shows only for a draft row with edits, as updateStatusViews
        // decides.
        checkEllipsis(textView, name).continueWith(new Continuation<Boolean, Void>() {
            @Override public Void then(Task<Boolean> task) throws Exception {
                // Example: on a draft row with editStatus "editing" and a truncated name,
                // editStatusSecondary becomes VISIBLE and editStatus GONE. On a non-draft row the
                // value is always GONE, whatever the edit fields hold.
                int edited = isDraft && ("edited".equalsIgnoreCase(draftForm.getEditStatus()) || "editing".equalsIgnoreCase(draftForm.getEditStatus()) || draftForm.isIsEdited()) ? View.VISIBLE : View.GONE;
                // The result is unboxed. The task is completed only with true or false, so it is
                // never null when this continuation runs.
                if (task.getResult()) {
                    if (nameNewLineLayout != null) nameNewLineLayout.setVisibility(View.VISIBLE);
                    if (senderNameLayout != null) senderNameLayout.setVisibility(View.GONE);
                    if (editStatusSecondary != null) editStatusSecondary.setVisibility(edited);
                    if (editStatus != null) editStatus.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE, so the new-line edit label keeps its space in
                    // both outcomes.
                    if (editStatusNewLine != null) editStatusNewLine.setVisibility(View.INVISIBLE);
                    // Only the two-line views receive the text here. The single-line senderName
                    // keeps the text that updateStatusViews set.
                    if (senderNamePrefixNewLine != null) senderNamePrefixNewLine.setText(prefix);
                    if (senderNameNewLine != null) senderNameNewLine.setText(name);
                } else {
                    if (nameNewLineLayout != null) nameNewLineLayout.setVisibility(View.GONE);
                    if (senderNameLayout != null) senderNameLayout.setVisibility(View.VISIBLE);
                    if (editStatusSecondary != null) editStatusSecondary.setVisibility(View.GONE);
                    if (editStatus != null) editStatus.setVisibility(edited);
                    if (editStatusNewLine != null) editStatusNewLine.setVisibility(View.INVISIBLE);
                }
                return null;
            }
        });
    }

    /**
     * Completes with true when the last laid-out line of the view is ellipsized, and false
     * otherwise. The check is posted so that it runs after the pending setText has been laid out.
     * If the view still has no layout at that point, the task is never completed and no
     * continuation runs.
     */
    private Task<Boolean> checkEllipsis(final TextView textView, String text) {
        // The source is completed at most once, from the posted runnable. Nothing here cancels it
        // or sets an error.
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        textView.post(new Runnable() {
            @Override public void run() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    // Debug logs under fixed tags show the measured text and whether an ellipsis
                    // was found.
                    Log.d("truncateName", "" + layout.getText());
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // Only the last line is inspected, so an ellipsis on an earlier line is
                        // not counted.
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            Log.d("editFormVh", "true");
                            taskCompletionSource.setResult(true);
                            return;
                        }
                        // Completing with false is what lets the callback restore the single-line
                        // layout on a recycled view that was truncated before.
                        taskCompletionSource.setResult(false);
                    } else taskCompletionSource.setResult(false);
                }
            }
        });
        // The task is returned before the runnable has run, so callers must chain on it rather
        // than read its result directly.
        return taskCompletionSource.getTask();
    }
}
