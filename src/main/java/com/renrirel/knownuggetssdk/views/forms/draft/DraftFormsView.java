/*
 * Shows the signed-in user's saved form drafts as a list and lets the user open or delete each
 * one. Two sources feed the shared userForms list through Firebase child listeners: the user's own
 * shared forms, and the shared forms of each location id gathered from config locations and
 * location roles. A separate value listener on the user's drafts node turns each snapshot into
 * DraftForm entries. loadDraftForms then pairs those entries with the gathered forms and hands the
 * sorted draftForms list to the adapter. Queries and listeners are kept in fields so a refresh or
 * detach can remove them before new ones are added.
 */
package com.renrirel.knownuggetssdk.views.forms.draft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;

import app.forms.DraftFormAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * setupAdapter registers this view as the adapter's DraftFormListener, so onEditFormClicked and
 * onEditFormLongClicked receive the row actions.
 */
public class DraftFormsView extends LinearLayout implements DraftFormAdapter.DraftFormListener {

    private RecyclerView recyclerView;
    private TextView emptyListView;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private CardView searchCard;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler = new Handler();
    DraftFormAdapter adapter;
    /**
     * Holds UserForm objects from the user's forms query and from every location forms query, each
     * tagged by addUserForm with fromLocation and locationId. Entries are only ever added here,
     * never cleared, so a refresh relies on the contains check in addUserForm.
     */
    private ArrayList userForms = new ArrayList<>();
    /**
     * Holds the DraftForm entries handed to the adapter. loadDraftForms replaces its contents,
     * addLocationDrafts and DraftsSortContinuation append to it, and the remove methods delete one
     * entry by response key. Package access lets DraftsSortContinuation reach it.
     */
    ArrayList draftForms = new ArrayList<>();
    HashMap formMap = new HashMap<>();
    private Query formsQuery;
    boolean hasLoaded = false;
    /**
     * Holds the location ids whose shared forms get a listener: the ids from the location roles
     * combo plus locationKey, without duplicates.
     */
    private ArrayList locationIds = new ArrayList<>();
    private Query locationFormsQuery;
    /**
     * Set to the id of the active config location whose name equals the user's location, with
     * formFilter appended after a dash. It stays null when no entry matches.
     */
    String locationKey;
    String formFilter = "all";
    private Query draftRemoveQuery;
    /**
     * Pairs each location forms query with the listener added to it, so
     * removeLocationFormListeners can detach them all, since locationFormsQuery is overwritten for
     * each id.
     */
    private final List<Pair<Query, ChildEventListener>> locationFormListeners = new ArrayList<>();
    /**
     * The drafts query and its listener are kept together so that setDraftFormListener and
     * removeListeners can detach the previous listener before a new one is added or the view goes
     * away.
     */
    private Query draftsQuery;
    private ValueEventListener draftsListener;


    public DraftFormsView(Context context) {
        super(context);
        initView(context);
    }

    public DraftFormsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DraftFormsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and binds the child views first, because every later step
     * uses those fields. The form listeners start here but the drafts listener does not, so the
     * list stays in its empty state until onDraftFormViewResumed or a swipe refresh calls
     * setDraftFormListener.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_draft_forms, this, true);
        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        setupSearch();
        setupAdapter();
        // The search card is hidden here, and showDraftList leaves its visibility unchanged.
        showEmptyState();
        getForms();
        getLocationBasedForms();
        setupRefresh();
    }

    void showDraftList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyListView.setVisibility(View.GONE);
    }

    void showEmptyState() {
        searchCard.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyListView.setText(R.string.no_content_in_list);
        emptyListView.setVisibility(View.VISIBLE);
    }

    private void setupAdapter() {
        adapter = new DraftFormAdapter();
        adapter.setFormListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The watcher's three callbacks are empty, so typing has no effect here; filtering runs only
     * through the public afterTextChanged(String).
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * A refresh clears locationIds so that the id list is rebuilt from the current roles. It also
     * replaces the form listeners and the drafts listener.
     */
    private void setupRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (locationIds != null) {
                        locationIds.clear();
                    }
                    // Location listeners are detached before getLocationBasedForms adds new ones.
                    // Otherwise each refresh would stack another listener per location and deliver
                    // every form again.
                    removeLocationFormListeners();
                    // The spinner is turned off at once rather than when data arrives, because all
                    // the loading below is asynchronous.
                    swipeRefreshLayout.setRefreshing(false);
                    getForms();
                    getLocationBasedForms();
                    setDraftFormListener(getContext());
                }
            });
        }

    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvList);
        emptyListView = (TextView) view.findViewById(R.id.tvEmptyList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        searchEditText = (EditText) view.findViewById(R.id.etSearch);
        searchCard = (CardView) view.findViewById(R.id.cvSearch);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.draftSRL);
    }

    private void getForms() {
        String organization = DataUtils.getOrganization(getContext());
        // Without a signed-in user and uid no query is attached, and any listener from an earlier
        // call stays in place.
        if (Helper.getUser(getContext()) != null && Helper.getUserUid(getContext()) != null) {
            // Detaches the listener from the previous query before the field is reassigned; once
            // reassigned, the old query can no longer be reached to remove it.
            if (formsQuery != null) {
                formsQuery.removeEventListener(childAddedListener);
            }
            formsQuery = Helper.clientOrgRef(getContext()).child(organization).child("forms").child("user_forms").child(Helper.getUserUid(getContext()));
            // Only children whose isShared value equals true are delivered.
            formsQuery = formsQuery.orderByChild("isShared").equalTo(true);
            // keepSynced makes the Firebase client keep this location's data cached and updated
            // locally, even while no listener is attached.
            formsQuery.keepSynced(true);
            formsQuery.addChildEventListener(childAddedListener);
        }
    }

    /**
     * Only onChildAdded acts. Changes, moves and removals of forms leave userForms as it is, so a
     * form edited or deleted remotely keeps its earlier entry there.
     */
    private ChildEventListener childAddedListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
            addUserForm(snapshot, null, false);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Builds locationIds in two chained asynchronous steps, then adds one location forms listener
     * per id. Step one scans the config locations to set locationKey. Step two adds the ids from
     * the location roles combo, then locationKey, and attaches the listeners. Nothing runs when
     * getConfigLocations returns null.
     */
    private void getLocationBasedForms() {

        if (ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
            ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(task -> {
                if (task.getResult() != null && task.getResult() != null){

                    // The result is treated as a map from location id to a detail map with name
                    // and isActive; entries of any other shape are skipped by the instanceof
                    // checks below.
                    HashMap locationMap = (HashMap) task.getResult();

                    for (Object locationKeyDB : locationMap.keySet())
                    {
                        if (locationMap.containsKey(locationKeyDB) && locationMap.get(locationKeyDB) instanceof HashMap) {
                            HashMap locationDetails = (HashMap) locationMap.get(locationKeyDB);
                            if (locationDetails.containsKey("name") && locationDetails.get("name") instanceof String && !((String) locationDetails.get("name")).isEmpty()) {
                                ConfigLocation configLocation = new ConfigLocation();
                                configLocation.setName((String) locationDetails.get("name"));
                                configLocation.setId((String) locationKeyDB);

                                if (locationDetails.containsKey("isActive") && locationDetails.get("isActive") instanceof Boolean) {
                                    boolean isActive = (boolean) locationDetails.get("isActive");
                                    // Helper.user must be non-null here. Example: if the user's
                                    // location equals this entry's name, the key is L1 and
                                    // isActive is true, locationKey becomes L1-all while
                                    // formFilter keeps its default. If several active entries
                                    // share that name, the one the HashMap visits last wins.
                                    if (Helper.user.getLocation().equals(configLocation.getName()) && isActive) {
                                        locationKey = (String) locationKeyDB+"-"+formFilter;
                                    }
                                }

                            }
                        }
                    }

                }

                // Runs inside the config continuation, after locationKey has had its chance to be
                // set, and also when the config result was null, so role ids are still gathered.
                LocationRoleHelper.Companion.getLocationRolesCombo(getContext()).continueWith(new Continuation<ArrayList<String>, Object>() {
                    @Override
                    public Object then(@NonNull Task<ArrayList<String>> task) {

                        if (task.getResult() != null) {
                            for (String locationId : task.getResult()) {
                                // Skips ids already present, so each id gets one listener per
                                // pass.
                                if (locationIds != null && !locationIds.contains(locationId)) {
                                    locationIds.add(locationId);
                                }
                            }
                        }

                        // locationKey is added last, after the role ids, and only if it was set
                        // and is not already among them.
                        if (locationIds != null && locationKey != null && !locationIds.contains(locationKey)) {
                            locationIds.add(locationKey);
                        }

                        // Calls fetchFormLocationId once per id. Each listener is attached only
                        // after its own fetch task completes, so listeners for different ids may
                        // be registered in any order.
                        for (String locationId : (ArrayList<String>) locationIds) {

                            FormViewHelper.fetchFormLocationId(getContext()).continueWith(new Continuation<Void, Object>() {
                                @Override
                                public Object then(@NonNull Task<Void> task) {

                                    Log.d("locationId","DR "+locationId);

                                    String organization = DataUtils.getOrganization(getContext());
                                    // The organization and user are read at callback time, so if
                                    // either is missing at that moment, no listener is added for
                                    // this id.
                                    if (organization != null && !organization.isEmpty() && Helper.getUser(getContext()) != null) {
                                        // Shared forms for one location live under
                                        // locationForms/user_forms/<id>, with the same isShared
                                        // filter as the user's own forms.
                                        locationFormsQuery = Helper.clientOrgRef(getContext()).child(organization).child("forms").child("locationForms").child("user_forms").child(locationId);
                                        locationFormsQuery = locationFormsQuery.orderByChild("isShared").equalTo(true);
                                        locationFormsQuery.keepSynced(true);
                                        // addChildEventListener returns the listener it was given,
                                        // so the pair holds exactly what
                                        // removeLocationFormListeners must pass back to
                                        // removeEventListener.
                                        locationFormListeners.add(new Pair<Query, ChildEventListener>(locationFormsQuery, locationFormsQuery.addChildEventListener(new ChildEventListener() {
                                            @Override
                                            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                                                // Forms from this path are tagged with their
                                                // location id and fromLocation true; loadDraftForms
                                                // copies both into the draft, and onEditFormClicked
                                                // forwards them as extras.
                                                addUserForm(snapshot, locationId, true);
                                            }

                                            @Override
                                            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

                                            }

                                            @Override
                                            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                                            }

                                            @Override
                                            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        })));
                                    }

                                    return null;
                                }
                            });

                        }


                        return null;
                    }
                });


                return null;
            });
        }

    }

    /**
     * Maps a form snapshot to UserForm, fills in the fields the stored value lacks (key, source
     * flag and location id), and adds the form once. A snapshot that cannot be mapped throws
     * inside getValue; the exception is printed and that snapshot is skipped.
     */
    private void addUserForm(DataSnapshot snapshot, String locationId, boolean fromLocation) {
        try {
            UserForm form = snapshot.getValue(UserForm.class);
            if (form != null) {
                form.setKey(snapshot.getKey());
                form.setFromLocation(fromLocation);
                form.setLocationId(locationId);
                // contains relies on UserForm.equals. Firebase delivers every existing child as
                // added again when a listener is re-attached on refresh, and this check decides
                // whether those forms are listed twice.
                if (!userForms.contains(form)) {
                    userForms.add(form);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the value listener on the user's drafts node. Each callback rebuilds the captured
     * drafts list from the full snapshot and passes it to loadDraftForms. When the organization or
     * user id is missing, the method returns and the existing listener stays attached.
     */
    private void setDraftFormListener(Context context){
        String organization = DataUtils.getOrganization(context);
        String userUid = Helper.getUserUid(context);

        // Created once per call and captured by the listener, so each onDataChange clears and
        // refills the same list.
        ArrayList<DraftForm> drafts = new ArrayList<>();

        if (organization == null || organization.isEmpty() || userUid == null || userUid.isEmpty()){
            return;
        }

        if (draftsQuery != null && draftsListener != null) {
            draftsQuery.removeEventListener(draftsListener);
        }
        Query query = Helper.clientOrgRef(context).child(organization).child("forms").child("UserDrafts").child(userUid);
        query.keepSynced(true);
        draftsQuery = query;
        draftsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (drafts != null) {
                    drafts.clear();
                }

                if (snapshot.getValue() != null){
                    // The expected shape maps form id to a map of response key to timestamp.
                    // Example: form F1 holding R1 with 1700 and R2 with 1650 gives two drafts with
                    // form id F1, response keys R1 and R2, and timestamps "1700" and "1650".
                    HashMap draftsMap = (HashMap) snapshot.getValue();

                    for (Object formKey : draftsMap.keySet()){
                        HashMap formDocMap = (HashMap) draftsMap.get(formKey);
                        for (Object responseKey : formDocMap.keySet()){
                            DraftForm draftForm = new DraftForm();
                            // The timestamp is stored as text via toString and later parsed with
                            // Long.parseLong for sorting, so it has to be a whole number.
                            draftForm.setTimeStamp(formDocMap.get(responseKey).toString());
                            draftForm.setResponseKey((String) responseKey);
                            draftForm.setFormId((String) formKey);
                            drafts.add(draftForm);
                        }
                    }

                }

                // Also called for an empty snapshot, with the cleared list, so loadDraftForms
                // still runs and updates the view.
                loadDraftForms(drafts);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Keeps the drafts that DraftsFormHelper.Companion.getDraftForms selects against userForms and
     * copies each into a new DraftForm enriched from its form. It then sorts the copies and swaps
     * them into draftForms and the adapter. It sees only the forms that the asynchronous form
     * listeners have delivered by the time it runs.
     */
    private void loadDraftForms(ArrayList<DraftForm> drafts) {
        List<DraftForm> formDrafts = DraftsFormHelper.Companion.getDraftForms(drafts,userForms);
        ArrayList<DraftForm> sortedList = new ArrayList<>();

        for (DraftForm draftForm : formDrafts){
            // userForm is dereferenced without a null check, so every draft returned by
            // getDraftForms must have a matching form in userForms.
            UserForm userForm = DraftsFormHelper.Companion.getUserForm(userForms, draftForm.getFormId());

            DraftForm updatedDraftForm = new DraftForm();
            updatedDraftForm.setTimeStamp(draftForm.getTimeStamp());
            updatedDraftForm.setResponseKey(draftForm.getResponseKey());
            // The form id comes from the form's key, and the source flag and location id come from
            // the form, so a location form's draft carries what onEditFormClicked forwards.
            updatedDraftForm.setFormId(userForm.getKey());
            updatedDraftForm.setFromLocation(userForm.isFromLocation());
            updatedDraftForm.setLocationRoleId(userForm.getLocationId());
            updatedDraftForm.setFormName(userForm.getName());
            updatedDraftForm.setCreatedAt(userForm.getCreatedAt());
            sortedList.add(updatedDraftForm);
        }


        // Orders drafts newest timestamp first. Example: for t0 = 1700 and t1 = 1650 the
        // comparator returns -1, so 1700 comes first. A non-numeric timestamp makes parseLong
        // throw.
        Collections.sort(sortedList, new Comparator<DraftForm>() {
            @Override
            public int compare(DraftForm t0, DraftForm t1) {
                if (Long.parseLong(t0.getTimeStamp()) < Long.parseLong(t1.getTimeStamp())) {
                    return 1;
                } else if (Long.parseLong(t0.getTimeStamp()) > Long.parseLong(t1.getTimeStamp())) {
                    return -1;
                }
                return 0;
            }
        });

        if (draftForms != null) {
            draftForms.clear();
            draftForms.addAll(sortedList);
            // Collections.sort is stable, so this second pass groups drafts by their form's
            // createdAt, latest first, and drafts of the same form keep the timestamp order from
            // the first sort. Example: a form created at 20 with drafts 1700 and 1650 and a form
            // created at 10 with draft 1800 end up as 1700, 1650, 1800.
            Collections.sort(draftForms, new Comparator<DraftForm>() {
                @Override
                public int compare(DraftForm t0, DraftForm t1) {
                    if (t0.getCreatedAt() < t1.getCreatedAt()) {
                        return 1;
                    } else if (t0.getCreatedAt() > t1.getCreatedAt()) {
                        return -1;
                    }
                    return 0;
                }
            });
            // On an empty result the RecyclerView is hidden and the adapter is not updated.
            if (!draftForms.isEmpty()) {
                showDraftList();
                if (adapter != null) {
                    adapter.setForms(draftForms);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showEmptyState();
            }
        }


    }

    /**
     * Public entry point for search text from outside the view. The text is lowercased before it
     * reaches the adapter's filter, and s must not be null.
     */
    public void afterTextChanged(String s) {
        if (adapter!=null) {
            adapter.getFilter().filter(s.toLowerCase());
        }
    }

    /**
     * The form, location form, drafts and draftRemovedListener listeners are detached here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeListeners();
    }

    /**
     * Opens FormViewActivity in edit mode for the draft with request code 301. It passes the form
     * id, timestamp, name, location flag, location id and response key as extras. getContext()
     * must be an Activity, since it is cast to one to start the activity for a result.
     */
    @Override
    public void onEditFormClicked(DraftForm form) {
        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("hideActionBarIcon", true);
        bundle.putString("form_id", form.getFormId());
        bundle.putString("form_timestamp", form.getTimeStamp());
        bundle.putString("form_name", form.getFormName());
        bundle.putBoolean("isFromLocation", form.isFromLocation());
        bundle.putString("locationId", form.getLocationRoleId());
        bundle.putString("editedFormResponseKey", form.getResponseKey());
        bundle.putBoolean("isFromDraftView",true);
        intent.putExtras(bundle);
        ((Activity) getContext()).startActivityForResult(intent, 301);
    }

    @Override
    public void onViewAllClicked(UserForm form) {

    }

    /**
     * Long presses on drafts without a timestamp or form id are ignored.
     */
    @Override
    public void onEditFormLongClicked(DraftForm form) {
        if (form.getTimeStamp() != null && form.getFormId() != null) {
            showDraftOptions(form.getFormName(), form.getFormId(),form.getTimeStamp(), form.getResponseKey());
        }
    }

    /**
     * Shows a bottom sheet built from a shared layout. The share row and author line are hidden,
     * the form name is filled in, and only the delete row gets an action. getContext() must be an
     * Activity.
     */
    protected void showDraftOptions(String formName, String formId, String timeStamp, String responseKey) {

        Activity context = (Activity) getContext();

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        final View bottomSheetView = context.getLayoutInflater().inflate(R.layout.bottom_sheet_recycler_feed, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        bottomSheetDialog.show();

        LinearLayout viewNugget = bottomSheetView.findViewById(R.id.share_nugget_layout);
        viewNugget.setVisibility(GONE);

        LinearLayout deleteNugget = bottomSheetView.findViewById(R.id.delete_nugget_layout);
        TextView draftFormName = bottomSheetView.findViewById(R.id.nugget_name);
        TextView syncedAt = bottomSheetView.findViewById(R.id.nugget_author_name);
        syncedAt.setVisibility(GONE);

        draftFormName.setText(formName);

        deleteNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            bottomSheetDialog.dismiss();
                showDeleteDialog(formId,timeStamp,responseKey);
            }
        });

    }

    /**
     * Asks for confirmation, then deletes the draft remotely through
     * FormsUtils.deleteEditedFormsFb and removes it from the list at once. Any exception,
     * including one from a context that is not an Activity, is swallowed and no dialog appears.
     */
    private void showDeleteDialog(String formId,String timeStamp, String responseKey) {

        try {

            // Skips the dialog when the hosting Activity is finishing, since a dialog cannot be
            // attached to a window that is going away.
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.yes, R.string.no, "Delete draft form", "Deleting this draft will remove the filled data.\n Are you sure you want to delete this draft?", true, true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        FormsUtils.deleteEditedFormsFb(getContext(), formId, timeStamp, responseKey);
                        // The local removal does not wait for the remote delete; the drafts
                        // listener can still rebuild the list from the server afterwards.
                        removeDraftByKey(responseKey);
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            }


        } catch (Exception e) {

        }

    }


    /**
     * Called when draftRemovedListener sees a child removed. The removed child's key is matched
     * against each draft's response key, and the first match is dropped. Exceptions, such as one
     * from a draft with no response key, are printed and leave the list unchanged.
     */
    private void removeDraftSnapshot(DataSnapshot snapshot) {
        try {

            String key = snapshot.getKey();

            if (key != null){

                int position = -1;
                for (int i=0;i<draftForms.size();i++){
                    if (((DraftForm) draftForms.get(i)).getResponseKey().equals(key)){
                        position = i;
                        break;
                    }
                }

                if (position != -1){
                    draftForms.remove(position);
                    adapter.notifyDataSetChanged();
                    if (draftForms.size() == 0){
                        showEmptyState();
                    }

                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the first draft whose response key equals responseKey and refreshes the adapter. A
     * null key or no match changes nothing, and reaching zero drafts shows the empty state.
     */
    private void removeDraftByKey(String responseKey) {
        if (responseKey != null){

            try {

            int position = -1;
            for (int i=0;i<draftForms.size();i++){
                if (((DraftForm) draftForms.get(i)).getResponseKey().equals(responseKey)){
                    position = i;
                    break;
                }
            }

            if (position != -1){
                draftForms.remove(position);
                adapter.notifyDataSetChanged();
                if (draftForms.size() == 0){
                    showEmptyState();
                }

            }

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Replaces the drafts listener each time the host resumes, so the list reflects drafts
     * saved on the edit screen.
     */
    public void onDraftFormViewResumed(){
        setDraftFormListener(getContext());
    }

    /**
     * Appends the drafts of one location form, as delivered by UserFormDraftsListener, to
     * draftForms after copying each with that form's key, name and createdAt. Unlike
     * loadDraftForms, it does not clear draftForms, so entries from earlier calls stay. Null
     * arguments return at once.
     */
    void addLocationDrafts(UserForm userForm, ArrayList<DraftForm> draftForms) {

        if (userForm ==null || draftForms == null){
            return;
        }

        ArrayList<DraftForm> sortedList = new ArrayList<>();

        for (DraftForm draftForm : draftForms){

            DraftForm updatedDraftForm = new DraftForm();
            updatedDraftForm.setTimeStamp(draftForm.getTimeStamp());
            updatedDraftForm.setResponseKey(draftForm.getResponseKey());
            updatedDraftForm.setFormId(userForm.getKey());
            updatedDraftForm.setFormName(userForm.getName());
            updatedDraftForm.setCreatedAt(userForm.getCreatedAt());
            sortedList.add(updatedDraftForm);
        }


        // Uses the same newest-timestamp-first order as loadDraftForms; timestamps must parse as
        // long values.
        Collections.sort(sortedList, new Comparator<DraftForm>() {
            @Override
            public int compare(DraftForm t0, DraftForm t1) {
                if (Long.parseLong(t0.getTimeStamp()) < Long.parseLong(t1.getTimeStamp())) {
                    return 1;
                } else if (Long.parseLong(t0.getTimeStamp()) > Long.parseLong(t1.getTimeStamp())) {
                    return -1;
                }
                return 0;
            }
        });

        if (this.draftForms != null) {
            this.draftForms.addAll(sortedList);
            // The stable createdAt sort then merges these copies with the drafts already present,
            // latest form first.
            Collections.sort(this.draftForms, new Comparator<DraftForm>() {
                @Override
                public int compare(DraftForm t0, DraftForm t1) {
                    if (t0.getCreatedAt() < t1.getCreatedAt()) {
                        return 1;
                    } else if (t0.getCreatedAt() > t1.getCreatedAt()) {
                        return -1;
                    }
                    return 0;
                }
            });
            if (!this.draftForms.isEmpty()) {
                showDraftList();
                if (adapter != null) {
                    adapter.setForms(this.draftForms);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showEmptyState();
            }
        }

    }

    /**
     * Listens for children removed under the user's drafts node at responseKey, which
     * draftRemovedListener turns into removeDraftSnapshot calls. Only the latest query is kept in
     * draftRemoveQuery, so removeListeners detaches only that one.
     */
    private void setDraftFormRemoveListener(String responseKey) {

        String organization = DataUtils.getOrganization(getContext());
        Query query = Helper.clientOrgRef(getContext()).child(organization).child("forms").child("UserDrafts").child(Helper.getUserUid(getContext())).child(responseKey);
        query.keepSynced(true);
        draftRemoveQuery = query;
        draftRemoveQuery.addChildEventListener(draftRemovedListener);

    }

    /**
     * Each removal is guarded by null checks, so this may run before any query exists.
     */
    private void removeListeners() {
        if (draftRemoveQuery != null && draftRemovedListener != null){
            draftRemoveQuery.removeEventListener(draftRemovedListener);
        }
        if (formsQuery != null) {
            formsQuery.removeEventListener(childAddedListener);
        }
        removeLocationFormListeners();
        if (draftsQuery != null && draftsListener != null) {
            draftsQuery.removeEventListener(draftsListener);
        }
    }

    /**
     * The list is cleared after detaching so that a later call does not remove the same listeners
     * again and getLocationBasedForms starts from an empty list.
     */
    private void removeLocationFormListeners() {
        for (Pair<Query, ChildEventListener> entry : locationFormListeners) {
            entry.first.removeEventListener(entry.second);
        }
        locationFormListeners.clear();
    }

    /**
     * Reacts only to removals, forwarding each removed child to removeDraftSnapshot.
     */
    private ChildEventListener draftRemovedListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            removeDraftSnapshot(snapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };
}
