/*
 * Shows the signed-in user's submitted forms as an expandable list with one group per form, newest
 * first, and a group of locally queued offline submissions pinned to the top. A Firebase child
 * listener on the user's submittedForms lookup feeds setForm, setChangedForm and removeSubmission.
 * These keep responsesForms and userForms in step and rebuild formGroups through setFormsInList.
 * OfflineFormManager callbacks replace or extend offlineSubmissions and rebuild the offline group
 * inside the same formGroups list that ResponseFormAdapter renders. A group's responses are
 * fetched when it is first expanded, or prefetched for the leading groups once the list settles,
 * and detaching from the window cancels the timer, pending posts, the query listener and the
 * offline-store listener.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.database.OfflineFormManager;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormResponseData;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.forms.SentReceivedFormResponseHelper;

import app.forms.DraftFormAdapter;
import app.forms.ResponseFormAdapter;
import app.forms.UserFormAdapter;
import offline.submission.OfflineFormSubmission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the group adapter and as the offline store's listener, so
 * detachOfflineStore removes it from OfflineFormManager when the view leaves the window.
 */
public class SentFormView extends LinearLayout implements UserFormAdapter.UserFormListener,
        DraftFormAdapter.DraftFormListener, OfflineFormManager.OfflineSubmissionListener {

    private ExpandableListView expandableList;
    private TextView emptyListText;
    private EditText searchField;
    private CardView searchCard;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ResponseFormAdapter groupAdapter;

    private UserFormAdapter formAdapter;

    /**
     * Handler() binds to the looper of the thread that constructs the view, and timer tasks post
     * through it to get back onto that thread.
     */
    private Handler handler = new Handler();

    /**
     * Each UserForm is linked to the ResponsesForm with the same key by setResponseInUserFormObj.
     * Both lists skip duplicates through contains, so they depend on the equals of those model
     * classes.
     */
    private ArrayList<UserForm> userForms = new ArrayList<>();
    private ArrayList<ResponsesForm> responsesForms = new ArrayList<>();

    /**
     * Uptime in milliseconds of the last accepted form click, used by onFormClicked to drop repeat
     * taps.
     */
    private long lastClickTime = 0;
    /**
     * A java.util.Timer cannot schedule again after cancel, so setFormsInList cancels this one and
     * swaps in a fresh Timer on every rebuild.
     */
    private Timer refreshTimer = new Timer();
    /**
     * The single list handed to groupAdapter. The offline group sits at index 0 when present,
     * followed by the forms in the order setFormsInList sorted them.
     */
    ArrayList<FormResponseData> formGroups = new ArrayList<>();

    private FormsListHelper formsListHelper;
    /**
     * Kept so detachResponsesListener removes responsesListener from the same Query object it was
     * added to.
     */
    private Query query;
    private List<OfflineFormSubmission> offlineSubmissions = new ArrayList<>();
    private OfflineFormManager offlineStore;

    public SentFormView(Context context) {
        super(context);
        initView(context, null);
    }

    public SentFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SentFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Reuses any existing adapter and wires it to the list. The expand listener only fetches a
     * group's responses when its list has not been loaded yet.
     */
    private void setupAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new ResponseFormAdapter();
        }
        groupAdapter.setListener(this);
        expandableList.setAdapter(groupAdapter);
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expansion reports a position in the possibly filtered adapter, so it is mapped
                // back to its index in formGroups. The adapter returns -1 when there is no
                // mapping.
                int originalGroupPosition = groupAdapter.getOriginalGroupPosition(groupPosition);
                // Fetches only for a valid, in-range group whose response list is null or empty. A
                // group already filled by prefetch or an earlier expansion is not loaded again.
                if (originalGroupPosition != -1 && formGroups != null && formGroups.size() > originalGroupPosition && formGroups.get(originalGroupPosition) != null && (formGroups.get(originalGroupPosition).getUserFormList() == null || formGroups.get(originalGroupPosition).getUserFormList().isEmpty())) {
                    showToast("Loading...");
                    loadGroupResponses(formGroups.get(originalGroupPosition).getFormId(), originalGroupPosition);
                }
            }
        });
    }

    private void showList() {
        expandableList.setVisibility(VISIBLE);
        emptyListText.setVisibility(GONE);
    }

    private void setupRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads offline submissions and re-attaches the query. The spinner is
                    // cleared at once rather than when the data arrives.
                    loadOfflineSubmissions();
                    getResponses();
                    refreshLayout.setRefreshing(false);
                }
            });
            refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                    // The swipe-to-refresh gesture starts only when the outer scroll view is at
                    // its top and the list is also scrolled to its top.
                    if (scrollView != null && scrollView.getScrollY() > 0) {
                        return true;
                    }
                    if (expandableList != null && expandableList.getVisibility() == VISIBLE) {
                        if (expandableList.getFirstVisiblePosition() > 0) {
                            return true;
                        }
                        View firstChild = expandableList.getChildAt(0);
                        // With the first row at position 0, a top edge above the list's top
                        // padding means that row is partly scrolled off, so the list can still
                        // scroll up.
                        return firstChild != null && firstChild.getTop() < expandableList.getPaddingTop();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Views are bound before setupAdapter and setNoForms touch them. The empty text shows until
     * the first child arrives. loadOfflineSubmissions returns early while offlineStore is null, so
     * the store is fetched before it is called.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.layout.view_response_list, this, true);

        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
        setupAdapter();
        setNoForms(AppResources.string.no_forms);
        // responsesListener is a field initializer, and those run before this constructor body, so
        // the listener is already non-null here.
        getResponses();
        setupRefresh();

        offlineStore = OfflineFormManager.getInstance();
        loadOfflineSubmissions();
        initOfflineStore();
    }

    private void bindViews(View view) {
        expandableList = view.findViewById(AppResources.id.expList);
        emptyListText = view.findViewById(AppResources.id.tvEmptyList);
        progressBar = view.findViewById(AppResources.id.progressBar);
        searchField = view.findViewById(AppResources.id.etSearch);
        searchCard = view.findViewById(AppResources.id.cvSearch);
        refreshLayout = view.findViewById(AppResources.id.sRLSentForm);
        scrollView = view.findViewById(AppResources.id.scrollViewSentForm);
    }

    private void getResponses() {
        // Without a signed-in user and a uid, no query is built and the list keeps its empty
        // state.
        if (Helper.getUser(getContext()) != null && Helper.getUserUid(getContext()) != null) {
            // Removing the old listener first stops refresh or a cleared offline queue from
            // stacking listeners. When a listener is re-attached, Firebase replays onChildAdded
            // for every existing child, and setForm's contains checks drop those replays.
            detachResponsesListener();
            String orgId = DataUtils.getOrganization(getContext());
            query = Helper.clientOrgRef(getContext())
                    .child(orgId)
                    .child("forms").child("Lookups")
                    .child(Helper.getUserUid(getContext()))
                    .child("submittedForms").orderByChild("createdAt");

            // Keeps this path mirrored in the local cache, so the list can be filled while the
            // device is offline.
            query.keepSynced(true);
            query.addChildEventListener(responsesListener);
        }
    }


    /**
     * Dispatches child events to setForm, setChangedForm and removeSubmission. Moves and
     * cancellations are ignored.
     */
    private ChildEventListener responsesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            Log.d("OFFLINE_FORM","RES_"+ dataSnapshot.getKey());
            setForm(dataSnapshot);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            setChangedForm(dataSnapshot);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            removeSubmission(dataSnapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Rebuilds a ResponsesForm from the removed snapshot so it can be found by equals in
     * responsesForms. The matching UserForm is then deserialized from the same snapshot and
     * removed before the groups are rebuilt.
     */
    private void removeSubmission(@NonNull DataSnapshot dataSnapshot) {
        try{
            ResponsesForm responsesForm = new ResponsesForm();
            // Any exception in this method, such as a value that is not a map or a createdAt that
            // is not a Long, is caught and ignored, so the removal is silently skipped.
            HashMap map = (HashMap) dataSnapshot.getValue();
            responsesForm.setKey(dataSnapshot.getKey());
            if (map != null) {
                responsesForm.setCreatedAt(map.get("createdAt") == null ? 0 : (long) map.get("createdAt"));
                responsesForm.setName(map.get("name") == null ? "" : (String) map.get("name"));
                responsesForm.setResponsesFormMap(map);
                // A child that was never added, for example one skipped because its name was
                // empty, is not found here and nothing changes.
                if (responsesForms.contains(responsesForm)) {
                    int index = responsesForms.indexOf(responsesForm);
                    if (index != -1) {
                        responsesForms.remove(index);
                        UserForm userForm = dataSnapshot.getValue(UserForm.class);
                        if (userForm != null) {
                            userForm.setKey(dataSnapshot.getKey());
                            if (userForms.contains(userForm)) {
                                userForms.remove(userForm);
                                setFormsInList(userForms);
                                if (formAdapter != null) {
                                    formAdapter.notifyItemRemoved(index);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Replaces the stored ResponsesForm and its UserForm with ones built from the new value. Only
     * entries already in both lists are updated. A changed form is never added here, and the
     * replacement is marked read.
     */
    private void setChangedForm(@NonNull DataSnapshot dataSnapshot) {
        try {
            ResponsesForm responsesForm = new ResponsesForm();
            HashMap map = (HashMap) dataSnapshot.getValue();
            responsesForm.setKey(dataSnapshot.getKey());
            if (map != null) {
                responsesForm.setCreatedAt(map.get("createdAt") == null ? 0 : (long) map.get("createdAt"));
                responsesForm.setName(map.get("name") == null ? "" : (String) map.get("name"));
                responsesForm.setResponsesFormMap(map);
                if (responsesForms.contains(responsesForm)) {
                    int index = responsesForms.indexOf(responsesForm);
                    if (index != -1) {
                        responsesForms.set(index, responsesForm);
                        UserForm userForm = new UserForm();
                        userForm.setKey(dataSnapshot.getKey());
                        userForm.setName(responsesForm.getName());
                        userForm.setCreatedAt(responsesForm.getCreatedAt());
                        userForm.setIsRead(true);
                        // The ResponsesForm stored by the set call above is the one linked here,
                        // so the sort in setFormsInList sees the new createdAt.
                        setResponseInUserFormObj(userForm);
                        // A change that clears the name leaves the old UserForm in place, while
                        // responsesForms already holds the new value.
                        if (userForm != null && userForm.getName() != null && !userForm.getName().isEmpty()) {
                            if (userForms.contains(userForm)) {
                                int indexInUsers = userForms.indexOf(userForm);
                                if (indexInUsers != -1) {
                                    userForms.set(indexInUsers, userForm);
                                    setFormsInList(userForms);
                                    if (formAdapter != null) {
                                        formAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Records a newly added child. Unlike the other handlers it does not null-check the map, so a
     * null value throws on map.get and the catch drops the child.
     */
    private void setForm(@NonNull DataSnapshot dataSnapshot) {
        try {
            ResponsesForm responsesForm = new ResponsesForm();
            HashMap map = (HashMap) dataSnapshot.getValue();
            responsesForm.setKey(dataSnapshot.getKey());
            // Missing createdAt becomes 0 and missing name becomes "". Because an empty name fails
            // the check below, a nameless child stays in responsesForms but never gets a row.
            responsesForm.setCreatedAt(map.get("createdAt") == null ? 0 : (long) map.get("createdAt"));
            responsesForm.setName(map.get("name") == null ? "" : (String) map.get("name"));
            responsesForm.setResponsesFormMap(map);
            // The duplicate check is what makes the replay on a re-attached query harmless, since
            // every existing child arrives through onChildAdded again.
            if (!responsesForms.contains(responsesForm)) {
                responsesForms.add(responsesForm);
                UserForm userForm = new UserForm();
                userForm.setKey(dataSnapshot.getKey());
                userForm.setName(responsesForm.getName());
                userForm.setIsRead(true);
                userForm.setCreatedAt(responsesForm.getCreatedAt());
                setResponseInUserFormObj(userForm);
                if (userForm != null && userForm.getName() != null && !userForm.getName().isEmpty()) {
                    if (!userForms.contains(userForm)) {
                        userForms.add(userForm);
                        setFormsInList(userForms);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds every group from scratch and reapplies the offline group. Each rebuild also
     * restarts the prefetch timer.
     */
    private void setFormsInList(List<UserForm> userForms) {
        if (userForms != null && !userForms.isEmpty()) {
            showList();
            Log.d("responsedataSize", "start"+formGroups.size());
            if (groupAdapter != null) {
                // Sorts newest first by the linked ResponsesForm's createdAt. For example,
                // createdAt 2000 sorts before 1500. A UserForm with no linked ResponsesForm makes
                // the comparator throw.
                Collections.sort(userForms, new Comparator<UserForm>() {
                    public int compare(UserForm v1, UserForm v2) {
                        return new Date(v2.getResponsesForm().getCreatedAt()).compareTo(new Date(v1.getResponsesForm().getCreatedAt()));
                    }
                });
                // Each group is created without a response list, so the expand listener and
                // prefetchResponses see it as not yet loaded.
                ArrayList<FormResponseData> groupedData = new ArrayList<>();
                for (UserForm userForm : userForms) {
                    FormResponseData formResponseData = new FormResponseData();
                    formResponseData.setFormName(userForm.getName());
                    formResponseData.setFormId(userForm.getKey());
                    formResponseData.setUserForm(userForm);
                    groupedData.add(formResponseData);
                }
                if (formGroups != null) {
                    formGroups.clear();
                    formGroups.addAll(groupedData);
                    // formGroups was just cleared, so the offline group has to be put back at
                    // index 0 after each rebuild.
                    updateOfflineGroup();
                }
                Log.d("responsedataSize", "mR"+formGroups.size());
                if (groupAdapter != null) {
                    groupAdapter.setData(getContext(), formGroups, false);
                    groupAdapter.notifyDataSetChanged();

                    // Each call cancels the pending Timer and schedules a new one. A burst of
                    // onChildAdded events during the first load therefore leads to a single
                    // prefetch, 3000 ms after the last event. The task runs on the Timer's own
                    // thread and posts the prefetch to the main thread.
                    if (refreshTimer == null) {
                        // Guarantees a non-null timer for the cancel below. Cancelling an already
                        // cancelled Timer has no effect.
                        refreshTimer = new Timer();
                    }
                    refreshTimer.cancel();
                    final Timer scheduledTimer = new Timer();
                    refreshTimer = scheduledTimer;
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    prefetchResponses(formGroups);
                                }
                            });
                            // Cancelling from inside its own task lets the timer's thread end once
                            // this run returns, instead of idling until the view is detached.
                            scheduledTimer.cancel();
                        }
                    }, 3000);
                }
            }
        } else {
            // An empty or null list shows the empty state and leaves formGroups and the adapter as
            // they were.
            setNoForms(AppResources.string.no_forms);
        }
    }

    /**
     * Hides both the search card and the list and shows the message given as a string resource.
     */
    private void setNoForms(int text) {
        searchCard.setVisibility(GONE);
        expandableList.setVisibility(GONE);
        emptyListText.setText(text);
        emptyListText.setVisibility(VISIBLE);
    }

    /**
     * Same as the resource variant, but takes text that is already resolved.
     */
    private void setNoForms(String text) {
        searchCard.setVisibility(GONE);
        expandableList.setVisibility(GONE);
        emptyListText.setText(text);
        emptyListText.setVisibility(VISIBLE);
    }

    /**
     * Attaches the ResponsesForm whose key matches, ignoring case. If several match, the last one
     * wins. If none match, the UserForm's responsesForm is left as it was.
     */
    private void setResponseInUserFormObj(UserForm userForm) {
        for (ResponsesForm responsesForm : responsesForms) {
            if (responsesForm.getKey().equalsIgnoreCase(userForm.getKey())) {
                userForm.setResponsesForm(responsesForm);
            }
        }
    }

    /**
     * Filtering runs on the lowercased query, so the adapter's filter has to compare against
     * lowercased names.
     */
    public void afterTextChanged(String s) {
        if (groupAdapter != null) {
            groupAdapter.getFilter().filter(s.toLowerCase());
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * The timer is cancelled and the handler emptied, so a pending prefetch does not run after
     * detach. Listeners are removed so Firebase and the offline store stop calling into this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        cancelHandlerCallbacks();
        detachResponsesListener();
        detachOfflineStore();
        clearHelper();
    }

    // Loads the responses of the first groups ahead of expansion
    private void prefetchResponses(ArrayList<FormResponseData> formGroups) {
        if(formGroups != null) {
            try {
                int i = 0;
                for (FormResponseData formResponseData : formGroups) {
                    // i runs from 0 to 3, so at most the first four groups are prefetched. When
                    // offline submissions exist, one of those four is the offline group, which
                    // is skipped.
                    if (i > 3) {
                        return;
                    }
                    if (!"offline_submissions_group".equals(formResponseData.getFormId())) {
                        loadGroupResponses(formResponseData.getFormId(), i);
                    }
                    i++;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a response listener for one form. Each delivery stores the drafts on the matching
     * group and expands it when there is something to show.
     */
    private void loadGroupResponses(final String formId, final int groupPosition) {

        SentReceivedFormResponseHelper.setResponseListener(getContext(), formId, false, new SentReceivedFormResponseHelper.SentReceivedResponseListener() {
            @Override
            public void onResponseReceived(ArrayList<DraftForm> forms) {
                if (formGroups != null) {
                    try {
                        // A formId that is no longer in formGroups, for example after a removal,
                        // makes the delivery do nothing.
                        int position = indexOfGroup(formId);
                        if (position == -1) {
                            return;
                        }
                        formGroups.get(position).setUserFormList(forms);
                        // The group is looked up by formId, as formGroups may have shifted. Its
                        // index is mapped to the filtered adapter position before expanding, and
                        // only a non-empty list is expanded, so the expand listener does not fetch
                        // again. Exceptions are caught and only printed.
                        if (forms != null && !forms.isEmpty()) {
                            expandableList.expandGroup(groupAdapter.getFilteredGroupPosition(position));
                        }
                        if (groupAdapter != null) {
                            groupAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseReceived(ArrayList<DraftForm> forms, String formName, ResponsesForm responsesForm, boolean isExternalForm, boolean canAccess, boolean isRegistrationForm) {

            }
        });
    }

    /**
     * Linear scan that returns the first group whose non-null formId equals the argument, or -1 if
     * none match.
     */
    private int indexOfGroup(String formId) {
        for (int i = 0; i < formGroups.size(); i++) {
            if (formGroups.get(i).getFormId() != null && formGroups.get(i).getFormId().equals(formId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFormClicked(UserForm userForm, int position) {
        // Drops a click that comes less than 1000 ms after the last accepted one. For example,
        // clicks at uptime 5000 and 5600 open the form only once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        if (userForm != null) {
            // Marks the row read before opening responses for the form. A position of -1 skips
            // marking.
            markRead(position);
            Intent openForm = new Intent(getContext(), ResponsesFormsListActivity.class);
            openForm.putExtra("user_form", userForm);
            openForm.putExtra("isSentForm", true);
            getContext().startActivity(openForm);
        }
    }

    /**
     * Updates only the row at position through formAdapter. It does nothing when formAdapter is
     * null or the position is -1.
     */
    private void markRead(int position) {
        if (formAdapter != null && position != -1) {
            UserForm userForm = formAdapter.getUserAt(position);
            if (userForm != null) {
                userForm.setIsRead(true);
                formAdapter.notifyItemChanged(position);
            }
        }
    }

    public void onFormFolderClicked(FormCategoryFolder folderData, int position) {
        // Not used in sent form view
    }

    @Override
    public void onViewAllClicked(UserForm form) {
        // Passes -1 so the form opens without marking any row read.
        onFormClicked(form, -1);
    }

    @Override
    public void onInfoClicked(UserForm userForm, int position) {
    }

    @Override
    public void onEditFormLongClicked(DraftForm draftForm) {
        // Not used in sent form view
    }

    @Override
    public void onEditFormClicked(DraftForm draftRejectedForm) {
        openEditForm(draftRejectedForm);
    }

    /**
     * Opens a submitted response for editing with the bundle keys the form activity reads. The
     * timestamp is passed as both a string and a parsed long.
     */
    private void openEditForm(DraftForm draftRejectedForm) {
        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("is_my_responses", true);
        bundle.putBoolean("isReceivedForm", false);
        bundle.putString("form_id", draftRejectedForm.getFormId());
        bundle.putString("form_timestamp", draftRejectedForm.getTimeStamp());
        // Long.parseLong throws on a timestamp that is not a decimal long, and the activity then
        // never starts. Offline drafts always qualify, because toDraftForm writes createdAt as
        // decimal text.
        bundle.putLong("formSubmittedAt", Long.parseLong(draftRejectedForm.getTimeStamp()));
        bundle.putString("editedFormResponseKey", draftRejectedForm.getResponseKey());
        bundle.putString("form_name", draftRejectedForm.getFormName());
        bundle.putString("formStatus", draftRejectedForm.getStatus());
        bundle.putString("form_response_id", draftRejectedForm.getTimeStamp());
        bundle.putString("formResponseId", draftRejectedForm.getResponseKey());
        bundle.putString("userId", draftRejectedForm.getUserId());
        bundle.putString("senderId", draftRejectedForm.getSenderId());
        bundle.putString("sno", draftRejectedForm.getSno());
        bundle.putString("editStatus", draftRejectedForm.getEditStatus());

        intent.putExtra("isSentForm", true);

        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public void showToast(String mssg) {
        Toast.makeText(getContext(), mssg, Toast.LENGTH_SHORT).show();
    }

    private void clearHelper() {
        formsListHelper = null;
    }

    /**
     * Finds the UserForm whose linked ResponsesForm key matches the removed snapshot, ignoring
     * case. It removes that form and shows the empty state when none are left. Errors are printed.
     */
    private void removeUserForm(DataSnapshot dataSnapshot) {
        try {
            UserForm userForm = dataSnapshot.getValue(UserForm.class);
            userForm.setKey(dataSnapshot.getKey());
            int index = -1;
            for(int i = 0; i < userForms.size(); i++){
                if(userForms.get(i).getResponsesForm().getKey().equalsIgnoreCase(userForm.getKey())){
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                userForms.remove(index);
                formAdapter.notifyDataSetChanged();
                if (userForms.size() == 0) {
                    setNoForms(getContext().getString(AppResources.string.no_forms));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a single form's value: the progress bar hides on any result. An empty value with no
     * forms yet shows the empty state, and a named, new form is added and the groups are rebuilt.
     */
    private ValueEventListener userFormsListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            cancelHandlerCallbacks();
            hideProgress();
            // Routing the empty case through setFormsInList reaches its else branch, which shows
            // the no-forms message.
            if (snapshot.getValue() == null && userForms.size() == 0) {
                setFormsInList(new ArrayList<UserForm>());
            }
            if (snapshot.getValue() != null) {
                UserForm userForm = snapshot.getValue(UserForm.class);
                if (userForm != null) {
                    userForm.setKey(snapshot.getKey());
                    setResponseInUserFormObj(userForm);
                    if (userForm != null && userForm.getName() != null && !userForm.getName().isEmpty()) {
                        if (!userForms.contains(userForm)) {
                            userForms.add(userForm);
                            setFormsInList(userForms);
                        }
                    }
                }

            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            cancelHandlerCallbacks();
            hideProgress();
        }
    };

    /**
     * Reacts only to removals, and passes them to removeUserForm.
     */
    private ChildEventListener removalListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            removeUserForm(dataSnapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Replaces the cached offline submissions with what the store loads, then rebuilds the offline
     * group and redraws. A null result leaves the list empty, which removes the group.
     */
    private void loadOfflineSubmissions() {
        if (offlineStore == null) return;
        offlineStore.loadSubmissions(getContext(), new OfflineFormManager.OnSubmissionsLoadedListener() {
            @Override
            public void onSubmissionsLoaded(List<OfflineFormSubmission> submissions) {
                // Clearing before adding means a reload replaces the list rather than adding to
                // it.
                offlineSubmissions.clear();
                if (submissions != null) {
                    offlineSubmissions.addAll(submissions);
                }
                updateOfflineGroup();
                refreshAdapter();
            }
        });
    }

    @Override
    public void onOfflineSubmissionAdded(OfflineFormSubmission submission) {
        Log.d("SentFormView", "Live: Offline submission added - " + submission.getFormName());
        // Inserting at index 0 puts the newest live submission first inside the offline group.
        offlineSubmissions.add(0, submission);
        updateOfflineGroup();
        refreshAdapter();
    }

    @Override
    public void onOfflineSubmissionsCleared() {
        Log.d("SentFormView", "Live: Offline submissions cleared");
        offlineSubmissions.clear();
        // With the queue cleared, the offline group is removed. Re-attaching the query then brings
        // in the entries now held on the server.
        removeOfflineGroup();
        refreshAdapter();
        getResponses();
    }

    /**
     * Removes any existing offline group and inserts a fresh one at index 0 when submissions
     * exist. This keeps at most one offline group, and always at the top.
     */
    private void updateOfflineGroup() {
        if (formGroups == null) return;
        removeOfflineGroup();
        if (offlineSubmissions == null || offlineSubmissions.isEmpty()) {
            return;
        }
        FormResponseData offlineGroup = buildOfflineGroup();
        if (offlineGroup != null) {
            // Index 0 is also what makes prefetchResponses count the offline group among its first
            // four positions.
            formGroups.add(0, offlineGroup);
        }
    }

    /**
     * Stops at the first match, which is enough because updateOfflineGroup never leaves more than
     * one offline group.
     */
    private void removeOfflineGroup() {
        if (formGroups == null) return;
        Iterator<FormResponseData> iterator = formGroups.iterator();
        while (iterator.hasNext()) {
            FormResponseData group = iterator.next();
            if ("offline_submissions_group".equals(group.getFormId())) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Builds a ready-loaded group. Its response list is already filled, so the expand listener and
     * prefetch do not fetch for it, and its id lets them skip it.
     */
    private FormResponseData buildOfflineGroup() {
        if (offlineSubmissions == null || offlineSubmissions.isEmpty()) {
            return null;
        }

        FormResponseData group = new FormResponseData();
        group.setFormName("OFFLINE SUBMISSIONS");
        group.setFormId("offline_submissions_group");

        UserForm placeholder = new UserForm();
        placeholder.setKey("offline_submissions_group");
        placeholder.setName("OFFLINE SUBMISSIONS");
        // The placeholder's createdAt is the build time, so it changes on every rebuild.
        placeholder.setCreatedAt(System.currentTimeMillis());
        placeholder.setIsRead(true);
        group.setUserForm(placeholder);

        ArrayList<DraftForm> offlineForms = new ArrayList<>();
        for (OfflineFormSubmission submission : offlineSubmissions) {
            offlineForms.add(toDraftForm(submission));
        }
        group.setUserFormList(offlineForms);

        return group;
    }

    /**
     * Maps a queued submission onto the draft model the adapter renders, keeping the queue's order
     * and fields.
     */
    private DraftForm toDraftForm(OfflineFormSubmission submission) {
        DraftForm draftForm = new DraftForm();
        draftForm.setFormId(submission.getFormId());
        draftForm.setFormName(submission.getFormName());
        draftForm.setResponseKey(submission.getResponseKey());
        draftForm.setUserId(submission.getUserId());
        draftForm.setCreatedAt(submission.getCreatedAt());
        // The timestamp is createdAt as decimal text. For example, 1700 becomes "1700", which
        // openEditForm can parse back with Long.parseLong.
        draftForm.setTimeStamp(String.valueOf(submission.getCreatedAt()));
        // The serial number shown is the form name.
        draftForm.setSno(submission.getFormName());

        // Status is set only once the submission has been sent on. A workflow submission that is
        // not rejected becomes "pending", a rejected one "rejected", and any other "submitted".
        // For example, sentToNext with workflow and rejected both true gives "rejected". If it has
        // not been sent on, the status is left unset.
        if (submission.isSentToNext()) {
            if (submission.isWorkflow() && !submission.isRejected()) {
                draftForm.setStatus("pending");
            } else {
                if (submission.isRejected()) {
                    draftForm.setStatus("rejected");
                } else {
                    draftForm.setStatus("submitted");
                }
            }
        }

        HashMap<String, Object> formMap = new HashMap<>();
        // Flags the draft as an offline one through its map.
        formMap.put("isOffline", true);
        draftForm.setDraftFormMap(formMap);
        return draftForm;
    }

    /**
     * Pushes formGroups to the adapter and makes the list visible whenever both exist, even if
     * formGroups is empty.
     */
    private void refreshAdapter() {
        if (groupAdapter != null && formGroups != null) {
            showList();
            groupAdapter.setData(getContext(), formGroups, false);
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers this view for offline add and clear callbacks and registers a network listener
     * with an empty callback. detachOfflineStore undoes both.
     */
    private void initOfflineStore() {
        if (offlineStore == null) return;
        offlineStore.addListener(this);
        offlineStore.registerNetworkListener(getContext(), new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Skips when no query has been built yet, for example when no user was signed in.
     */
    private void detachResponsesListener() {
        if (query != null && responsesListener != null) {
            query.removeEventListener(responsesListener);
        }
    }

    private void detachOfflineStore() {
        if (offlineStore == null) return;
        offlineStore.removeListener(this);
        offlineStore.unregisterNetworkListener(getContext());
    }

    private void cancelHandlerCallbacks() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including a
            // prefetch already posted by the timer.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
