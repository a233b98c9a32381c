/*
 * Lists a user's form responses in a ResponsesDetailListView and reacts to its callbacks: a tap
 * opens the response in FormViewActivity for editing, and a long press on a pending received form
 * from another sender offers to return it with a remark. A search feeds paged results from an
 * IssueReportViewModel into the view. onCreate reads the received and sent flags from the
 * launching intent, tints the list with the organisation colour from shared preferences, and
 * builds the view model that onSearchClicked relies on.
 */
package com.renrirel.knownuggetssdk.activities.form;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.forms.myresponses.ResponsesDetailListView;

import java.util.HashMap;
import java.util.List;

import app.paging.PagingRepository;
import app.paging.IssueReportViewModel;
import app.paging.PagingViewModelFactory;

public class ResponsesFormsListActivity extends BaseToolbarActivity implements ResponsesDetailListView.EditFormsViewListener {
    private ResponsesDetailListView responsesDetailListView;
    /**
     * Both flags default to false when the extras lack them and are forwarded unchanged to the
     * edit screen; isReceivedForm also gates the long-press return dialog and closing this list
     * after a workflow result.
     */
    boolean isReceivedForm = false, isSentForm = false;
    /**
     * Time of the last accepted tap, on the elapsedRealtime clock, used to drop repeat taps that
     * come within one second.
     */
    private long lastClickTime = 0;
    private IssueReportViewModel viewModel;
    /**
     * Set on the first search and stays true afterwards.
     */
    private boolean hasSearched = false;

    /**
     * Functionality: return selectedMatch id from selected match object
     */
    private String getSelectedMatchId(DraftForm draftModel) {
        // The selected match is read either as a Gson LinkedTreeMap or as a HashMap, looking for a
        // String "id" in both cases. The result is "" when the draft is null, the match is some
        // other type, or the id is missing or not a String.
        String selectedMatchId = "";
        if (draftModel != null && draftModel.getSelectedMatch() instanceof LinkedTreeMap) {
            LinkedTreeMap treeMaps = (LinkedTreeMap) draftModel.getSelectedMatch();
            if (treeMaps != null && treeMaps.get("id") != null && treeMaps.get("id") instanceof String) {
                selectedMatchId = (String) treeMaps.get("id");
            }
        } else if (draftModel != null && draftModel.getSelectedMatch() instanceof HashMap) {
            HashMap selectedMatch = (HashMap) draftModel.getSelectedMatch();
            if (selectedMatch != null && selectedMatch.get("id") != null && selectedMatch.get("id") instanceof String) {
                selectedMatchId = (String) selectedMatch.get("id");
            }
        }

        return selectedMatchId;
    }

    private void initViewModel() {
        // The provider scopes the view model to this activity, so later get calls return the same
        // instance, and it survives configuration changes.
        PagingRepository issueReportRepository = new PagingRepository(this);
        PagingViewModelFactory pagingViewModelFactory = new PagingViewModelFactory(issueReportRepository);
        ViewModelProvider provider = new ViewModelProvider(this, pagingViewModelFactory);
        viewModel = provider.get(IssueReportViewModel.class);
    }
    // return org color from shared preferences
    public String getOrgColor() {
        // The colour key is prefixed with the current db key, giving each stored database its own
        // colour; for example, key "abc" reads "abccurrent_org_color". A stored empty string falls
        // back to white, just as a missing value does.
        String key = SharePrefUtils.getString(this, "Knownuggets", "current_db_key", "");
        String currentOrgColor = SharePrefUtils.getString(this, "Knownuggets", key + "current_org_color", "#ffffff");
        if (currentOrgColor.isEmpty()) {
            return "#ffffff";
        }
        return currentOrgColor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list closes only when a child result carries isWorkFlow true and this list shows
        // received forms; the request code is not checked, so any result with that extra has this
        // effect.
        if (data != null && data.getBooleanExtra("isWorkFlow", false) && isReceivedForm) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_draft_form_list);

        responsesDetailListView = findViewById(AppResources.id.responsesDetailListView);

        isReceivedForm = getIntent().getExtras().getBoolean("isReceivedForm", false);
        isSentForm = getIntent().getExtras().getBoolean("isSentForm", false);
        // set color
        responsesDetailListView.setColor(getOrgColor());
        // The view model must exist before the first onSearchClicked, which reads it without a
        // null check.
        initViewModel();
    }

    @Override
    public void onSubmitNewFormClicked(UserForm form) {
    }

    @Override
    public void onEditFormClicked(String formId, String title, String formName, String userID, DraftForm draftForm) {
        // Debounce: a tap less than 1000 ms after the last accepted one is ignored. For example,
        // taps at 5000 and 5600 ms open one screen, and a further tap at 6100 ms opens another.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(this, FormViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("is_my_responses", true);
        bundle.putBoolean("isReceivedForm", isReceivedForm);
        bundle.putBoolean("isSentForm", isSentForm);
        bundle.putString("form_id", formId);
        bundle.putString("form_timestamp", title);

        // title is parsed as the submission time in milliseconds, so a non-numeric title throws
        // NumberFormatException here; the same text is also sent as form_timestamp and
        // form_response_id.
        bundle.putLong("formSubmittedAt", Long.parseLong(title));
        bundle.putString("editedFormResponseKey", draftForm.getResponseKey());
        bundle.putString("form_name", formName);
        bundle.putString("formStatus", draftForm.getStatus());
        bundle.putString("form_response_id", title);
        bundle.putString("formResponseId", draftForm.getResponseKey());
        bundle.putString("userId", userID);
        bundle.putString("senderId", draftForm.getSenderId());
        bundle.putString("editStatus", draftForm.getEditStatus());
        bundle.putString("selectedMatchId", getSelectedMatchId(draftForm));
        intent.putExtras(bundle);
        startActivityForResult(intent, 115);

    }

    @Override
    public void onEditFormLongClicked(String formId, String title, String formName, String userID, DraftForm draftForm) {
        if (isReceivedForm) {
            // The return dialog appears only for received forms with a signed-in user whose uid
            // differs from the form's sender and whose status is "pending", ignoring case; in
            // every other case the long press does nothing.
            if (draftForm != null && Helper.getUser(this) != null && Helper.getUserUid(this) != null && !draftForm.getSenderId().equals(Helper.getUserUid(this)) && draftForm.getStatus().equalsIgnoreCase("pending"))
                AlertDialogHelper.showTitleMessageRemarkDialog(this, AppResources.string.return_form,
                        AppResources.string.cancel, getString(AppResources.string.ignore_changes_and_return),
                        getString(AppResources.string.return_message_form), getString(AppResources.string.return_form_hint_message), true,
                        true, new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onOkClicked(String remark) {
                                Log.d("Edit_remark",remark);
                                // A blank or whitespace-only remark sends nothing and prompts the
                                // user instead. Otherwise the return RPC is raised and the
                                // response is removed from the current user's lookups.
                                if (remark != null && !remark.trim().isEmpty()) {
                                    FormViewHelper.raiseRPCformReturn(ResponsesFormsListActivity.this, draftForm.getFormId(),
                                            draftForm.getResponseKey(), remark, userID, null
                                    );
                                    FormViewHelper.removeFormFromLookups(getApplicationContext(),draftForm.getFormId(),Helper.getUserUid(getApplicationContext()),draftForm.getResponseKey());
                                } else {
                                    showToast(getString(AppResources.string.enter_remark));
                                }
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSearchClicked(
            String searchKeyword,
            Long fromTimestamp,
            Long toTimestamp,
            List tags,
            String assigneeRole,
            String locationId,
            String userId, boolean isget_results
    ) {
        if (!hasSearched) {
            hasSearched = true;

        }
        // The paging stream is bound to the view before collection starts, so results of this
        // search reach the list; the same view model serves every search.
        responsesDetailListView.setPagingData(this, viewModel.getPagingData());
        // fromTimestamp and toTimestamp are unboxed here, so both must be non-null; isget_results
        // is not passed on.
        viewModel.collectReports(
                searchKeyword,
                fromTimestamp.longValue(),
                toTimestamp.longValue(),
                tags,
                assigneeRole,
                locationId,
                userId
        );
    }
}
