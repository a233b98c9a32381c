/*
 * Binds a draft or submitted form into one list row, or turns the row into a "view all" tile when
 * the form id is viewAll. setForm picks which labels show from flags fixed at construction and
 * formats the epoch-millisecond timestamp, then setStatus fills in the serial number, the sender
 * or receiver name with its prefix, the edit-status text and a colour-coded status chip. Whenever
 * a name is shown, hideLayoutIfTruncated waits on isTruncated, which checks the laid-out text
 * after layout, and moves the name to its own line if it was ellipsized. Row and tile clicks go to
 * the listener last passed to setForm.
 */
package com.renrirel.knownuggetssdk.adapters.forms.viewHolders;

import android.graphics.Color;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.forms.EditFormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.Calendar;
import java.util.Locale;

/**
 * The two click interfaces are registered on the row container and the view-all tile in initViews,
 * so both callbacks branch on the clicked view's id.
 */
public class EditFormVH extends BaseVH implements View.OnClickListener, View.OnLongClickListener {
    private TextView tvFormName, tvCreatedAt, tvSubmitterName, tvFormDate, tvStatus, tvSno;
    private TextView tvEditStatus, tvEditStatusNewLine, tvEditStatusArrow;
    private TextView tvSenderNamePrefix, tvSenderName, tvSenderNamePrefixNewLine, tvSenderNameNewLine;
    private LinearLayout rlFormListItem;
    private RelativeLayout rlFormContent;
    private DraftForm mDraftForm;
    private EditFormsListAdapter.EditFormListItemClickListener listener;
    /**
     * The show flags default to true and the tab flags to false, which is what the one-argument
     * constructor leaves in place.
     */
    private boolean mShowHeader = true;
    private boolean mShowSubmittedAt = true;
    private boolean mShowSubmitName = true;
    /**
     * Read by setStatus to choose the sent-tab branch; it takes the value passed as
     * showSubmittedAt, so a holder built to show the submitted-at label is also treated as the
     * sent tab.
     */
    private boolean mSentTab = false;
    private boolean mReceivedTab = false;
    private TextView mDraftTv;
    private LinearLayout llDraftHeader, llStatusLayout;
    private ConstraintLayout senderNameLayout, newSenderNameLayout;

    /**
     * The view-all tile is optional in the layout, so most uses are null-checked, and it starts
     * hidden.
     */
    private ConstraintLayout clViewAll;
    /**
     * Starts as an empty object so a view-all click still reaches the listener before setUserForm
     * is called; passing null to setUserForm makes onClick drop that click instead.
     */
    private UserForm mUserForm = new UserForm();

    /**
     * Uses the default flags: header, submitted-at label and submitter name all on, and the
     * received-tab branch of setStatus.
     */
    public EditFormVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    /**
     * Only the row container is used without a null check, so every layout given to this holder
     * must contain rlFormListItem; the other views may be absent and are skipped where checked.
     */
    private void initViews(View itemView) {
        tvFormDate = itemView.findViewById(R.id.tvFormDate);
        rlFormListItem = itemView.findViewById(R.id.rlFormListItem);
        tvFormName = itemView.findViewById(R.id.tvFormName);
        tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
        tvSubmitterName = itemView.findViewById(R.id.tvSubmitterName);
        tvSno = itemView.findViewById(R.id.tvSno);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tvEditStatus = itemView.findViewById(R.id.tvEditStatus);
        tvEditStatusNewLine = itemView.findViewById(R.id.tvEditStatusNewLine);
        tvEditStatusArrow = itemView.findViewById(R.id.tvEditStatus_);
        tvSenderName = itemView.findViewById(R.id.tvSenderName);
        tvSenderNameNewLine = itemView.findViewById(R.id.tvSenderNameNewLine);
        tvSenderNamePrefix = itemView.findViewById(R.id.tvSenderNamePrefix);
        tvSenderNamePrefixNewLine = itemView.findViewById(R.id.tvSenderNamePrefixNewLine);
        llDraftHeader = itemView.findViewById(R.id.draft_header);
        mDraftTv = itemView.findViewById(R.id.draftTv);
        llStatusLayout = itemView.findViewById(R.id.statusLayout);
        senderNameLayout = itemView.findViewById(R.id.senderNameLayout);
        newSenderNameLayout = itemView.findViewById(R.id.nameNewLineLayout);

        clViewAll = itemView.findViewById(R.id.clViewAll);
        rlFormContent = itemView.findViewById(R.id.rlFormContent);
        // The tile is hidden here and shown again only by setForm for a viewAll entry.
        if (clViewAll != null) {
            clViewAll.setOnClickListener(this);
            clViewAll.setVisibility(View.GONE);
        }

        // Both click and long-click go through this holder so the listener always receives the
        // form currently bound by setForm.
        rlFormListItem.setOnClickListener(this);
        rlFormListItem.setOnLongClickListener(this);
    }

    /**
     * showSubmittedAt also sets the sent-tab flag and showSubmitName the received-tab flag, so
     * these two arguments shape both the header labels and the status branch in setStatus.
     */
    public EditFormVH(View itemView, boolean showHeader, boolean showSubmittedAt, boolean showSubmitName) {
        super(itemView);
        mShowHeader = showHeader;
        mShowSubmittedAt = showSubmittedAt;
        mSentTab = showSubmittedAt;
        mReceivedTab = showSubmitName;
        mShowSubmitName = showSubmitName;
        initViews(itemView);
    }

    /**
     * The listener may be null until setForm runs; clicks before then are ignored.
     */
    private void onEditFormClicked() {
        if (listener != null) {
            listener.onEditFormClicked(mDraftForm);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlFormListItem) {
            onEditFormClicked();
        } else if (view.getId() == R.id.clViewAll) {
            // Passes the user form from setUserForm, not the bound draft, so that must be set
            // before a view-all tile is clicked.
            if (listener != null && mUserForm != null) {
                listener.onViewAllClicked(mUserForm);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on any other view is still consumed, since the method returns true for
        // every view.
        if (view.getId() == R.id.rlFormListItem) {
            if (listener != null) {
                listener.onEditFormLongClicked(mDraftForm);
            }
        }
        // Returning true consumes the long press, so releasing the press does not also
        // deliver onEditFormClicked.
        return true;
    }

    /**
     * Stores the form and listener first so the click handlers see this binding. The form id must
     * be non-null, as equalsIgnoreCase is called on it, and "VIEWALL" in any case selects the
     * tile.
     */
    public void setForm(DraftForm mDraftForm, EditFormsListAdapter.EditFormListItemClickListener listener) {
        this.mDraftForm = mDraftForm;
        this.listener = listener;

        // The tile path sets no other views, so the form content stays hidden until the holder is
        // rebound to a normal form.
        if (mDraftForm.getFormId().equalsIgnoreCase("viewAll")) {
                rlFormContent.setVisibility(View.GONE);
                clViewAll.setVisibility(View.VISIBLE);
        } else {
            rlFormContent.setVisibility(View.VISIBLE);
            if (clViewAll != null) {
                clViewAll.setVisibility(View.GONE);
            }

            // The header flag controls both the form name and the draft header strip; the
            // submitter-name branch below can hide the form name again.
            if (mShowHeader) {
                if (tvFormName != null) {
                    tvFormName.setVisibility(View.VISIBLE);
                    tvFormName.setText(mDraftForm.getFormName());
                }

                if (llDraftHeader != null) {
                    llDraftHeader.setVisibility(View.VISIBLE);
                }
            } else {
                if (tvFormName != null) {
                    tvFormName.setVisibility(View.GONE);

                }
                if (llDraftHeader != null) {
                    llDraftHeader.setVisibility(View.GONE);
                }
            }
            // The draft label is shown for every non-tile row, whatever the flags.
            if (mDraftTv != null) {
                mDraftTv.setVisibility(View.VISIBLE);
            }

            // The flags are checked in order: submitted-at first, then submitter name, then
            // neither. With the defaults of the one-argument constructor only this first branch
            // runs.
            if (mShowSubmittedAt) {
                if (tvCreatedAt != null) {
                    tvCreatedAt.setVisibility(View.VISIBLE);
                    tvCreatedAt.setText(R.string.submitted_at);
                }

            } else {
                // The submitter name replaces the form name here, so the header flag no longer
                // decides whether the name shows.
                if (mShowSubmitName) {
                    if (tvFormName != null) {
                        tvFormName.setVisibility(View.GONE);
                    }
                    if (tvSubmitterName != null) {
                        tvSubmitterName.setVisibility(View.VISIBLE);
                        // Prefers the sender name, falls back to the plain name, and hides the
                        // view when both are null or empty.
                        if (mDraftForm.getSenderName() != null && !mDraftForm.getSenderName().isEmpty()) {
                            tvSubmitterName.setText(mDraftForm.getSenderName());
                        } else if (mDraftForm.getName() != null && !mDraftForm.getName().isEmpty()) {
                            tvSubmitterName.setText(mDraftForm.getName());
                        } else {
                            tvSubmitterName.setVisibility(View.GONE);
                        }
                    }
                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.VISIBLE);
                        tvCreatedAt.setText(R.string.submitted_at);
                    }

                } else {
                    // Neither label flag is set, so the form name follows the header flag and the
                    // submitted-at label is hidden.
                    if (mShowHeader) {
                        if (tvFormName != null) {
                            tvFormName.setVisibility(View.VISIBLE);
                            tvFormName.setText(mDraftForm.getFormName());
                        }
                    } else {
                        if (tvFormName != null) {
                            tvFormName.setVisibility(View.GONE);
                        }
                    }

                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.GONE);
                    }
                }
            }
            // setStatus may later hide this again when the name turns out to be truncated.
            if (tvEditStatus != null) {
                tvEditStatus.setVisibility(View.VISIBLE);
            }
            try {
                // Create a calendar object that will convert the date and time value in milliseconds to date.
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                // The timestamp is a string of epoch milliseconds. A null or non-numeric value
                // throws here, and the catch hides tvFormDate.
                calendar.setTimeInMillis(Long.valueOf(mDraftForm.getTimeStamp()));
                // The date and time are formatted separately and joined below as "<date>, <time>",
                // with a 12-hour clock.
                String date = DateFormat.format("dd MMM yyyy", calendar).toString();
                String time = DateFormat.format("hh:mm a", calendar).toString();
                // Upper-cases a lowercase marker, so "09:05 am" becomes "09:05 AM"; a marker
                // already in capitals is left as it is.
                time = time.replace("am", "AM");
                time = time.replace("pm", "PM");

                if (tvFormDate != null) {
                    tvFormDate.setVisibility(View.VISIBLE);
                    tvFormDate.setText(String.format("%s, %s", date, time));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing or formatting hides the date rather than showing a
                // partial value.
                if (tvFormDate != null) {
                    tvFormDate.setVisibility(View.GONE);
                }
            }
            // Runs last because it can override the visibility of tvCreatedAt that was set above.
            setStatus(mDraftForm);
        }


    }

    /**
     * Has two levels: a missing serial number hides the whole status area, otherwise the tab flag
     * picks which name to show and with which prefix. Then the status text picks the chip colour
     * and label.
     */
    private void setStatus(DraftForm mDraftForm) {
        // With no serial number the submitted-at label is forced back on, even when the flags
        // above had hidden it.
        if (mDraftForm.getSno() == null || mDraftForm.getSno().isEmpty()) {
            if (tvSno != null) {
                tvSno.setVisibility(View.GONE);
            }
            if (llStatusLayout != null) {
                llStatusLayout.setVisibility(View.GONE);
            }
            if (tvCreatedAt != null) {
                tvCreatedAt.setVisibility(View.VISIBLE);
            }

        } else {
            if (llStatusLayout != null) {
                llStatusLayout.setVisibility(View.VISIBLE);
            }
            // Sent tab: the edit-status text comes from the edit status string, "edited" before
            // "editing", then falls back to the isEdited flag. When none match, the three
            // edit-status views keep their current text.
            if (mSentTab) {
                if (mDraftForm.getEditStatus() != null && !mDraftForm.getEditStatus().isEmpty()
                        && mDraftForm.getEditStatus().equalsIgnoreCase("edited")) {
                    tvEditStatus.setText(R.string.edited);
                    tvEditStatusArrow.setText(R.string.edited);
                    tvEditStatusNewLine.setText(R.string.edited);
                } else if (mDraftForm.getEditStatus() != null && mDraftForm.getEditStatus().equalsIgnoreCase("editing")) {
                    tvEditStatus.setText(R.string.unsaved_edits);
                    tvEditStatusNewLine.setText(R.string.unsaved_edits);
                    tvEditStatusArrow.setText(R.string.unsaved_edits);

                } else if (mDraftForm.isIsEdited()) {
                    // All three edit-status views get the same text because hideLayoutIfTruncated
                    // decides later which of them is visible.
                    tvEditStatus.setText(R.string.edited);
                    tvEditStatusNewLine.setText(R.string.edited);
                    tvEditStatusArrow.setText(R.string.edited);
                }

                if (tvEditStatus != null) {
                    tvEditStatus.setVisibility(View.VISIBLE);
                }

                // A pending form names its receiver with the "With " prefix; any other non-empty
                // status names the sender with "By ".
                if (mDraftForm.getStatus() != null && mDraftForm.getStatus().equalsIgnoreCase("pending")) {
                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.GONE);
                    }
                    if (mDraftForm.getReceiverName() != null && !mDraftForm.getReceiverName().isEmpty()) {
                        if (tvSno != null) {
                            tvSno.setVisibility(View.VISIBLE);
                            tvSno.setText(mDraftForm.getSno());
                        }
                        if (tvSenderNamePrefix != null) {
                            tvSenderNamePrefix.setVisibility(View.VISIBLE);
                            String senderName = "With ";
                            tvSenderNamePrefix.setText(senderName);
                        }
                        if (tvSenderName != null) {
                            tvSenderName.setVisibility(View.VISIBLE);
                            tvSenderName.setText(mDraftForm.getReceiverName());
                            // Called after the text is set so the posted truncation check measures
                            // the name that was just bound.
                            hideLayoutIfTruncated("With ", mDraftForm.getReceiverName(), tvSenderName, mDraftForm);
                        }
                    } else {
                        if (tvSno != null) {
                            tvSno.setVisibility(View.VISIBLE);
                            tvSno.setText(mDraftForm.getSno());
                        }
                        if (tvSenderNamePrefix != null) {
                            tvSenderNamePrefix.setVisibility(View.GONE);
                        }
                        if (tvSenderName != null) {
                            tvSenderName.setVisibility(View.GONE);
                        }
                    }


                } else if (mDraftForm.getStatus() != null && !mDraftForm.getStatus().isEmpty()) {
                    // The serial number is shown whether or not a sender name exists; only the
                    // prefix and name depend on it.
                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.GONE);
                    }
                    if (mDraftForm.getSenderName() != null && !mDraftForm.getSenderName().isEmpty()) {
                        if (tvSno != null) {
                            tvSno.setVisibility(View.VISIBLE);
                            tvSno.setText(mDraftForm.getSno());
                        }
                        if (tvSenderName != null) {
                            tvSenderName.setVisibility(View.VISIBLE);
                            tvSenderName.setText(mDraftForm.getSenderName());
                            hideLayoutIfTruncated("By ", mDraftForm.getSenderName(), tvSenderName, mDraftForm);
                        }

                        if (tvSenderNamePrefix != null) {
                            tvSenderNamePrefix.setVisibility(View.VISIBLE);
                            String senderName = "By ";
                            tvSenderNamePrefix.setText(senderName);
                        }
                    } else {
                        if (tvSenderNamePrefix != null) {
                            tvSenderNamePrefix.setVisibility(View.GONE);
                        }
                        if (tvSenderName != null) {
                            tvSenderName.setVisibility(View.GONE);
                        }
                        if (tvSno != null) {
                            tvSno.setVisibility(View.VISIBLE);
                            tvSno.setText(mDraftForm.getSno());
                        }
                    }
                } else {
                    // With a null or empty status the serial number stays but the status layout is
                    // hidden, even though it was made visible above.
                    if (tvSno != null) {
                        tvSno.setVisibility(View.VISIBLE);
                        tvSno.setText(mDraftForm.getSno());
                    }
                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.GONE);
                    }
                    if (llStatusLayout != null) {
                        llStatusLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Received tab: a pending or returned form and any other form set the same views,
                // showing the sender with the "Sender " prefix when a sender name exists. When it
                // is empty, the name views keep their previous visibility.
                if (mDraftForm.getStatus() != null && (mDraftForm.getStatus().equalsIgnoreCase("pending") || mDraftForm.getStatus().equalsIgnoreCase("returned"))) {
                    if (tvSno != null) {
                        tvSno.setVisibility(View.VISIBLE);
                        tvSno.setText(mDraftForm.getSno());
                    }
                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.GONE);
                    }
                    if (tvSubmitterName != null) {
                        tvSubmitterName.setVisibility(View.GONE);
                    }
                    if (mDraftForm.getSenderName() != null && !mDraftForm.getSenderName().isEmpty()) {
                        if (tvSenderName != null) {
                            tvSenderName.setVisibility(View.VISIBLE);
                            tvSenderName.setText(mDraftForm.getSenderName());
                            // Starts the asynchronous truncation check, which may switch the name
                            // to its own line once layout has run.
                            hideLayoutIfTruncated("Sender ", mDraftForm.getSenderName(), tvSenderName, mDraftForm);
                        }

                        if (tvSenderNamePrefix != null) {
                            tvSenderNamePrefix.setVisibility(View.VISIBLE);
                            String senderName = "Sender ";
                            tvSenderNamePrefix.setText(senderName);
                        }
                    }


                } else {
                    if (tvSno != null) {
                        tvSno.setVisibility(View.VISIBLE);
                        tvSno.setText(mDraftForm.getSno());
                    }

                    if (tvCreatedAt != null) {
                        tvCreatedAt.setVisibility(View.GONE);
                    }
                    if (tvSubmitterName != null) {
                        tvSubmitterName.setVisibility(View.GONE);
                    }
                    if (mDraftForm.getSenderName() != null && !mDraftForm.getSenderName().isEmpty()) {
                        if (tvSenderName != null) {
                            tvSenderName.setVisibility(View.VISIBLE);
                            tvSenderName.setText(mDraftForm.getSenderName());
                            hideLayoutIfTruncated("Sender ", mDraftForm.getSenderName(), tvSenderName, mDraftForm);
                        }

                        if (tvSenderNamePrefix != null) {
                            tvSenderNamePrefix.setVisibility(View.VISIBLE);
                            String senderName = "Sender ";
                            tvSenderNamePrefix.setText(senderName);
                        }
                    }
                }
            }


            // The chip matches statuses ignoring case and is hidden when the status is null or
            // empty.
            if (mDraftForm.getStatus() != null && !mDraftForm.getStatus().isEmpty()) {
                tvStatus.setVisibility(View.VISIBLE);
                if (mDraftForm.getStatus().equalsIgnoreCase("accepted") || mDraftForm.getStatus().equalsIgnoreCase("submitted") || mDraftForm.getStatus().equalsIgnoreCase("approved")) {
                    tvStatus.setTextColor(Color.parseColor("#0ebf75"));
                    tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.rect_bg_greene3));
                    // "accepted" and "approved" both show the approved label; only "submitted"
                    // shows its own label.
                    tvStatus.setText(mDraftForm.getStatus().equalsIgnoreCase("submitted") ? getContext().getString(R.string.submitted) : getContext().getString(R.string.approved));
                } else if (mDraftForm.getStatus().equalsIgnoreCase("rejected")) {
                    tvStatus.setTextColor(Color.parseColor("#f95757"));
                    tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.rect_bg_red26));
                    tvStatus.setText(R.string.rejected);

                } else if (mDraftForm.getStatus().equalsIgnoreCase("pending")) {
                    tvStatus.setTextColor(Color.parseColor("#f8a221"));
                    tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.rect_bg_yellow26));
                    tvStatus.setText(R.string.pending);

                } else if (mDraftForm.getStatus().equalsIgnoreCase("returned")) {
                    tvStatus.setTextColor(Color.parseColor("#f95757"));
                    tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.rect_bg_red26));
                    tvStatus.setText(R.string.returned);

                } else if (mDraftForm.getStatus().equalsIgnoreCase("suspended")) {
                    tvStatus.setText(R.string.suspended);
                    tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.rect_bg_red26));
                    tvStatus.setTextColor(Color.parseColor("#E74D3C"));
                } else {
                    // Any other status is shown as written with only its first letter capitalised,
                    // so "oN HoLD" becomes "On hold", on the yellow background.
                    if (mDraftForm.getStatus() != null && !mDraftForm.getStatus().isEmpty()) {
                        String status = mDraftForm.getStatus().substring(0, 1).toUpperCase()
                                + mDraftForm.getStatus().substring(1).toLowerCase();
                        tvStatus.setText(status);
                        tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.rect_bg_yellow26));
                        tvStatus.setTextColor(getContext().getResources().getColor(R.color.colorYellow));
                    }
                }
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches between the one-line layout (prefix and name beside the status) and the new-line
     * layout once isTruncated reports whether the name was ellipsized. The prefix and name are
     * copied into the new-line views only in the truncated case.
     */
    private void hideLayoutIfTruncated(String senderNamePrefix, String senderName, TextView tvSenderName, DraftForm mDraftForm) {
        // The task is completed inside a runnable posted to the view, on the UI thread;
        // continueWith with no executor runs the continuation where the task completes, so the
        // views below are changed on that thread.
        isTruncated(tvSenderName, senderName).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {

                // Truncated: the arrow copy of the edit status replaces the inline one, which
                // would otherwise share the cramped line with the name.
                if (task.getResult()) {
                    if (newSenderNameLayout != null) {
                        newSenderNameLayout.setVisibility(View.VISIBLE);
                    }
                    if (senderNameLayout != null) {
                        senderNameLayout.setVisibility(View.GONE);
                    }
                    if (tvEditStatusArrow != null) {
                        tvEditStatusArrow.setVisibility(View.VISIBLE);
                    }

                    if (tvEditStatus != null) {
                        tvEditStatus.setVisibility(View.GONE);
                    }
                    if (tvEditStatusNewLine != null) {
                        // The new-line edit status is made INVISIBLE in both branches, so it keeps
                        // its space in the layout but never shows.
                        tvEditStatusNewLine.setVisibility(View.INVISIBLE);
                    }
                    if (tvSenderNamePrefixNewLine != null) {
                        tvSenderNamePrefixNewLine.setText(senderNamePrefix);
                    }
                    if (tvSenderNameNewLine != null) {
                        tvSenderNameNewLine.setText(senderName);
                    }
                } else {
                    // Not truncated: restores the one-line layout, which matters when a recycled
                    // row was switched to the new-line layout by an earlier binding.
                    if (newSenderNameLayout != null) {
                        newSenderNameLayout.setVisibility(View.GONE);
                    }
                    if (senderNameLayout != null) {
                        senderNameLayout.setVisibility(View.VISIBLE);
                    }
                    if (tvEditStatusArrow != null) {
                        tvEditStatusArrow.setVisibility(View.GONE);
                    }

                    if (tvEditStatus != null) {
                        tvEditStatus.setVisibility(View.VISIBLE);
                    }
                    if (tvEditStatusNewLine != null) {
                        tvEditStatusNewLine.setVisibility(View.INVISIBLE);
                    }
                }
                return null;
            }
        });

    }

    /**
     * Reports whether the last line of the view's current layout was cut with an ellipsis. The
     * result is known only after layout, so the check is posted to the view and the caller gets a
     * task.
     */
    private Task<Boolean> isTruncated(final TextView view, String senderName) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        // Posting defers the check until after the pending layout pass, when getLayout is more
        // likely to reflect the text that was just set.
        view.post(new Runnable() {
            @Override
            public void run() {
                // When the layout is still null the source is never completed, so the continuation
                // in hideLayoutIfTruncated does not run and the row keeps its current name layout.
                Layout layout = view.getLayout();
                if (layout != null) {

                    Log.d("truncateName", layout.getText() + "");
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // An ellipsis count above zero on the last line means text was cut; a name
                        // that fits gives zero, so the result is false.
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            Log.d("editFormVh", "true");
                            taskCompletionSource.setResult(true);
                        } else {
                            taskCompletionSource.setResult(false);
                        }
                    } else {
                        taskCompletionSource.setResult(false);
                    }
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Needed only for the view-all tile, whose click passes this form to the listener.
     */
    public void setUserForm(UserForm mUserForm) {
        this.mUserForm = mUserForm;
    }

    /**
     * Shows the given name only when it is non-empty, and a null or empty name leaves the view as
     * it is. Calling this after setForm re-shows a name that setForm hid.
     */
    public void showFormName(String mFormName){
        if(tvFormName != null && mFormName != null && !mFormName.isEmpty()){
            tvFormName.setVisibility(View.VISIBLE);
            tvFormName.setText(mFormName);
        }
    }
}
