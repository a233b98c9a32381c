/*
 * Hosts a ShareView and sends the recipients it returns to one of several sharing actions, chosen
 * by flags from the launching intent. onSendClicked checks the flags in a fixed order: incident
 * share, form share, chat forward, multi-select, and otherwise a plain nugget share. The
 * four-argument overload handles shift sharing. Share actions show a success dialog whose OK
 * button closes the activity; chat forward finishes at once, and multi-select hands the selections
 * back as a result. Without extras, the layout is shown but shareView stays null.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.fbHelpers.share.ShareHelper;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.views.chat.ChatHelper;
import com.renrirel.knownuggetssdk.views.chat.GroupChatHelper;
import com.renrirel.knownuggetssdk.views.share.ShareView;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends BaseToolbarActivity implements ShareView.ShareViewListener {

    private String nuggetId;
    private String authorId;
    private ShareView shareView;
    /**
     * isFromIncidentShare, isFromForm, isChatForward and isFromMultiSelect select the
     * onSendClicked branch. If several are set, the earliest in that order wins.
     */
    private boolean isFromIncidentShare;
    /**
     * Shift data passed to ShareHelper.shareShift. It is replaced by the "shiftMap" extra, which
     * leaves it null when the extra is absent.
     */
    private HashMap shiftMap = new HashMap();
    /**
     * Defaults to "general" when the extra is missing.
     */
    private String classificationType;
    private boolean isShiftCreation;
    private boolean isFromForm;
    private boolean isFromMultiSelect;
    private long formSubmittedAt;
    private String formResponseId;
    /**
     * Bundle for IssueActivity, used only when showResultDialog is asked to start it.
     */
    private Bundle issueViewBundle;
    private String initiatorId;
    private boolean isChatForward = false;
    private ChatMessage chatMessage;

    /**
     * Finishing happens only when the user taps OK in the dialog.
     */
    private void showMessageAndFinish(int message) {
        showResultDialog(message, false);
    }

    /**
     * Marks the bundle as an issue before launching. The bundle passed in is itself changed.
     */
    private void startIssueActivity(Bundle bundle) {
        bundle.putString("type", "issue");
        startActivity(new Intent(ShareActivity.this, IssueActivity.class).putExtras(bundle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped when extras were missing and the view was never set up.
        if (shareView != null)
            shareView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_share);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        nuggetId = extras.getString("nuggetId");
        authorId = extras.getString("authorId");
        extras.getBoolean("showOnlyGroups", false);
        isFromIncidentShare = extras.getBoolean("isFromIncidentShare", false);
        classificationType = extras.getString("classificationType", "general");
        isShiftCreation = extras.getBoolean("isShiftCreation", false);
        shiftMap = (HashMap) extras.getSerializable("shiftMap");
        isFromForm = extras.getBoolean("isFromForm", false);
        isFromMultiSelect = extras.getBoolean("isFromMultiSelect", false);
        formSubmittedAt = extras.getLong("formSubmittedAt", 0);
        formResponseId = extras.getString("formResponseId", "");
        issueViewBundle = extras.getBundle("issueViewBundle");
        initiatorId = extras.getString("initiatorId", "");
        isChatForward = extras.getBoolean("isChatForward", false);
        chatMessage = (ChatMessage) extras.getSerializable("chatMessage");



        shareView = findViewById(AppResources.id.shareView);
        shareView.initialize(this);
        applyOrgColorTheme();
    }

    @Override
    public void onSendClicked(List userIds, List groupIds, List selectedStoreIds) {
        if (isFromIncidentShare) {
            ShareHelper.shareIssueOffline(this, authorId, nuggetId, userIds, groupIds, selectedStoreIds);
            showMessageAndFinish(AppResources.string.issue_share_msg);
        } else if (isFromForm) {
            ShareHelper.shareForm(this, authorId, nuggetId, formSubmittedAt, userIds, groupIds, selectedStoreIds, formResponseId, initiatorId);
            showMessageAndFinish(AppResources.string.form_shared_successfully);
        } else if (isChatForward) {
            // The forward key records the original message key on every copy sent below.
            chatMessage.setForwardKey(chatMessage.getKey());
            // A message is flagged as forwarded only when a user is signed in and the original
            // sender is someone else. Forwarding one's own message, or having no user, leaves it
            // unflagged.
            if (Helper.getUser(this) == null || Objects.equals(chatMessage.getFrom(), Helper.getUserUid(this))) {
                chatMessage.setForwarded(false);
            } else {
                chatMessage.setForwarded(true);
            }
            // Each selected user gets the message, a notification and at most one media-center
            // entry. The checks go image URL first, then PDF, then video, and the first non-empty
            // one wins.
            for (String userId : (List<String>) userIds) {
                ChatHelper.sendMessage(
                        this,
                        userId,
                        chatMessage.getMessage(),
                        null,
                        chatMessage);
                ChatHelper.sendChatNotificationToUser(this, userId,
                        chatMessage.getMessage());
                if (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) {
                    ChatHelper.setMediaCenterMedia(this, chatMessage.getImageURL(),
                            userId,
                            chatMessage.getKey(),
                            false);
                } else if (chatMessage.getPdfURL() != null && !chatMessage.getPdfURL().isEmpty()) {
                    ChatHelper.setMediaCenterPdf(this, chatMessage.getPdfURL(),
                            userId,
                            chatMessage.getPdfTitle(), (long) chatMessage.getSize(), chatMessage.getKey());

                } else if (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty()) {
                    ChatHelper.setMediaCenterVideo(this, chatMessage.getVideoURL(),
                            chatMessage.getImgURL(), userId, (long) chatMessage.getSize(), chatMessage.getKey());
                }
            }
            // Groups follow the same sequence through GroupChatHelper.
            for (String id : (List<String>) groupIds) {
                GroupChatHelper.sendGroupMessage(this,
                        id,
                        chatMessage.getMessage(),
                        null,
                        null,
                        chatMessage);
                GroupChatHelper.sendChatNotificationToGroup(this, id,
                        chatMessage.getMessage());
                if (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) {
                    GroupChatHelper.setMediaCenterMedia(this, chatMessage.getImageURL(),
                            id,
                            chatMessage.getKey(),
                            false);
                } else if (chatMessage.getPdfURL() != null && !chatMessage.getPdfURL().isEmpty()) {
                    GroupChatHelper.setMediaCenterPdf(this, chatMessage.getPdfURL(),
                            id,
                            chatMessage.getPdfTitle(), (long) chatMessage.getSize(), chatMessage.getKey());

                } else if (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty()) {
                    GroupChatHelper.setMediaCenterVideo(this, chatMessage.getVideoURL(),
                            chatMessage.getImgURL(), id, (long) chatMessage.getSize(), chatMessage.getKey());
                }
            }
            // Chat forwarding closes without a success dialog.
            finish();
        } else if (isFromMultiSelect) {
            // Selections are read from the ShareView adapter, not the callback arguments, and
            // copied into new lists for the result intent.
            ArrayList selectedUsers = new ArrayList(shareView.adapter.getSelectedUsers());
            ArrayList selectedGroups = new ArrayList(shareView.adapter.getSelectedGroupKeys());
            ArrayList selectedLevels = new ArrayList(shareView.adapter.getSelectedRoleKeys());
            Intent intent = new Intent();
            intent.putExtra("selectedUsers", selectedUsers);
            intent.putExtra("selectedGroups", selectedGroups);
            intent.putExtra("selectedRoles", selectedLevels);
            // The first selected user is also sent on its own as "user". An empty selection leaves
            // that extra out.
            if (selectedUsers.size() > 0) {
                intent.putExtra("user", (Serializable) selectedUsers.get(0));
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Plain nugget share, tagged with the classification type from the extras.
            ShareHelper.shareNuggetOffline(this, authorId, nuggetId, userIds, groupIds, classificationType);
            showMessageAndFinish(AppResources.string.content_share_msg);
        }
    }

    @Override
    public void onSendClicked(List userIds, List groupIds, List selectedStoreIds, boolean isShift) {
        // Acts only in shift-creation mode; otherwise the tap does nothing.
        if (isShiftCreation) {
            ShareHelper.shareShift(this, this.authorId, userIds, groupIds, shiftMap, isShift);
            showMessageAndFinish(AppResources.string.shift_share_message);
            // The result is set while the dialog is up, before OK finishes the activity, so the
            // caller receives RESULT_OK.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before ShareView is told.
        super.onBackPressed();
        if (shareView != null) {
            shareView.onBackPressed();
        }
    }

    private void showResultDialog(int id, final boolean startIssue) {
        try {
            // No dialog is shown once the activity is finishing. An exception while showing it is
            // swallowed, and the activity stays open.
            if (!isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(this,
                        AppResources.string.ok,
                        AppResources.string.no,
                        AppResources.string.success,
                        id, false, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                // startIssue opens IssueActivity with issueViewBundle before
                                // closing.
                                if (startIssue) {
                                    startIssueActivity(issueViewBundle);
                                }
                                finish();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
            }
        } catch (Exception ignored) {
        }

    }
}
