/*
 * Shows the signed-in user's submitted forms as an expandable list, one group per form, newest
 * first. A child listener on the user's submittedForms lookup is registered on creation and again
 * on any later reattach. It feeds setForm, setChangedForm and removeForm, which keep
 * responseArrayList and userForms matched by key and rebuild responseDataList through
 * setFormsInList. Three seconds after the last rebuild, response listeners are registered for the
 * first four groups; any other group loads its responses when expanded. Detaching removes the
 * child listener and clears formsQuery so the next attach registers it again, and the hosting
 * context must implement FormsListViewListener.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.adapters.forms.EditFormsListAdapter;
import com.renrirel.knownuggetssdk.adapters.forms.FormsListAdapter;
import com.renrirel.knownuggetssdk.adapters.forms.ResponseViewExpandableListAdapter;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormResponseData;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.forms.SentReceivedFormResponseHelper;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for both form adapters; only onFormClicked, onViewAllClicked,
 * onInfoClicked and onEditFormClicked do anything, the other callbacks are empty.
 */
public class MyResponseFormsView extends LinearLayout implements FormsListAdapter.FormsListItemClickListener, EditFormsListAdapter.EditFormListItemClickListener {

    private ExpandableListView mExpandableResponseList;
    private TextView tvEmptyList;
    private FormsListViewListener listViewListener;
    /**
     * Milliseconds before the runnable posted by setInitialTimeOut gives up: 15 seconds.
     */
    private static final int INITIAL_TIMEOUT = 15000;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view; removeInitialTimeout clears every callback on it.
     */
    private Handler initialTimeoutHandler = new Handler();
    private ProgressBar progressBar;
    private EditText etSearch;
    private CardView cvSearch;
    private FormsListAdapter adapter;
    private ResponseViewExpandableListAdapter expandableListAdapter;
    /**
     * The query whose listener is currently live; null means none, which onAttachedToWindow uses
     * to decide whether to register again.
     */
    private Query formsQuery;
    private FormsListHelper formsHelper;
    TextWatcher searchTextWatcher;
    /**
     * Rows shown as groups, matched to responseArrayList entries by key; contains and indexOf rely
     * on UserForm's equals.
     */
    private ArrayList<UserForm> userForms = new ArrayList<>();
    /**
     * One entry per submittedForms child, in arrival order; its indexes are used when notifying
     * the flat adapter of removals.
     */
    private ArrayList<ResponsesForm> responseArrayList = new ArrayList<>();
    /**
     * Time of the last accepted form click, from SystemClock.elapsedRealtime, used for the
     * one-second guard.
     */
    private long mLastClickTime = 0;
    /**
     * Restarted on every rebuild in setFormsInList; a cancelled Timer cannot take new tasks, so
     * each restart creates a new one.
     */
    private Timer debounceTimer = new Timer();


    public MyResponseFormsView(Context context) {
        super(context);
        init(context, null);
    }

    public MyResponseFormsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyResponseFormsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Throws RuntimeException unless the context implements FormsListViewListener, so the view
     * must be inflated from such a host. The expandable adapter is set up before getResponses so
     * that the first setFormsInList call finds it non-null.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context instanceof FormsListViewListener) {
            listViewListener = (FormsListViewListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FormsListViewListener");
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches view_response_list to this layout, so the views looked up in initViews are
        // children of this view.
        View view = inflater.inflate(R.layout.view_response_list, this, true);
        initViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        setExpandableListView();
        // Shows the no-forms text until the first named form arrives and setFormsInList switches
        // to the list.
        setNoForms(R.string.no_forms);
        getResponses();
    }


    private void initViews(View view) {
        mExpandableResponseList = view.findViewById(R.id.expList);
        tvEmptyList = view.findViewById(R.id.tvEmptyList);
        progressBar = view.findViewById(R.id.progressBar);
        etSearch = view.findViewById(R.id.etSearch);
        cvSearch = view.findViewById(R.id.cvSearch);
    }

    /**
     * After 15 seconds, hides the spinner and shows the server-unreachable message;
     * formValueEventListener cancels it through removeInitialTimeout before doing anything else.
     */
    private void setInitialTimeOut() {
        initialTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setNoForms(R.string.couldnot_reach_server_msg);
            }
        }, INITIAL_TIMEOUT);
    }

    /**
     * Passing null removes every pending callback and message on the handler, not only the timeout
     * runnable.
     */
    private void removeInitialTimeout() {
        if (initialTimeoutHandler != null) {
            initialTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setSearchEditTextListener() {
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Filters the flat forms adapter with the lowercased text; does nothing while that
            // adapter is null.
            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }
        };
        etSearch.addTextChangedListener(searchTextWatcher);
    }

    private void removeTextWatcher() {
        if (etSearch != null && searchTextWatcher != null) {
            etSearch.removeTextChangedListener(searchTextWatcher);
        }
    }


    private void setForms() {
        mExpandableResponseList.setVisibility(VISIBLE);
        tvEmptyList.setVisibility(GONE);
    }

    /**
     * Hides the search card along with the list; setForms does not make the card visible again,
     * and nothing in this class does.
     */
    private void setNoForms(int text) {
        cvSearch.setVisibility(GONE);
        mExpandableResponseList.setVisibility(GONE);
        tvEmptyList.setText(text);
        tvEmptyList.setVisibility(VISIBLE);
    }

    /**
     * Same as the resource version, for text already resolved, as removeMyResponsesForm passes it.
     */
    private void setNoForms(String text) {
        cvSearch.setVisibility(GONE);
        mExpandableResponseList.setVisibility(GONE);
        tvEmptyList.setText(text);
        tvEmptyList.setVisibility(VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onFormClicked(UserForm form, int position) {
        // Ignores a click within 1000 ms of the last accepted one: a click at 5000 ms followed by
        // one at 5600 ms gives 600 < 1000, so the second returns here.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Marks the row read, then opens ResponsesFormsListActivity with the form under the
        // user_form extra.
        if (listViewListener != null && form != null) {
            unhighlightItem(position);
            Intent intent = new Intent(getContext(), ResponsesFormsListActivity.class);
            intent.putExtra("user_form", form);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onViewAllClicked(UserForm form) {
        // Position -1 tells unhighlightItem there is no row to mark, so only the click guard and
        // navigation run.
        onFormClicked(form, -1);
    }

    @Override
    public void onFormFolderClicked(FormCategoryFolder folder, int position) {

    }

    @Override
    public void onInfoClicked(UserForm form, int position) {
        if (listViewListener != null) {
            listViewListener.onInfoIconClicked(form);
        }
    }

    /**
     * Sets isRead on the adapter's item and redraws only that row; skipped for position -1, a null
     * adapter or a missing item.
     */
    private void unhighlightItem(int position) {
        if (adapter != null && position != -1) {
            UserForm userForm = adapter.getFormItem(position);
            if (userForm != null) {
                userForm.setIsRead(true);
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init already registered the listener, so this only registers again after
        // onDetachedFromWindow cleared formsQuery.
        if (formsQuery == null) {
            getResponses();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending timeout and the submittedForms listener so no callback keeps updating
        // a detached view.
        removeInitialTimeout();
        removeFormsListener();
        cleanUp();
    }

    private void cleanUp() {
        formsHelper = null;
    }

    /**
     * Implemented by the host context and checked in init.
     */
    public interface FormsListViewListener {
        void onMyResponsesFormClicked(UserForm form);

        void onInfoIconClicked(UserForm form);
    }

    @Override
    public void onEditFormClicked(DraftForm form) {
        // Opens the draft in FormViewActivity in edit mode through startFormDetailView.
        startFormDetailView(form);
    }

    @Override
    public void onEditFormLongClicked(DraftForm form) {

    }

    /**
     * Listens to one form's definition under user_forms by the response key and stores that query
     * in formsQuery, replacing the submittedForms query held there; formValueEventListener handles
     * its updates.
     */
    private void getForms(ResponsesForm form) {
        String organization = DataUtils.getOrganization(getContext());
        Query formsQuery = Helper.clientOrgRef(getContext()).child(organization).child("forms").child("user_forms").child(Helper.getUser(getContext()).getUid()).child(form.getKey());
        formsQuery.keepSynced(true);
        this.formsQuery = formsQuery;
        formsQuery.addValueEventListener(formValueEventListener);
    }

    ArrayList<FormResponseData> responseDataList = new ArrayList<>();

    /**
     * Ordered by createdAt, so the initial onChildAdded calls arrive oldest first; keepSynced
     * keeps this location cached locally.
     */
    private void getResponses() {
        String organization = DataUtils.getOrganization(getContext());
        Query formsQuery = Helper.clientOrgRef(getContext()).child(organization).child("forms").child("Lookups")
                .child(Helper.getUser(getContext()).getUid()).child("submittedForms").orderByChild("createdAt");
        formsQuery.keepSynced(true);
        this.formsQuery = formsQuery;
        formsQuery.addChildEventListener(formChildEventListener);
    }

    /**
     * Handles a newly added submittedForms child: createdAt and name are read from the raw map,
     * defaulting to 0 and an empty string, and the record is added only when responseArrayList has
     * no equal entry. A UserForm with the same key is built and linked, and shown only if its name
     * is non-empty. Any exception, such as a null value, drops the child silently.
     */
    private void setForm(DataSnapshot ds) {
        try {
            ResponsesForm form = new ResponsesForm();
            HashMap<String, Object> fmMap = (HashMap<String, Object>) ds.getValue();
            form.setKey(ds.getKey());
            form.setCreatedAt((Long) (fmMap.get("createdAt") == null ? 0L : fmMap.get("createdAt")));
            form.setName((String) (fmMap.get("name") == null ? "" : fmMap.get("name")));
            if (!responseArrayList.contains(form)) {
                responseArrayList.add(form);

                UserForm forms = new UserForm();
                forms.setKey(ds.getKey());
                forms.setName(form.getName());
                forms.setIsRead(true);
                forms.setCreatedAt(form.getCreatedAt());
                // Links the ResponsesForm added just above, whose createdAt the newest-first sort
                // in setFormsInList reads.
                setResponseInUserFormObj(forms);

                if (forms.getName() != null && !forms.getName().isEmpty() && !userForms.contains(forms)) {
                    userForms.add(forms);
                    setFormsInList(userForms);
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Replaces an existing record in place at the index found by equals, rebuilding its UserForm
     * the same way setForm does; a child missing from either list is ignored.
     */
    private void setChangedForm(DataSnapshot ds) {
        try {
            ResponsesForm form = new ResponsesForm();
            HashMap<String, Object> fmMap = (HashMap<String, Object>) ds.getValue();
            form.setKey(ds.getKey());
            if (fmMap != null) {
                form.setCreatedAt((Long) (fmMap.get("createdAt") == null ? 0L : fmMap.get("createdAt")));
                form.setName((String) (fmMap.get("name") == null ? "" : fmMap.get("name")));
                if (responseArrayList.contains(form)) {
                    int index = responseArrayList.indexOf(form);
                    if (index != -1) {
                        responseArrayList.set(index, form);
                        UserForm forms = new UserForm();
                        forms.setKey(ds.getKey());
                        forms.setName(form.getName());
                        forms.setCreatedAt(form.getCreatedAt());
                        forms.setIsRead(true);
                        setResponseInUserFormObj(forms);

                        if (forms.getName() != null && !forms.getName().isEmpty() && userForms.contains(forms)) {
                            int index1 = userForms.indexOf(forms);
                            if (index1 != -1) {
                                userForms.set(index1, forms);
                                // Rebuilds the expandable list; the extra notify covers the flat
                                // adapter, which may be null here.
                                setFormsInList(userForms);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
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
     * Removes the record from responseArrayList, then removes the UserForm decoded from the same
     * snapshot, matched by UserForm equality after its key is set. A snapshot with no value
     * returns before any change.
     */
    private void removeForm(DataSnapshot ds) {
        try {
            ResponsesForm form = new ResponsesForm();
            HashMap<String, Object> fmMap = (HashMap<String, Object>) ds.getValue();
            form.setKey(ds.getKey());
            if (fmMap != null) {
                form.setCreatedAt((Long) (fmMap.get("createdAt") == null ? 0L : fmMap.get("createdAt")));
                form.setName((String) (fmMap.get("name") == null ? "" : fmMap.get("name")));
            } else {
                return;
            }
            if (responseArrayList.contains(form)) {
                int index = responseArrayList.indexOf(form);
                if (index != -1) {
                    responseArrayList.remove(index);
                    UserForm forms = ds.getValue(UserForm.class);
                    if (forms != null) {
                        forms.setKey(ds.getKey());
                        if (userForms.contains(forms)) {
                            userForms.remove(forms);
                            setFormsInList(userForms);
                            if (adapter != null) {
                                // The index comes from responseArrayList, taken before the
                                // removal.
                                adapter.notifyItemRemoved(index);
                            }
                        }
                    }

                } else {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Linear search by formId; false for a null or empty list or a null id.
     */
    private boolean formPresent(ArrayList<FormResponseData> formResponseDataList, String formId) {
        boolean isPresent = false;
        if (formResponseDataList != null && formResponseDataList.size() > 0 && formId != null) {
            for (FormResponseData formResponseData : formResponseDataList) {
                if (formResponseData.getFormId().equals(formId)) {
                    return true;
                }
            }
        }
        return isPresent;
    }

    /**
     * Same search as formPresent, returning the first matching index, or -1.
     */
    private int getFormIndex(ArrayList<FormResponseData> formResponseDataList, String formId) {
        if (formResponseDataList != null && formResponseDataList.size() > 0 && formId != null) {
            for (int i = 0; i < formResponseDataList.size(); i++) {
                if (formResponseDataList.get(i).getFormId().equals(formId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Scans the whole list, so among several entries whose keys match ignoring case the last one
     * wins; no match leaves the responses form unset.
     */
    private void setResponseInUserFormObj(UserForm userForm) {
        for (ResponsesForm responsesForm : responseArrayList) {
            if (responsesForm.getKey().equalsIgnoreCase(userForm.getKey())) {
                userForm.setResponsesForm(responsesForm);
            }
        }
    }

    /**
     * Rebuilds the expandable list from userForms: sorts newest first, wraps each form in a
     * FormResponseData and refills responseDataList. A null or empty list shows the no-forms
     * message instead.
     */
    private void setFormsInList(List<UserForm> userForms) {
        if (userForms != null && !userForms.isEmpty()) {
            setForms();
            Log.d("responsedataSize", "start" + responseDataList.size());

            if (expandableListAdapter != null) {
                // Swapped arguments give descending order, so createdAt 200 sorts before 100. The
                // sort reorders the caller's list, which is the userForms field in every call that
                // reaches it.
                Collections.sort(userForms, new Comparator<UserForm>() {
                    public int compare(UserForm userFormOne, UserForm userFormTwo) {
                        return new Date(userFormTwo.getResponsesForm().getCreatedAt()).compareTo(new Date(userFormOne.getResponsesForm().getCreatedAt()));
                    }
                });


                ArrayList<FormResponseData> dataList = new ArrayList<FormResponseData>();

                for (UserForm userForm : userForms) {
                    FormResponseData formResponseData = new FormResponseData();
                    formResponseData.setFormName(userForm.getName());
                    formResponseData.setFormId(userForm.getKey());
                    formResponseData.setUserForm(userForm);
                    dataList.add(formResponseData);
                }
                // Cleared and refilled rather than replaced, so the field keeps the same list
                // object passed to the adapter.
                if (responseDataList != null) {
                    responseDataList.clear();
                    responseDataList.addAll(dataList);
                }
                Log.d("responsedataSize", "mR" + responseDataList.size());
                if (expandableListAdapter != null) {
                    // The fresh entries carry no response sublists, so groups show without them
                    // until the listeners registered below report back.
                    expandableListAdapter.setResponseDataList(getContext(), responseDataList, false);
                    expandableListAdapter.notifyDataSetChanged();

                    if (debounceTimer == null) {
                        debounceTimer = new Timer();
                    }
                    // Debounce: each rebuild cancels the pending task and schedules a new one 3000
                    // ms later, so a burst of child events within three seconds registers sublist
                    // listeners once, after the last event.
                    debounceTimer.cancel();
                    debounceTimer = new Timer();

                    debounceTimer.schedule(new TimerTask() {
                                               @Override
                                               public void run() {
                                                   // Runs on the Timer's own thread; cancelling
                                                   // afterwards ends that thread once this task
                                                   // returns.
                                                   debounceAndSetListenerForSublist(responseDataList);
                                                   if (debounceTimer != null)
                                                       debounceTimer.cancel();
                                               }
                                           },
                            3 * 1000);
                }
            }

        } else {
            setNoForms(R.string.no_forms);
        }
    }

    /**
     * Registers response listeners for at most the first four groups, positions 0 to 3; with six
     * entries the loop breaks when i reaches 4.
     */
    private void debounceAndSetListenerForSublist(ArrayList<FormResponseData> formResponseDataList) {
        if (formResponseDataList != null) {
            try {
                int i = 0;
                for (FormResponseData userFr : formResponseDataList) {
                    if (i > 3)  //Not more than 4 items
                        break;
                    setListenerForSublist(userFr.getFormId(), i);
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setListenerForSublist(String formId, int position) {
        // The position is fixed at registration, so the callback updates whatever entry sits at
        // that index of responseDataList when it fires.
        SentReceivedFormResponseHelper.setResponseListener(getContext(), formId, false, responseDataSubList -> {
            updateGroupUserForms(position, responseDataSubList);
        });
    }

    /**
     * Stores the received responses on the entry, maps the list index to the adapter's filtered
     * group position and expands that group so the results show. Errors such as a stale position
     * are printed and ignored; the parameter hides the userForms field here.
     */
    private void updateGroupUserForms(int position, ArrayList userForms) {
        if (responseDataList != null) {
            try {
                responseDataList.get(position).setUserFormList(userForms);
                //Keep group view open and update adapter list items...
                int groupPos = expandableListAdapter.getGroupFilteredPosition(position);
                mExpandableResponseList.expandGroup(groupPos);
                if (expandableListAdapter != null) {
                    expandableListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The timestamp must be a decimal number string, since Long.parseLong throws
     * NumberFormatException otherwise. The timestamp also goes out as form_response_id, and the
     * response key under two names.
     */
    private void startFormDetailView(DraftForm localForm) {
        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("is_my_responses", true);
        bundle.putBoolean("isReceivedForm", false);
        bundle.putString("form_id", localForm.getFormId());
        bundle.putString("form_timestamp", localForm.getTimeStamp());
        bundle.putLong("formSubmittedAt", Long.parseLong(localForm.getTimeStamp()));
        bundle.putString("editedFormResponseKey", localForm.getResponseKey());
        bundle.putString("form_name", localForm.getFormName());
        bundle.putString("formStatus", localForm.getStatus());
        bundle.putString("form_response_id", localForm.getTimeStamp());
        bundle.putString("formResponseId", localForm.getResponseKey());
        bundle.putString("userId", localForm.getUserId());
        bundle.putString("senderId", localForm.getSenderId());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }


    /**
     * Feeds the submittedForms query from getResponses; moves and cancellations are ignored.
     */
    private ChildEventListener formChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            setForm(snapshot);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            setChangedForm(snapshot);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            removeForm(snapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };


    /**
     * Reuses an existing adapter and registers this view as its listener.
     */
    private void setExpandableListView() {
        if (expandableListAdapter == null)
            expandableListAdapter = new ResponseViewExpandableListAdapter();
        expandableListAdapter.setListener(this);
        mExpandableResponseList.setAdapter(expandableListAdapter);
        mExpandableResponseList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                //Get actual position...
                int actualPosition = expandableListAdapter.getGroupPosition(groupPosition);
                // Loads responses only for a group with no sublist yet. The expandGroup call in
                // updateGroupUserForms also reaches this listener, and its sublist, already
                // filled, keeps a second registration from happening.
                if (responseDataList != null && actualPosition != -1 && responseDataList.size() > actualPosition && responseDataList.get(actualPosition) != null && (responseDataList.get(actualPosition).getUserFormList() == null ||
                        responseDataList.get(actualPosition).getUserFormList().isEmpty())) {
                    showToast("Loading...");
                    setListenerForSublist(responseDataList.get(actualPosition).getFormId(), actualPosition);
                }
            }
        });
    }


    /**
     * Reacts only to removals under the user's user_forms node, once setFormRemoveListener has
     * registered it.
     */
    private ChildEventListener formRemoveChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            removeMyResponsesForm(snapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Handles form definitions from getForms. Each update cancels the startup timeout and hides
     * the spinner; an absent value with nothing listed shows the no-forms message, while a named
     * form not yet listed is linked to its response and added.
     */
    private ValueEventListener formValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            removeInitialTimeout();
            hideProgress();
            if (dataSnapshot.getValue() == null && userForms.size() == 0) {
                setFormsInList(new ArrayList<>());
            }
            if (dataSnapshot.getValue() != null) {
                UserForm userForm = dataSnapshot.getValue(UserForm.class);
                if (userForm != null) {
                    userForm.setKey(dataSnapshot.getKey());
                    setResponseInUserFormObj(userForm);
                    if (userForm.getName() != null && !userForm.getName().isEmpty() && !userForms.contains(userForm)) {
                        userForms.add(userForm);
                        setFormsInList(userForms);
                    }
                }


            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            removeInitialTimeout();
            hideProgress();
        }
    };

    private void removeFormsListener() {
        // formsQuery holds the submittedForms query from getResponses; cleared so that
        // onAttachedToWindow listens again.
        if (this.formsQuery != null && formChildEventListener != null) {
            formsQuery.removeEventListener(formChildEventListener);
            formsQuery = null;
        }
    }

    /**
     * Finds the first listed form whose linked responses key equals the removed key, ignoring
     * case, removes it and shows the empty message once none remain. Exceptions are printed.
     */
    private void removeMyResponsesForm(DataSnapshot dataSnapshot) {
        try {
            UserForm userForm = dataSnapshot.getValue(UserForm.class);
            userForm.setKey(dataSnapshot.getKey());
            if (userForm != null) {
                int i = -1;
                for (int j = 0; j < userForms.size(); j++) {
                    UserForm u = userForms.get(j);
                    if (u.getResponsesForm().getKey().equalsIgnoreCase(userForm.getKey())) {
                        i = j;
                        break;
                    }
                }
                if (i != -1) {
                    userForms.remove(i);
                    adapter.notifyDataSetChanged();
                    if (userForms.size() == 0) {
                        setNoForms(getContext().getString(R.string.no_forms));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Listens to the user's whole user_forms node; removing first keeps a repeated call from
     * adding formRemoveChildListener twice.
     */
    private void setFormRemoveListener() {
        String organization = DataUtils.getOrganization(getContext());
        Query formsQuery = Helper.clientOrgRef(getContext()).child(organization).child("forms").child("user_forms").child(Helper.getUser(getContext()).getUid());
        formsQuery.keepSynced(true);
        if (formRemoveChildListener != null)
            formsQuery.removeEventListener(formRemoveChildListener);
        formsQuery.addChildEventListener(formRemoveChildListener);
    }

    /**
     * Public entry for filtering the expandable list by lowercased text; s must not be null.
     */
    public void afterTextChanged(String s) {
        if (expandableListAdapter != null) {
            expandableListAdapter.getFilter().filter(s.toLowerCase());
        }
    }
}
