/*
 * Shows the forms the signed-in user has received, one expandable group per form, fed live from
 * Firebase Realtime Database lookups stored under the user's uid and under each of the user's
 * location-role ids. Every child snapshot passes through addResponse or updateResponse. These
 * merge it into responsesForms via mergeResponse, derive a UserForm with a pending count, and hand
 * userForms to showUserForms. showUserForms folds them into formGroups sorted newest first; after
 * a debounce delay, debounceResponses attaches response listeners for the first four groups, and
 * applyResponse writes their results in as DraftForm rows. Swipe-to-refresh and detaching from the
 * window remove the registered listeners, and pending counts are broadcast as a BubbleEvent on
 * EventBus.
 */
package com.renrirel.knownuggetssdk.views.forms.received;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormResponseData;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.forms.SentReceivedFormResponseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import app.forms.DraftFormAdapter;
import app.forms.UserFormAdapter;
import app.forms.ResponseFormAdapter;

/**
 * Row callbacks from the adapter (form clicks, view-all, edit) arrive here because setupAdapter
 * registers this view as the response adapter's listener.
 */
public class ReceivedFormView extends LinearLayout implements UserFormAdapter.UserFormListener, DraftFormAdapter.DraftFormListener {

    private ExpandableListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private EditText searchEdit;
    private CardView searchCard;
    private SwipeRefreshLayout swipeRefresh;
    private UserFormAdapter userAdapter;
    private ResponseFormAdapter responseAdapter;
    /**
     * Wait between the last list change and the run of debounceResponses: 6000 ms on first load,
     * set to 1000 ms by swipe refresh so a reload requests rows sooner.
     */
    private long refreshDelayMs = 6000L;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view; the debounce task uses it to run list work there instead of on the
     * Timer thread.
     */
    private Handler handler = new Handler();
    /**
     * One UserForm per received form key, the source from which showUserForms rebuilds formGroups;
     * membership checks rely on UserForm equality.
     */
    private ArrayList<UserForm> userForms = new ArrayList<>();
    /**
     * Merged response records, found by snapshot key in mergeResponse; each carries the
     * location-role ids it arrived under and a combined status map.
     */
    private ArrayList<ResponsesForm> responsesForms = new ArrayList<>();
    private int pageNumber = 1;
    /**
     * Elapsed-realtime stamp of the last accepted form click, used to drop taps arriving within
     * 1000 ms of it.
     */
    private long mLastClickTime = 0;
    /**
     * Replaced rather than reused on every restart, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer debounceTimer = new Timer();
    /**
     * When it holds more than 100 entries, location-role lookups are read once instead of being
     * listened to; swipe refresh clears it.
     */
    public ArrayList<Long> pendingForms = new ArrayList<>();
    /**
     * Set by onLocationConfigLoaded to the active matching location's id followed by "-" and
     * allSuffix; being static, the value is shared by every instance.
     */
    public static String selectedLocationId = "foo";
    public static  String allSuffix = "all";
    /**
     * The user's own receivedForms reference, kept so removeListeners can detach responsesListener
     * from it.
     */
    private Query query;
    /**
     * Maps each location-role child listener to the reference it was added to, since
     * removeEventListener has to be called on that same reference.
     */
    private HashMap<ChildEventListener, DatabaseReference> roleListeners = new HashMap<>();

    /**
     * All three constructors end in init, so inflation and data loading happen however the view is
     * created.
     */
    public ReceivedFormView(Context context) {
        super(context);
        init(context);
    }

    public ReceivedFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceivedFormView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Order matters: views have to be bound before setupAdapter and setNoForms touch them, and the
     * adapter has to exist before listeners start delivering snapshots into showUserForms.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(AppResources.layout.view_received_form, this, true);
        bindViews(view);

        // Set background color
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));

        // Set adapters and load data
        setupAdapter();
        // The empty-list message stays up until the first named form arrives and showUserForms
        // switches to the list.
        setNoForms(AppResources.string.no_forms);
        loadResponses();
        loadLocationRoles();
        setupRefresh();
    }

    private void bindViews(View view) {
        listView = view.findViewById(AppResources.id.expList);
        emptyText = view.findViewById(AppResources.id.tvEmptyList);
        progressBar = view.findViewById(AppResources.id.progressBar);
        searchEdit = view.findViewById(AppResources.id.etSearch);
        searchCard = view.findViewById(AppResources.id.cvSearch);
        swipeRefresh = view.findViewById(AppResources.id.sRLReceivedForm);
    }


    /**
     * The adapter is created once and reused. The expand listener starts response listeners for a
     * group lazily, the first time it is opened with no rows yet.
     */
    private void setupAdapter() {
        if(responseAdapter == null){
            responseAdapter = new ResponseFormAdapter();
        }

        responseAdapter.setListener(this);
        listView.setAdapter(responseAdapter);
        listView.setOnGroupExpandListener(groupPosition -> {
            // Group positions from the list refer to the filtered view, so they are mapped back to
            // an index into formGroups; -1 means no mapping and nothing is loaded.
            int originalGroupPosition = responseAdapter.getOriginalGroupPosition(groupPosition);
            if (originalGroupPosition != -1 && formGroups != null && formGroups.size() > originalGroupPosition && formGroups.get(originalGroupPosition) != null && (formGroups.get(originalGroupPosition).getUserFormList() == null || formGroups.get(originalGroupPosition).getUserFormList().isEmpty())) {
                showToast("Loading...");
                listenResponses(formGroups.get(originalGroupPosition), originalGroupPosition);
            }
        });
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Refresh wipes the cached lists, drops the old listeners and then re-registers, so snapshots
     * replayed by the new listeners rebuild the groups instead of piling onto stale ones.
     */
    private void setupRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(() -> {
                if (formGroups != null) {
                    formGroups.clear();
                }
                if (userForms != null) {
                    userForms.clear();
                }
                if (responsesForms != null) {
                    responsesForms.clear();
                }
                if (responseAdapter != null) {
                    responseAdapter.notifyDataSetChanged();
                }
                // A shorter debounce, so rows for the rebuilt groups are requested one second
                // after the last snapshot.
                refreshDelayMs = 1000;
                if (pendingForms != null) pendingForms.clear();
                // The listeners of the previous load go, so each event arrives once.
                removeListeners();
                loadResponses();
                loadLocationRoles();
                // The spinner is stopped straight away; data arrives afterwards through the
                // listeners.
                swipeRefresh.setRefreshing(false);
            });
        }
    }


    /**
     * Hides search and list and shows the message. showList brings back the list and hides the
     * message, but leaves the search card hidden.
     */
    private void setNoForms(int textRes) {
        searchCard.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyText.setText(textRes);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void setNoForms(String text) {
        searchCard.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Listener for the user's own receivedForms lookup. Adds and changes go through addResponse
     * and updateResponse with a null location role, which mergeResponse treats as the user's own
     * unprefixed status keys; removals go to removeResponse.
     */
    private ChildEventListener responsesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            addResponse(dataSnapshot, null);
            Log.d("ReceivedForm", "onChildAdded");
        }


        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            updateResponse(dataSnapshot, null);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            removeResponse(dataSnapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Reacts only to removals, which it forwards to removeUserForm.
     */
    private ChildEventListener removalListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            removeUserForm(snapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Reads a single UserForm snapshot after cancelling queued handler work. A null value while no
     * forms are held shows the empty state; a named form not already held is added and displayed.
     */
    private ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            cancelCallbacks();
            hideProgress();
            if(snapshot.getValue() == null && userForms.size() == 0) {
                showUserForms(new ArrayList<>(), false);
            }

            if (snapshot.getValue() != null) {
                UserForm userForm = snapshot.getValue(UserForm.class);

                if (userForm != null) {
                    userForm.setKey(snapshot.getKey());
                    setResponseInUserFormObj(userForm);

                    if(userForm.getName() != null && !userForm.getName().isEmpty()) {
                        if(!userForms.contains(userForm)) {
                            userForms.add(userForm);
                            showUserForms(userForms, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            cancelCallbacks();
            hideProgress();
        }
    };

    /**
     * getConfigLocations is called twice, once for the null check and once to chain
     * onLocationConfigLoaded, which runs when that task completes.
     */
    private void loadLocationRoles(){
        if(ConfigsSyncHelper.getConfigLocations(getContext()) != null){
            ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(task -> onLocationConfigLoaded(task));
        }
    }

    /**
     * Scans the location config map for an entry whose name equals the current user's location and
     * whose isActive flag is a Boolean true, and records its key in selectedLocationId. Whatever
     * the scan finds, it then fetches the user's location-role combinations and starts listening
     * to them one at a time.
     */
    private Object onLocationConfigLoaded(Task task) {
        if(task.getResult() != null) {
            if (task.getResult() != null){
                // The result is cast to a map of location id to details. Non-map details, missing
                // or empty names and a non-Boolean isActive are skipped; if several entries match,
                // the last one iterated wins.
                HashMap<String, Object> configLoc = (HashMap<String, Object>) task.getResult();
                Set<String> keyset = configLoc.keySet();
                for (String s : keyset) {
                    if (configLoc.containsKey(s)) {
                        if (configLoc.get(s) instanceof HashMap) {
                            HashMap<String, Object> configLocDetails = (HashMap<String, Object>) configLoc.get(s);
                            if (configLocDetails.containsKey("name") && configLocDetails.get("name") instanceof String && !((String) configLocDetails.get("name")).isEmpty()) {
                                ConfigLocation configLocation = new ConfigLocation();
                                configLocation.setName((String) configLocDetails.get("name"));
                                configLocation.setId(s);
                                if (configLocDetails.containsKey("isActive") && configLocDetails.get("isActive") instanceof Boolean) {
                                    boolean isActiveLocation = (boolean) configLocDetails.get("isActive");
                                    if (Helper.user.getLocation().equals(configLocation.getName())) {
                                        if (isActiveLocation) {
                                            selectedLocationId = s + "-" + allSuffix;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        LocationRoleHelper.Companion.getLocationRolesCombo(getContext()).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<String>> task) throws Exception {
                // An empty combination list starts nothing. The result is copied into a new list
                // before the walk begins.
                ArrayList<String> locationRolesCombo = task.getResult();
                ArrayList<String> keys = new ArrayList<String>(locationRolesCombo);

                if (keys.size() > 0) {
                    loadLocationRolesSequentially(keys, 0);
                }

                return null;
            }
        });
        return null;
    }

    /**
     * Walks keys in order, one role at a time, by recursing through listenLocationRoleForms'
     * completion callback; an index past the end stops the chain. Example: keys [A, B] run A, then
     * B from A's completion, then index 2 logs that all are done.
     */
    public void loadLocationRolesSequentially(ArrayList<String> keys, int index) {
        if (index >= keys.size()) {
            Log.d("SequentialLoad", "✅ All location roles completed.");
            return;
        }

        String roleId = keys.get(index);
        Log.d("SequentialLoad", "\u25b6\ufe0f Processing: " + roleId);

        // In the child-listener branch the callback fires right after registration, so the next
        // role starts without waiting for data. In the single-read branch it fires after the read
        // or its cancellation.
        listenLocationRoleForms(roleId, () -> {
            // ✅ This runs only after the async call completes
            onLocationRoleLoaded(roleId, keys, index);
        });
    }

    private void onLocationRoleLoaded(String roleId, ArrayList<String> keys, int index) {
        // This is where you handle the completion of each item
        Log.d("SequentialLoad", "✅ FormToFill loaded for: " + roleId);

        // Move to next item in the list
        loadLocationRolesSequentially(keys, index + 1);
    }


    /**
     * Completion signal passed into listenLocationRoleForms.
     */
    interface FirebaseCallback {
        void onComplete();
    }

    /**
     * Builds the role's receivedForms lookup path under the organisation and either reads it once
     * or listens to it. Every snapshot carries the role id into addResponse or updateResponse, so
     * mergeResponse can tag the form and prefix its status keys.
     */
    private void listenLocationRoleForms(String locationRoleId, FirebaseCallback completion) {
        String orgKey = DataUtils.getOrganization(getContext());

        DatabaseReference roleRef = Helper.clientOrgRef(getContext())
                .child(orgKey).child("forms")
                .child("locationForms")
                .child("Lookups").child(locationRoleId).child("receivedForms");

        Log.d("setListenerLR", "" + locationRoleId);

        // keepSynced keeps this location cached and refreshed by the Firebase client even while no
        // listener is attached.
        roleRef.keepSynced(true);

        // Large pending lists are read once instead of being listened to
        if (pendingForms != null && pendingForms.size() > 100) {
            roleRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (roleRef != null) {
                        roleRef.removeEventListener(this);
                    }

                    // Each child becomes an addResponse. Because no listener stays attached in
                    // this branch, later changes under this role reach the view only on the next
                    // load.
                    for (DataSnapshot data : snapshot.getChildren()) {
                        addResponse(data, locationRoleId);
                    }

                    if (completion != null) completion.onComplete();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (completion != null) completion.onComplete();
                }
            });
        } else {
            // The listener is stored with its reference so removeListeners can detach it; removals
            // under this role are ignored here.
            roleListeners.put(roleRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    addResponse(snapshot, locationRoleId);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    updateResponse(snapshot, locationRoleId);
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            }), roleRef);
            if (completion != null) completion.onComplete();
        }
    }

    /**
     * Counts distinct ids among status keys. A key containing "-~-" contributes the text starting
     * two characters past the last occurrence of that separator; any other key counts whole.
     * Example: {"x-~-7", "y-~-7", "7"} gives "-7", "-7" and "7", so the result is 2.
     */
    public static int calculateUniqueIds(Map<String, Boolean> hashMap) {
        Set<String> uniqueIds = new HashSet<>();

        for (String key : hashMap.keySet()) {
            if (key.contains("-~-")) {
                int indexOfDash = key.lastIndexOf("-~-");
                String giId = key.substring(indexOfDash + 2);
                uniqueIds.add(giId);
            } else {
                uniqueIds.add(key);
            }
        }

        return uniqueIds.size();
    }

    /**
     * Does nothing without a signed-in user and uid. Otherwise it listens to that user's
     * receivedForms lookup under the organisation, whose existing children reach responsesListener
     * as additions first.
     */
    private void loadResponses() {
        String orgKey = DataUtils.getOrganization(getContext());
        if(Helper.getUser(getContext()) == null || Helper.getUserUid(getContext()) == null){
            return;
        }
        DatabaseReference ref = Helper.clientOrgRef(getContext())
                .child(orgKey).child("forms")
                        .child("Lookups")
                        .child(Helper.getUserUid(getContext())).child("receivedForms");

        query = ref;


        query.keepSynced(true);

        query.addChildEventListener(responsesListener);
    }


    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns one lookup child into a merged ResponsesForm and a UserForm, then shows the list and
     * updates the pending bubble. A cast failure, such as a receivedAt that is not a Long, is
     * caught and printed, and the remaining steps are skipped.
     */
    private void addResponse(DataSnapshot snapshot, String locationRoleId) {
        try {
            ResponsesForm createdForm = new ResponsesForm();
            HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();

            createdForm.setKey(snapshot.getKey());
            if (map != null) {
                // A missing receivedAt or name falls back to 0 or the empty string; a form whose
                // name is empty is not listed further down.
                createdForm.setCreatedAt((Long) map.get("receivedAt") == null ? 0L : (Long) map.get("receivedAt"));
                createdForm.setName((String) map.get("name") == null ? "" : (String) map.get("name"));
                createdForm.setResponsesFormMap(map);
                // Statuses are copied only when the status child is a map.
                if(map.containsKey("status") && map.get("status") instanceof HashMap) {
                    try {
                        createdForm.setStatusMap((HashMap<String, Boolean>) map.get("status"));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // forceOverride is false, so statuses already held are kept and only keys absent
                // from the merged map are added.
                ResponsesForm updatedForm = mergeResponse(createdForm, locationRoleId, false);
                // The merged object is appended to responsesForms as mergeResponse returned it.
                responsesForms.add(updatedForm);

                UserForm userForm = new UserForm();
                userForm.setKey(snapshot.getKey());
                userForm.setName(createdForm.getName());
                // The later of the merged and fresh timestamps wins. Example: merged 200 and fresh
                // 150 give 200; merged 100 and fresh 150 write 150 back into the merged form too.
                if (updatedForm.getCreatedAt() > createdForm.getCreatedAt()){
                    userForm.setCreatedAt(updatedForm.getCreatedAt());
                } else {
                    updatedForm.setCreatedAt(createdForm.getCreatedAt());
                    userForm.setCreatedAt(createdForm.getCreatedAt());
                }
                userForm.setIsRead(true);
                userForm.setLocationRoleList(updatedForm.getLocationRoleId());
                setResponseInUserFormObj(userForm);
                // A pending count is set only when the merged status map has entries; otherwise it
                // is left unset here.
                if (updatedForm.getStatusMap().size()  > 0){
                    userForm.setPendingFormCount(calculateUniqueIds(updatedForm.getStatusMap()));
                }

                if(userForm.getName() != null && !userForm.getName().isEmpty()) {
                    // A form already held (by UserForm equality) replaces the existing entry in
                    // place, so its position in the list is kept.
                    if(!userForms.contains(userForm)) {
                        userForms.add(userForm);
                        showUserForms(userForms, false);
                    } else {
                        //update the form
                        int index = userForms.indexOf(userForm);
                        if (index != -1){
                            UserForm uF = userForms.get(index);
                            userForms.set(index, userForm);
                            showUserForms(userForms, false);
                        }
                    }
                }

                // The bubble event is posted on every add. It is true when any held form has a
                // pending count above zero.
                if(hasPendingForms(userForms)){
                    EventBus.getDefault().post(new com.renrirel.knownuggetssdk.modelClasses.BubbleEvent("FORM",true,"received"));
                }else{
                    EventBus.getDefault().post(new com.renrirel.knownuggetssdk.modelClasses.BubbleEvent("FORM",false,"received"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the entry whose attached ResponsesForm key matches the snapshot key, ignoring case,
     * removes it, and shows the empty message once none remain. Any exception, such as a null
     * attached form, is caught and printed.
     */
    private void removeUserForm(DataSnapshot snapshot) {
        try {
            UserForm userForm = snapshot.getValue(UserForm.class);
            userForm.setKey(snapshot.getKey());
            int index = -1;

            for (int i = 0; i < userForms.size(); i++) {
                if (userForms.get(i).getResponsesForm().getKey().equalsIgnoreCase(userForm.getKey())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                userForms.remove(index);
                userAdapter.notifyDataSetChanged();
                if(userForms.size() == 0){
                    setNoForms(getContext().getString(AppResources.string.no_forms));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a deleted lookup child. The response is dropped from responsesForms, and the
     * matching UserForm and its group in formGroups are removed before the list is redrawn.
     * Matching relies on ResponsesForm and UserForm equality with objects built only from the
     * snapshot's key and values.
     */
    private void removeResponse(DataSnapshot snapshot) {
        ResponsesForm createdForm = new ResponsesForm();
        HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();

        createdForm.setKey(snapshot.getKey());
        if (map != null) {
            createdForm.setCreatedAt((Long) map.get("createdAt") == null ? 0L : (Long) map.get("createdAt"));
            createdForm.setName((String) map.get("name") == null ? "" : (String) map.get("name"));
            createdForm.setResponsesFormMap(map);

            if (responsesForms.contains(createdForm)){
                int index = responsesForms.indexOf(createdForm);
                if(index != -1) {
                    responsesForms.remove(index);

                    UserForm uF = new UserForm();

                    if (uF != null) {

                        uF.setKey(snapshot.getKey());
                        if (userForms.contains(uF)) {
                            userForms.remove(uF);
                            int groupIndex = indexOfFormId(uF.getKey());
                            if (groupIndex != -1) {
                                formGroups.remove(groupIndex);
                            }

                            showUserForms(userForms, false);
                            if (userAdapter != null)
                                userAdapter.notifyItemRemoved(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts response listeners for at most the first four groups, indexes 0 to 3, in formGroups'
     * current order. Later groups load when they are expanded, through setupAdapter's listener.
     */
    private void debounceResponses(ArrayList<FormResponseData> forms){
        if(forms != null){
            int i = 0;
            for(FormResponseData formResponseData : forms){
                if(i > 3){
                    break;
                }
                Log.d("debounce", formResponseData.getFormId() + " " + i);
                listenResponses(formResponseData, i);
                i++;
            }
        }
    }

    /**
     * The text is lower-cased before it reaches the adapter's filter.
     */
    public void afterTextChanged(String text) {
        if(responseAdapter != null){
            responseAdapter.getFilter().filter(text.toLowerCase());
        }
    }

    /**
     * A tap within 1000 ms of the last accepted one is ignored, which stops a double tap from
     * opening the list twice.
     */
    @Override
    public void onFormClicked(UserForm form, int position) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // A null form still uses up the click window but opens nothing.
        if(form != null) {
            markUserFormRead(position);
            Intent intent = new Intent(getContext(), ResponsesFormsListActivity.class);
            intent.putExtra("isReceivedForm", true);
            intent.putExtra("user_form", form);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onInfoClicked(UserForm form, int position) {
    }

    /**
     * Routes to onFormClicked with position -1, so the same click guard applies.
     */
    @Override
    public void onViewAllClicked(UserForm userForm) {
        onFormClicked(userForm,-1);
    }

    public void onFormFolderClicked(FormCategoryFolder folder, int position) {

    }

    /**
     * Only touches userAdapter's row, and does nothing while that adapter is null.
     */
    private void markUserFormRead(int position) {
        if (userAdapter != null) {
            UserForm form = userAdapter.getUserAt(position);
            if (form != null) {
                form.setIsRead(true);
                userAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Handles a changed lookup child, but only if its response is already held. The new status map
     * replaces the old statuses for the same location role, the UserForm is rebuilt, and the
     * pending count is recomputed, falling back to 0 when no statuses remain.
     */
    private void updateResponse(DataSnapshot snapshot, String locationRoleId) {
        try {
            ResponsesForm createdForm = new ResponsesForm();
            HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();

            createdForm.setKey(snapshot.getKey());
            if (map != null) {
                createdForm.setCreatedAt((Long) map.get("receivedAt") == null ? 0L : (Long) map.get("receivedAt"));
                createdForm.setName((String) map.get("name") == null ? "" : (String) map.get("name"));
                createdForm.setResponsesFormMap(map);

                if (responsesForms.contains(createdForm)){
                    int index = responsesForms.indexOf(createdForm);

                    if(index != -1) {
                        if(map.containsKey("status") && map.get("status") instanceof HashMap) {
                            try {
                                createdForm.setStatusMap((HashMap<String, Boolean>) map.get("status"));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // forceOverride true first deletes the status keys previously stored for
                        // this role, or the unprefixed keys when the role is null, so statuses
                        // removed remotely disappear here too.
                        ResponsesForm updatedForm = mergeResponse(createdForm, locationRoleId, true);
                        responsesForms.set(index, updatedForm);

                        UserForm userForm = new UserForm();
                        userForm.setKey(snapshot.getKey());
                        userForm.setName(createdForm.getName());
                        userForm.setLocationRoleList(updatedForm.getLocationRoleId());
                        if (updatedForm.getCreatedAt() > createdForm.getCreatedAt()){
                            userForm.setCreatedAt(updatedForm.getCreatedAt());
                        } else {
                            updatedForm.setCreatedAt(createdForm.getCreatedAt());
                            userForm.setCreatedAt(createdForm.getCreatedAt());
                        }
                        userForm.setIsRead(true);
                        setResponseInUserFormObj(userForm);
                        if (updatedForm.getStatusMap().size()  > 0){
                            userForm.setPendingFormCount(calculateUniqueIds(updatedForm.getStatusMap()));
                        } else {
                            userForm.setPendingFormCount(0);
                        }

                        if(userForm.getName() != null && !userForm.getName().isEmpty()) {
                            if(userForms.contains(userForm)) {
                                //update the form
                                int ind = userForms.indexOf(userForm);
                                if (ind != -1){
                                    UserForm uF = userForms.get(ind);
                                    userForms.set(ind, userForm);

                                    // isUpdate true redraws without restarting the debounce timer,
                                    // so a change does not re-request rows for every group.
                                    showUserForms(userForms, true);
                                    if (userAdapter != null)
                                        userAdapter.notifyDataSetChanged();
                                }

                                // Unlike addResponse, the bubble is posted only when the changed
                                // form is already listed.
                                if(hasPendingForms(userForms)){
                                    EventBus.getDefault().post(new BubbleEvent("FORM",true, "received"));
                                }else{
                                    EventBus.getDefault().post(new BubbleEvent("FORM",false,"received"));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the held response with the same key, or adopts the new one, and adds the location role
     * to its role list without duplicates. Status keys from the new response are stored as role +
     * "~-~" + key, or unprefixed when the role is null, and only keys not already present are
     * added. Example: role R1, new status {a: true} and an empty destination give {"R1~-~a":
     * true}.
     */
    private ResponsesForm mergeResponse(ResponsesForm newResponse, String locationRoleId, boolean forceOverride) {
        ResponsesForm destForm = null;

        for (ResponsesForm form : responsesForms) {
            if (form.getKey().equals(newResponse.getKey())) {
                destForm = form;
                break;
            }
        }

        if (destForm == null) {
            destForm = newResponse;
            if(locationRoleId != null) {
                // A one-element set becomes the role list, so a new response starts with exactly
                // this role.
                HashSet set = new HashSet<>();
                set.add(locationRoleId);
                destForm.setLocationRoleId(new ArrayList<>(set));
            }
        } else {
            if (destForm.getLocationRoleId() == null){
                destForm.setLocationRoleId(new ArrayList<>());
            }

            if(locationRoleId != null && !destForm.getLocationRoleId().contains(locationRoleId)){
                destForm.getLocationRoleId().add(locationRoleId);
            }
        }

        if (newResponse.getStatusMap() != null) {
            if (destForm.getStatusMap() == null) {
                destForm.setStatusMap(new HashMap<>());
            }
            // Drop the statuses previously stored for this location role (or for the user's own list)
            if (forceOverride) {
                // A key of the form role~-~x is removed when the part before the separator equals
                // this role. With a null role, only keys without the separator are removed, which
                // leaves every role's entries in place.
                Iterator iterator = destForm.getStatusMap().keySet().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj.toString().contains("~-~") && locationRoleId != null) {
                        String[] keys = obj.toString().split("~-~");
                        String oldLocationId = keys[0];
                        if (oldLocationId.equals(locationRoleId)) {
                            iterator.remove();
                        }
                    } else {
                        if(!obj.toString().contains("~-~") && locationRoleId == null) {
                            iterator.remove();
                        }
                    }
                }
            }
            // New keys are gathered first and added after the loop, so the destination map is not
            // changed while its keys are being checked.
            Map toAdd = new HashMap<>();
            for (Object key1 : newResponse.getStatusMap().keySet()) {
                String key;
                if(locationRoleId != null) {
                    key = locationRoleId + "~-~" + key1;
                } else {
                    key = key1.toString();
                }
                if (!destForm.getStatusMap().containsKey(key)) {
                    Log.d("formStatus__", key + " LocationRoleId " + destForm.getLocationRoleId() + " StatusMap " + newResponse.getStatusMap());
                    toAdd.put(key, newResponse.getStatusMap().get(key1));
                }
            }
            destForm.getStatusMap().putAll(toAdd);
            Log.d("formStatus___", destForm.getStatusMap() + " Size " + destForm.getStatusMap().size());
        }

        return destForm;
    }

    /**
     * True as soon as one form has a pending count above zero; a null or empty list gives false.
     */
    private boolean hasPendingForms(ArrayList<UserForm> userForms){
        if(userForms != null){
            for(UserForm userForm : userForms){
                if(userForm.getPendingFormCount() > 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the helper's received-form listener for the form itself, plus one for each
     * location-role id of the group. Each callback looks the group up again by form id rather than
     * using the index passed in, because formGroups is re-sorted and can lose groups between
     * registration and delivery; an unknown id is ignored.
     */
    private void listenResponses(FormResponseData formResponseData, int i) {
        SentReceivedFormResponseHelper.setResponseListener(getContext(), formResponseData.getFormId(), true, new SentReceivedFormResponseHelper.SentReceivedResponseListener() {
            @Override
            public void onResponseReceived(ArrayList<DraftForm> draftForms) {
            }

            @Override
            public void onResponseReceived(ArrayList<DraftForm> draftForms, String formId, ResponsesForm responsesForm, boolean isSynced, boolean isAdd, boolean isDelete) {
                int index = indexOfFormId(formId);
                if (index == -1){
                    return;
                }
                applyResponse(draftForms, index, responsesForm, isAdd, isDelete);
            }
        });

        for(String locationId : formResponseData.getLocationRoleID()) {
            SentReceivedFormResponseHelper.setResponseListenerForLocations(getContext(), locationId, formResponseData.getFormId(), true, new SentReceivedFormResponseHelper.SentReceivedResponseListener() {
                @Override
                public void onResponseReceived(ArrayList<DraftForm> draftForms) {
                }

                @Override
                public void onResponseReceived(ArrayList<DraftForm> draftForms, String formId, ResponsesForm responsesForm, boolean isSynced, boolean isAdd, boolean isDelete) {
                    int formGroupIndex = indexOfFormId(formId);
                    if (formGroupIndex == -1) {
                        return;
                    }
                    applyResponse(draftForms, formGroupIndex, responsesForm, isAdd, isDelete);
                }
            });
        }
    }

    /**
     * Case-insensitive search by form id; the first match wins and -1 means not found.
     */
    private int indexOfFormId(String formId) {
        if (formGroups != null) {
            for (int i = 0; i < formGroups.size(); i ++) {
                if (formGroups.get(i).getFormId().equalsIgnoreCase(formId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Merges a batch of DraftForm rows into one group. A group that already has rows gets unseen
     * rows inserted at the front; then isAdd replaces matching rows, and isDelete removes the row
     * with the response's key. A null or empty list simply takes draftForms. A plain load, with
     * neither flag set, also expands the group.
     */
    private void applyResponse(ArrayList<DraftForm> draftForms, int formGroupIndex, ResponsesForm responsesForm, boolean isAdd, boolean isDelete) {
        if (formGroups != null) {
            try {
                // The placeholder is stripped before rows are compared, so it is never treated as
                // a form; it is re-added below at the right position.
                removeViewAllPlaceholder(formGroupIndex);
                if (formGroups.get(formGroupIndex).getUserFormList() != null && formGroups.get(formGroupIndex).getUserFormList().size() > 0) {
                    if (draftForms != null && draftForms.size() > 0) {
                        for (DraftForm newForm : draftForms) {
                            if (!containsDraftForm(newForm, formGroups.get(formGroupIndex).getUserFormList())) {
                                formGroups.get(formGroupIndex).getUserFormList().add(0, newForm);
                            }
                        }
                        if (isAdd) {
                            for (DraftForm newForm : draftForms) {
                                if (containsDraftForm(newForm, formGroups.get(formGroupIndex).getUserFormList())) {
                                    for (int j = 0; j < formGroups.get(formGroupIndex).getUserFormList().size(); j++) {
                                        if (formGroups.get(formGroupIndex).getUserFormList().get(j).getFormId().equalsIgnoreCase(newForm.getFormId()) && formGroups.get(formGroupIndex).getUserFormList().get(j).getResponseKey().equalsIgnoreCase(newForm.getResponseKey())) {
                                            formGroups.get(formGroupIndex).getUserFormList().set(j, newForm);
                                        }
                                    }
                                }
                            }
                        } else if (isDelete) {
                            if (containsResponseKey(responsesForm, formGroups.get(formGroupIndex).getUserFormList())) {
                                for (int j = 0; j < formGroups.get(formGroupIndex).getUserFormList().size(); j++) {
                                    if (formGroups.get(formGroupIndex).getUserFormList().get(j).getResponseKey().equalsIgnoreCase(responsesForm.getKey())) {
                                        formGroups.get(formGroupIndex).getUserFormList().remove(j);
                                    }
                                }
                            }
                        }
                    } else {
                        if (isDelete) {
                            if (containsResponseKey(responsesForm, formGroups.get(formGroupIndex).getUserFormList())) {
                                for (int j = 0; j < formGroups.get(formGroupIndex).getUserFormList().size(); j++) {
                                    if (formGroups.get(formGroupIndex).getUserFormList().get(j).getResponseKey().equalsIgnoreCase(responsesForm.getKey())) {
                                        formGroups.get(formGroupIndex).getUserFormList().remove(j);
                                    }
                                }
                            }
                        }
                    }
                    // With more than three rows, a "viewAll" placeholder goes in at index 3, after
                    // three real rows. Example: five rows become rows 0 to 2, then viewAll, then
                    // the other two.
                    if (formGroups.get(formGroupIndex).getUserFormList().size() > 3) {
                        removeViewAllPlaceholder(formGroupIndex);
                        DraftForm viewAll = new DraftForm();
                        viewAll.setFormId("viewAll");
                        formGroups.get(formGroupIndex).getUserFormList().add(3, viewAll);
                    }
                } else {
                    formGroups.get(formGroupIndex).setUserFormList(draftForms);
                }
                if (!isAdd && !isDelete) {
                    // expandGroup needs the filtered position, so the formGroups index is
                    // converted through the adapter.
                    listView.expandGroup(responseAdapter.getFilteredGroupPosition(formGroupIndex));
                }
                if (responseAdapter != null) {
                    responseAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes rows whose form id is "viewAll", ignoring case.
     */
    private void removeViewAllPlaceholder(int formGroupIndex) {
        for (int i = 0; i < formGroups.get(formGroupIndex).getUserFormList().size(); i++) {
            if (formGroups.get(formGroupIndex).getUserFormList().get(i).getFormId().equalsIgnoreCase("viewAll")) {
                formGroups.get(formGroupIndex).getUserFormList().remove(i);
            }
        }
    }

    /**
     * Matches a row whose response key equals the response's key, ignoring case.
     */
    private boolean containsResponseKey(ResponsesForm responsesForm, ArrayList<DraftForm> userFormList) {
        if (userFormList != null) {
            for (DraftForm form: userFormList) {
                if (form.getResponseKey().equalsIgnoreCase(responsesForm.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two rows count as the same when form id and response key both match, ignoring case; this
     * keeps the same row from being inserted twice.
     */
    private boolean containsDraftForm(DraftForm newForm, ArrayList<DraftForm> userFormList) {
        if (userFormList != null) {
            for (DraftForm form: userFormList) {
                if (form.getFormId().equalsIgnoreCase(newForm.getFormId()) && form.getResponseKey().equalsIgnoreCase(newForm.getResponseKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Attaches the held ResponsesForm with the same key, ignoring case; if several match, the last
     * one in the list is kept.
     */
    private void setResponseInUserFormObj(UserForm userForm) {
        for (ResponsesForm responsesForm : responsesForms) {
            if (responsesForm.getKey().equalsIgnoreCase(userForm.getKey())) {
                userForm.setResponsesForm(responsesForm);
            }
        }
    }

    /**
     * Groups shown by the adapter, one per form id, sorted newest first. The expand listener, the
     * debounce task and the response callbacks all read and change this list.
     */
    ArrayList<FormResponseData> formGroups = new ArrayList<>();

    /**
     * A null or empty list shows the empty message and leaves formGroups as it is. Otherwise each
     * UserForm becomes a FormResponseData: existing groups with the same id (ignoring case) take
     * its form, name and any new role ids and rows, and unseen ids are appended. The whole list is
     * then re-sorted and pushed to the adapter.
     */
    private void showUserForms(final List<UserForm> userForms, boolean isUpdate) {
        if (userForms == null || userForms.isEmpty()) {
            setNoForms(AppResources.string.no_forms);
            return;
        }
        showList();
        if (responseAdapter != null) {
            ArrayList<FormResponseData> result = new ArrayList<>();
            for (UserForm uForm: userForms){
                FormResponseData res = new FormResponseData();
                res.setFormName(uForm.getName());
                res.setFormId(uForm.getKey());
                res.setUserForm(uForm);
                if(uForm.getLocationRoleList() != null) {
                    res.setLocationRoleID(uForm.getLocationRoleList());
                }
                result.add(res);
            }

            if(formGroups != null) {
                for (FormResponseData formResponseData : result) {
                    boolean isPresent = false;
                    for (FormResponseData formsFromList : formGroups) {
                        if (formResponseData.getFormId().equalsIgnoreCase(formsFromList.getFormId())) {
                            formsFromList.setUserForm(formResponseData.getUserForm());
                            formsFromList.setFormName(formResponseData.getFormName());
                            for(String locationId : formResponseData.getLocationRoleID()){
                                if(!formsFromList.getLocationRoleID().contains(locationId)){
                                    formsFromList.getLocationRoleID().add(locationId);
                                }
                            }

                            if (formResponseData.getUserFormList() != null) {
                                for (DraftForm form : formResponseData.getUserFormList()) {
                                    if (!containsDraftForm(form, formsFromList.getUserFormList())) {
                                        formsFromList.getUserFormList().add(form);
                                    }
                                }
                            }
                            isPresent = true;
                        }
                    }

                    if (!isPresent) {
                        formGroups.add(formResponseData);
                    }
                }
            }

            // Comparing the second item's date to the first sorts by createdAt, newest first.
            // Example: forms at 100 and 300 end up ordered 300, 100.
            Collections.sort(formGroups,  new Comparator<FormResponseData>() {
                @Override
                public int compare(FormResponseData listItem1, FormResponseData listItem2) {

                    Date date1 = new Date(listItem2.getUserForm().getCreatedAt());
                    Date date2 = new Date(listItem1.getUserForm().getCreatedAt());
                    return date1.compareTo(date2);
                }
            });

           if (responseAdapter != null) {
                responseAdapter.setData(getContext(), formGroups, true);
                responseAdapter.notifyDataSetChanged();
               // Each non-update call cancels the pending debounce and schedules a fresh one
               // refreshDelayMs ahead, so a burst of additions triggers debounceResponses once,
               // after the last of them.
               if(!isUpdate) {
                   if (debounceTimer == null) {
                       debounceTimer = new Timer();
                   }
                   debounceTimer.cancel();
                   debounceTimer = new Timer();
                   final Timer timer = debounceTimer;
                   debounceTimer.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           // The Timer thread only posts; the list work runs on the handler's
                           // thread, the one that built the view.
                           handler.post(() -> {
                               try {
                                   debounceResponses(formGroups);
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           });
                            // The one-shot timer cancels itself after firing, so its thread ends.
                            timer.cancel();
                       }
                   }, refreshDelayMs);
               }
            }
        }

    }

    /**
     * Opens the tapped response row for editing.
     */
    @Override
    public void onEditFormClicked(DraftForm form) {
        openForm(form);
    }

    @Override
    public void onEditFormLongClicked(DraftForm form) {

    }

    /**
     * Stops the debounce timer, queued handler work and the Firebase listeners, so nothing touches
     * the view after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
        cancelCallbacks();
        removeListeners();
    }

    /**
     * Detaches responsesListener from the user query and each role listener from its own
     * reference, then clears the map. Single-read role loads have no entry in the map.
     */
    private void removeListeners() {
        if (query != null) {
            query.removeEventListener(responsesListener);
        }
        for (ChildEventListener listener : roleListeners.keySet()) {
            roleListeners.get(listener).removeEventListener(listener);
        }
        roleListeners.clear();
    }

    /**
     * Passing null clears every queued callback and message of this handler.
     */
    private void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens FormViewActivity in edit mode for a received response, sending the form's timestamp as
     * form_response_id as well. The timestamp has to parse as a long, or Long.parseLong throws
     * NumberFormatException before the activity starts.
     */
    private void openForm(DraftForm form) {
        Intent i = new Intent(getContext(), FormViewActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("is_edit", true);
        b.putBoolean("is_my_responses", true);
        b.putBoolean("isReceivedForm", true);
        b.putString("form_id", form.getFormId());
        b.putString("form_timestamp", form.getTimeStamp());
        b.putLong("formSubmittedAt", Long.parseLong(form.getTimeStamp()));
        b.putString("editedFormResponseKey", form.getResponseKey());
        b.putString("form_name", form.getFormName());
        b.putString("formStatus", form.getStatus());
        b.putString("form_response_id", form.getTimeStamp());
        b.putString("formResponseId", form.getResponseKey());
        b.putString("userId", form.getUserId());
        b.putString("senderId", form.getSenderId());
        b.putString("sno", form.getSno());
        b.putBoolean("isFromLocation", form.isFromLocation());

        i.putExtras(b);
        getContext().startActivity(i);
    }

}
