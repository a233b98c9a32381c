/*
 * Shows the forms a signed-in user can fill as an expandable list with three fixed groups: index 0
 * holds open action-on items, index 1 holds category folders and index 2 holds forms that have no
 * category. setupView inflates the layout, starts a 25 s timeout and fetches the category map, and
 * only then runs getForms, loadActionOnLookups, setCategoryMapsListener and getLocationId, which
 * walks the user's location-role ids one by one to load location action-ons. Each incoming form
 * passes through categorizeUserForm, which routes it either into folders via
 * setCategorizedFormsInList or into the flat list via setFormsInList. Action-ons from the user
 * path and from every location path are merged into locationActionOns, sorted and published into
 * group 0. Any successful load cancels the pending timeout through the shared Handler, and
 * detaching removes the category and user action-on listeners.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.form.FormFolderDetailListActivity;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormActionOn;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.NewFormExpandableData;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.ConfigFileManager;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.views.forms.formToFill.ExpandableNewFormAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.forms.UserFormAdapter;

/**
 * Clicks from the expandable list arrive through the adapter listener set in setupAdapter, while
 * the UserFormAdapter callbacks below only mark a form read. Every screen this view opens uses
 * request code 301, and it is started from a context that must be an Activity.
 */
public class NewFormListView extends RelativeLayout implements UserFormAdapter.UserFormListener {
    /**
     * Static, so it is shared by every instance. resolveSelectedLocation rewrites it as "<config
     * key>-" plus allLocationsSuffix when the user's location name matches an active configured
     * location. Otherwise it keeps the last value written.
     */
    public static String selectedLocationKey = "foo";
    public static String allLocationsSuffix = "all";
    /**
     * Static, and assigned asynchronously by loadPenaltyThresholds. It stays null until the
     * mirrored preferences task yields a non-null result, and a null result leaves the previous
     * value in place.
     */
    public static HashMap penaltyStatusThresholds;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableListView expandableListView;
    private ExpandableNewFormAdapter adapter;
    private TextView emptyListText;
    private EditText searchEditText;
    private CardView searchCardView;
    private ProgressBar progressBar;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view. In this class
     * it only carries the 25 s timeout runnable, so clearPendingCallbacks can drop everything on
     * it without affecting other work.
     */
    private Handler handler = new Handler();

    /**
     * Filled by addEmptySections with three NewFormExpandableData entries before any load starts.
     * Later code replaces entries by index with set(0), set(1) and set(2), and those calls throw
     * IndexOutOfBoundsException if the list is shorter.
     */
    private ArrayList expandableSections = new ArrayList();

    /**
     * Forms whose category lookup returned null. setFormsInList sorts this list in place, newest
     * first, and it drives group 2 and the unread flag in publishActionOnList.
     */
    private ArrayList userForms = new ArrayList();
    /**
     * Every form that categorizeUserForm has accepted, whether it went into a folder or not. It
     * acts as the duplicate guard for pendingUserForms and is passed to group 2 as its complete
     * form set.
     */
    private ArrayList allUserForms = new ArrayList();
    /**
     * The combined list shown in group 0. Each lookup callback clears it and rebuilds it from the
     * actionOnsByLocation buckets plus actionOnForms, so it always reflects the latest snapshot of
     * every path.
     */
    private ArrayList<FormActionOn> locationActionOns = new ArrayList<>();
    /**
     * Any action-on whose formId equals the formId of an entry here is treated as excluded in
     * loadLocationActionOns (see containsActionOnFormId).
     */
    private ArrayList<FormActionOn> excludedActionOns = new ArrayList<>();
    /**
     * The user's directly assigned open action-ons from loadActionOnLookups. Each location
     * callback appends them again after rebuilding locationActionOns from the location buckets.
     */
    private ArrayList<FormActionOn> actionOnForms = new ArrayList<>();
    /**
     * Maps a location-role id to the list of open action-ons read from that location's lookup
     * path. Keeping one bucket per location lets each location listener refresh its own entries
     * without losing the others.
     */
    private HashMap actionOnsByLocation = new HashMap();

    private FormsListHelper formsHelper;
    /**
     * Reassigned by getForms and again by every loadLocationUserForms call.
     * removeSharedChildListener therefore acts only on whichever query was assigned last.
     */
    private Query sharedFormsQuery;
    private Query latestSharedFormQuery;
    private DatabaseReference categoryConfigRef;
    private ValueEventListener categoryMapsListener;
    private Query actionOnLookupsQuery;
    private ValueEventListener actionOnLookupsListener;
    /**
     * Category id to a config map whose "name" entry labels the folder. Three sources write it:
     * the task in setupView or refresh, the offline config file and the live listener. Whichever
     * writes last wins.
     */
    private HashMap categoryMaps;
    /**
     * issueTaskId, issueTaskName and formLinkType are forwarded unchanged as intent extras when a
     * form is opened for filling. All three default to empty strings.
     */
    private  String issueTaskId = "";
    private String issueTaskName = "";
    private String formLinkType = "";
    private boolean formAttachment = false;
    /**
     * Forms that entered allUserForms through a category. In the folder-merge branch of
     * setCategorizedFormsInList they are handed to group 2 as its folder forms. Removal keeps this
     * list in step with userForms and allUserForms.
     */
    ArrayList pendingUserForms = new ArrayList<>();
    /**
     * Cleared on refresh and in resetState. When its size exceeds 100, the location queries switch
     * from live listeners to one-time reads.
     */
    public ArrayList loadedUserForms = new ArrayList<>();

    /**
     * Lets the sequential location loaders move on to the next index once one location has
     * reported its first result or an error.
     */
    interface FirebaseFetchCallback {
        void onFetchComplete();
    }

    private interface FormListIndex {}

    /**
     * One-shot existence check against the newest shared form. It unregisters on its first
     * callback, so later deletions never trigger it. A null snapshot means no shared forms at all:
     * it shows the empty message unless action-ons are listed, and cancels the 25 s timeout so the
     * timeout cannot replace that
     * message with the server error.
     */
    private ValueEventListener emptyCheckListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Unregisters before anything else, so only the first answer of the one-item query is
            // ever acted on.
            if (latestSharedFormQuery != null) {
                latestSharedFormQuery.removeEventListener(this); // Unregister immediately
            }

            if (snapshot.getValue() == null) {
                if (locationActionOns.isEmpty()) {
                    setNoForms(R.string.no_forms);
                }
                hideProgress();
                clearPendingCallbacks();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };


    /**
     * Firebase calls onChildAdded once for each matching child already present when the listener
     * attaches, and then once for each new one. Forms from this user path get a null location id
     * and fromLocation false. Changes and moves are ignored, so an edited form keeps its loaded
     * data until it is removed and added again.
     */
    private ChildEventListener sharedChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            addLocationFormFromSnapshot(snapshot, null, false);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            removeUserFormFromSnapshot( snapshot,false);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Parses a full snapshot of forms and marks each one received and then read through the
     * helper. A snapshot with data first detaches sharedChildListener.
     */
    private ValueEventListener formsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Any answer, including an empty one, cancels the 25 s timeout before the progress bar
            // is hidden.
            clearPendingCallbacks();
            hideProgress();

            if (snapshot.getValue() != null) {
                removeSharedChildListener();
            }

            ArrayList forms = new ArrayList();

            if (snapshot.getValue() != null) {

                for (DataSnapshot snapForm : snapshot.getChildren()) {
                    UserForm userForm = snapForm.getValue(UserForm.class);
                    if (userForm != null) {
                        // The database key is not part of the stored value, so it is copied in
                        // here. UserForm equality checks elsewhere run after the key is set.
                        userForm.setKey(snapForm.getKey());
                        forms.add(userForm);
                        if (getFormsHelper() != null) {
                            getFormsHelper().setFormReceived(getContext(),userForm);
                        }

                        if (getFormsHelper() != null) {
                            getFormsHelper().setFormRead(getContext(),userForm);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            clearPendingCallbacks();
            hideProgress();
        }
    };

    /**
     * Each of the three constructors calls setupView, so loading begins as soon as the view is
     * built, not when it is attached. The attrs passed in are not forwarded to setupView.
     */
    public NewFormListView(Context context) {
        super(context);
        setupView(context, null);
    }


    public NewFormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, null);
    }

    public NewFormListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context, null);
    }

    /**
     * Cancels the timeout, drops the category and user action-on listeners, then clears the helper
     * and the loaded-form count. The order matters: if removal came after resetState, a late
     * callback could still fire into a view whose state had just been reset.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearPendingCallbacks();
        removeCategoryListener();
        removeActionOnLookupsListener();
        resetState();
    }

    /**
     * Stamps the key, the origin flag and the location id on the form and marks it received. It
     * then hands the form to categorizeUserForm, which places it in a folder or in the flat list.
     * Any exception thrown along the way is caught and dropped.
     */
    private void addLocationFormFromSnapshot(DataSnapshot snapshot, String locationId, boolean fromLocationForms) {
        try {
            UserForm userForm = snapshot.getValue(UserForm.class);
            if (userForm != null) {
                userForm.setKey(snapshot.getKey());
                userForm.setFromLocation(fromLocationForms);
                userForm.setLocationId(locationId);
                if (getFormsHelper() != null) {
                    getFormsHelper().setFormReceived(getContext(),userForm);
                }
            }

            categorizeUserForm( userForm);
        } catch (Exception e) {

        }
    }

    /**
     * Replaces a matching form in userForms with the fresh snapshot value, matched by UserForm
     * equality once the key is set. Only the flat list is searched, so forms held in category
     * folders are left as they were.
     */
    private void setChangedForm(DataSnapshot snapshot) {
        try {
            UserForm userForm = snapshot.getValue(UserForm.class);
            if (userForm != null) {
                userForm.setKey(snapshot.getKey());
                if (userForms.contains(userForm)) {
                    int userFormIndex = userForms.indexOf(userForm);
                    userForms.set(userFormIndex, userForm);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A form found in the flat userForms list is dropped from every list and section 2 is rebuilt.
     * An empty result shows the no-forms message through setFormsInList when no folders or
     * action-ons remain. A form not found there is
     * looked for only in the category folders. Matching relies on UserForm equality after the key
     * is set.
     */
    private void removeUserFormFromSnapshot(DataSnapshot snapshot, boolean fromLocationForms) {
        try {
            UserForm userForm = snapshot.getValue(UserForm.class);
            if (userForm != null) {
                userForm.setKey(snapshot.getKey());
                userForm.setFromLocation(fromLocationForms);
                if (userForms.contains(userForm)) {
                    int userFormIndex = userForms.indexOf(userForm);
                    userForms.remove(userFormIndex);

                    // Rewrites group 1 from the flat list only when exactly two groups exist. With
                    // the three groups built by addEmptySections, this block is skipped.
                    if(expandableSections.size() == 2){
                        if(expandableSections.get(1) != null) {
                            ((NewFormExpandableData) expandableSections.get(1)).setUserForm(userForms);
                        }
                    }

                    if(pendingUserForms.contains(userForm)){
                        pendingUserForms.remove(userForm);
                    }

                    if(allUserForms.contains(userForm)){
                        allUserForms.remove(userForm);
                    }

                    // Refreshes the flat list when forms remain, or when nothing else could fill
                    // the screen. Example: if userForms becomes empty while locationActionOns
                    // holds two items, setFormsInList is skipped, so the no-forms message does not
                    // hide the action-on group.
                    if (!userForms.isEmpty() || (locationActionOns.isEmpty() && pendingUserForms.isEmpty())) {
                        setFormsInList(userForms);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if(expandableSections.size() == 0){
                        setNoForms(R.string.no_forms);
                    }
                } else {
                    // A form missing from the flat list can only sit inside a category folder, so
                    // the search moves there.
                    removeUserFormFromSections(userForm);
                    if(expandableSections.size() == 0){
                        setNoForms(R.string.no_forms);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Stops the child listener on the user's shared-forms query so its add and remove events no
     * longer reach the list.
     */
    private void removeSharedChildListener() {
        if (sharedFormsQuery != null) {
            if (sharedChildListener != null) {
                sharedFormsQuery.removeEventListener(sharedChildListener);
            }
        }
    }

    /**
     * A single-element enum used to pass a selected folder to FormFolderDetailListActivity without
     * putting it in the intent. The getter clears the slot, so a second read returns null until
     * the next folder click sets it again.
     */
    public static enum FormFolderDataHolder { INSTANCE;
        private FormCategoryFolder formCategoryFolder;
        public static FormCategoryFolder getFormCategoryFolder(){
            FormCategoryFolder selected =  INSTANCE.formCategoryFolder;
            INSTANCE.formCategoryFolder = null;
            return selected;
        }

        public static void setFormCategoryFolder(FormCategoryFolder selected ){
            INSTANCE.formCategoryFolder = selected;
        }
    }

    /**
     * Passing a null token removes every pending runnable and message on the handler, which here
     * means the 25 s timeout.
     */
    private void clearPendingCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    private void showExpandableList() {
        expandableListView.setVisibility(VISIBLE);
        emptyListText.setVisibility(GONE);
    }

    /**
     * If nothing calls clearPendingCallbacks within 25000 ms, this replaces the list with the
     * server-unreachable message even when data arrives later. Any load path that succeeds earlier
     * cancels it.
     */
    private void scheduleTimeout() {
        // 25 second timeout if the call doesn't return
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setNoForms(R.string.couldnot_reach_server_msg);
            }
        }, 25000);
    }

    /**
     * Orders action-ons by ascending reminder time using explicit comparisons, since casting the
     * difference of two longs to int could overflow. Example: reminders 100 and 200 give -1, so
     * the item reminded at 100 comes first.
     */
    private static int compareActionOnsByReminder(FormActionOn a, FormActionOn b) {
        if (a.getRemindedAt() < b.getRemindedAt()) {
            return -1;
        } else if (a.getRemindedAt() > b.getRemindedAt()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Loads the user's action-on (pending response) items from Firebase, skipping completed
     * and past-due ones, merges them with the location-level items and publishes them
     * to the expandable list.
     */
    private void loadActionOnLookups() {
       // Without an organization or a signed-in user, nothing is attached and the method returns
       // quietly.
       final String organization = DataUtils.getOrganization(getContext());
        if (organization != null && !organization.isEmpty()) {
            if (Helper.getUser(getContext()) != null) {
                Query formActiononsQuery;
                formActiononsQuery = Helper.clientOrgRef(getContext())
                        .child(organization)
                        .child("forms")
                        .child("Lookups")
                        .child(Helper.getUserUid(getContext()))
                        .child("actionOn");

                // keepSynced keeps this path mirrored in the local cache, so the listener gets
                // data quickly and still works offline.
                formActiononsQuery.keepSynced(true);

                // Drops the listener from an earlier call, for example from a pull-to-refresh,
                // before storing the new one. Without this, two listeners would rebuild the list
                // on the same path.
                removeActionOnLookupsListener();
                actionOnLookupsQuery = formActiononsQuery;
                actionOnLookupsListener = new ValueEventListener() {

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.d("formCountError", error.getMessage());
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        // Each callback carries the whole lookup node, so both lists are rebuilt
                        // from scratch. Location entries come back from actionOnsByLocation below.
                        locationActionOns.clear();
                        actionOnForms.clear();

                        if (snapshot.getValue() != null) {
                            Log.d("actionOn", snapshot.getValue() + "");
                            showExpandableList();
                            // Any data on this path cancels the timeout and shows the list, even
                            // if every item turns out to be completed or past due.
                            clearPendingCallbacks();

                            for (DataSnapshot snap : snapshot.getChildren()) {
                                FormActionOn formActionOn = snap.getValue(FormActionOn.class);
                                if (formActionOn != null) {
                                    formActionOn.setResponseKey(formActionOn.getResponseId());

                                    long lastFilledAt = formActionOn.getLastFilled();
                                    long remindedAt = formActionOn.getRemindedAt();
                                    long completeBy = formActionOn.getCompleteBy();
                                    // An item counts as completed when its last fill falls inside
                                    // the reminder window. Example: remindedAt 1000, completeBy
                                    // 5000, lastFilled 3000 means completed and skipped.
                                    // lastFilled 500 means open, and it is kept as long as the
                                    // current time is at most 5000.
                                    boolean isCompleted = lastFilledAt >= remindedAt && lastFilledAt <= completeBy;
                                    boolean isPastDue = new Date().getTime() > completeBy;

                                    if (!isCompleted && !isPastDue) {
                                        // The display name is resolved from the item's own
                                        // location id and stored on the item for the adapter.
                                        String resolvedLocName = SentReceivedFormResponseHelper.resolveLocationName(formActionOn.getLocationId());
                                        formActionOn.setLocName(resolvedLocName);
                                        actionOnForms.add(formActionOn);
                                    }
                                }
                            }
                        }

                        // Flatten nested location-level action ons
                        if (actionOnsByLocation.size() > 0) {
                            // Merges every location bucket into the combined list. The contains
                            // check relies on FormActionOn equality, so an item present in two
                            // buckets appears once.
                            for (Object key : actionOnsByLocation.keySet()) {
                                if (actionOnsByLocation.get(key) != null) {
                                    for (FormActionOn actionOn : (ArrayList<FormActionOn>) actionOnsByLocation.get(key)) {
                                        if (!locationActionOns.contains(actionOn)) {
                                            locationActionOns.add(actionOn);
                                        }
                                    }
                                }
                            }
                        }

                        // Add direct assigned ones
                        if (actionOnForms.size() > 0) {
                            // Direct items are appended without a duplicate check, after the
                            // location items. publishActionOnList then re-sorts the whole list by
                            // reminder time.
                            locationActionOns.addAll(actionOnForms);
                        }

                        // Group 0 is replaced only when there is something to show. An empty
                        // result leaves the group as it was last published.
                        if (locationActionOns.size() > 0) {
                            publishActionOnList();
                        }

                        // Runs on every callback, with data or without, so the adapter redraws
                        // after the lists were cleared.
                        adapter.notifyDataSetChanged();
                    }
                };
                formActiononsQuery.addValueEventListener(actionOnLookupsListener);

            }
        }
    }

    /**
     * Reads the penalty thresholds from the mirrored preferences into the static field. Nothing in
     * this view waits for the result.
     */
    private void loadPenaltyThresholds() {
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(@NonNull Task<Preferences> task) throws Exception {
                if (task.getResult() != null) {
                    penaltyStatusThresholds = task.getResult().getPenaltyStatusThresholds();
                }
                return null;
            }
        });
    }

    /**
     * Matches on form id only. Any action-on of a form listed in excludedActionOns counts as
     * excluded, whatever its reminder time or location.
     */
    private boolean containsActionOnFormId(FormActionOn actionOn) {
        if (excludedActionOns != null && !excludedActionOns.isEmpty()) {
            for (FormActionOn actionOnAll : excludedActionOns) {
                if (actionOnAll.getFormId().equals(actionOn.getFormId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Initializes and binds the adapter to the expandable ListView.
     * Handles item click events for all section types (forms, folders, etc.).
     */
    private void setupAdapter() {
        // The adapter is built once and kept, so calling this again rebinds the same instance.
        if (adapter == null) {
            adapter = new ExpandableNewFormAdapter(getContext());
        }

        // Assign adapter to list view
        expandableListView.setAdapter(adapter);

        // Disable expand/collapse action for specific child positions
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // When there are exactly two groups, a click on group 1 is consumed, so that group
                // cannot collapse. With three groups, every group expands and collapses normally.
                if (expandableSections != null && expandableSections.size() == 2) {
                    // Disable group at index 1
                    if (groupPosition == 1) {
                        return true;
                    }
                }
                return false;
            }
        });


        // Set click handler for forms inside the list
        adapter.setOnFormToFillFormClicked(new ExpandableNewFormAdapter.FormToFillClickListener() {
            @Override
            public void onFormClicked(@NotNull FormActionOn actionOn, int flag) {
                // Do nothing
            }

            @Override
            public void onFormClicked(UserForm userForm, int flag) {
                // Marks the form read, opens FormViewActivity as a new fill, and forwards the
                // attachment and issue-task values set on this view. The cast needs the view's
                // context to be an Activity.
                if (userForm != null) {
                    // Mark form as read
                    if (getFormsHelper() != null) {
                        getFormsHelper().setFormRead(getContext(), userForm);
                    }
                    // Track interaction
                    recordFormClick(flag);
                    onFormOpened();

                    // Open form in FormViewActivity for filling
                    Intent intent = new Intent(getContext(), FormViewActivity.class);
                    intent.putExtra("user_form", userForm);
                    intent.putExtra("form_id", userForm.getKey());
                    intent.putExtra("is_new", true);
                    intent.putExtra("attachmentForm", isFormAttachment());
                    intent.putExtra("issueTaskId", getIssueTaskId());
                    intent.putExtra("issueTaskName", getIssueTaskName());
                    intent.putExtra("formLinkType", getFormLinkType());

                    ((Activity) getContext()).startActivityForResult(intent, 301);
                }
            }

            @Override
            public void onFormFolderClicked(FormCategoryFolder formCategoryFolder, int flag) {
                // Set selected folder in a static holder
                NewFormListView.FormFolderDataHolder.setFormCategoryFolder(formCategoryFolder);

                Intent intent = new Intent(getContext(), FormFolderDetailListActivity.class);
                intent.putExtra("pageTitle", formCategoryFolder.getCategoryName());

                ((Activity) getContext()).startActivityForResult(intent, 301);
            }

            @Override
            public void onEditFormClicked(DraftForm draftForm) {

                // Opens the draft in edit mode as a received response. The draft's timestamp fills
                // form_timestamp, formSubmittedAt and form_response_id. Long.parseLong throws
                // NumberFormatException if the timestamp is not a plain decimal number.
                Bundle bundle = new Bundle();

                Intent intent = new Intent(getContext(), FormViewActivity.class);
                bundle.putBoolean("is_edit", true);
                bundle.putBoolean("is_my_responses", true);
                bundle.putBoolean("isReceivedForm", true);
                bundle.putBoolean("isFromLocation", draftForm.isFromLocation());
                bundle.putString("form_id", draftForm.getFormId());
                bundle.putString("form_timestamp", draftForm.getTimeStamp());
                bundle.putLong("formSubmittedAt", Long.parseLong(draftForm.getTimeStamp()));
                bundle.putString("editedFormResponseKey", draftForm.getResponseKey());
                bundle.putString("form_name", draftForm.getName());
                bundle.putString("formStatus", draftForm.getStatus());
                bundle.putString("form_response_id", draftForm.getTimeStamp());
                bundle.putString("formResponseId", draftForm.getResponseKey());
                bundle.putString("userId", draftForm.getUserId());
                bundle.putString("senderId", draftForm.getSenderId());

                intent.putExtras(bundle);
                Log.d("receivedResponse", "" + bundle.toString());
                ((Activity) getContext()).startActivityForResult(intent, 301);
            }

            @Override
            public void onEditFormLongClicked(DraftForm draftForm) {
            }

            @Override
            public void onInfoClicked(UserForm userForm, int flag) {
            }

            @Override
            public void onViewAllClicked(UserForm userForm) {
            }
        });
    }




    /**
     * Sets up the swipe-to-refresh layout.
     * When the user pulls down, all data (forms, categories, lookups) will be reloaded.
     */
    private void setupRefreshListener() {
        // A pull re-fetches the category map first, so folder names resolve before the forms are
        // categorized again. The second continuation runs even if the first task failed, because
        // continueWith does not stop on errors.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Load latest category maps from Firebase
                    getFormsHelper().getCategoryMaps(getContext()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                        @Override
                        public Object then(@NonNull Task<HashMap<String, Object>> task) throws Exception {
                            if (task.getResult() != null) {
                                categoryMaps = task.getResult();
                            } else {
                                // If there's no data, clear any old category info
                                categoryMaps = null;
                            }
                            return null;
                        }
                    }).continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(@NonNull Task<Object> task) throws Exception {
                            // Clearing the count brings it back under 100, so the location loads
                            // that follow use live listeners again.
                            if(loadedUserForms != null){
                                loadedUserForms.clear();
                            }
                            // Once category maps are done, fetch forms and lookups again
                            getForms();                   // Refresh form data
                            loadActionOnLookups();        // Refresh pending form actions
                            setCategoryMapsListener();    // Re-attach category map listener
                            getLocationId();              // Refresh location-based config
                            return null;
                        }
                    });

                    // Stop refresh spinner
                    hideRefreshSpinner();
                }
            });
        }
    }

    /**
     * Stops the "pull to refresh" spinner UI on the SwipeRefreshLayout.
     */
    private void hideRefreshSpinner() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }



    private void recordFormClick(int field) {
        // Do Nothing
    }

    /**
     * Initializes the view layout and triggers all necessary data fetch and listener setup.
     *
     * @param context The context in which the view is created.
     * @param attrs The attributes passed from XML (currently null).
     */
    private void setupView(Context context, AttributeSet attrs) {
        // With attachToRoot set to true, inflate adds the layout's children to this RelativeLayout
        // and returns this view as the root. bindViews then looks up the child views by id from
        // there.
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_list, this, true);
        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite)); // Default background

        // Order matters here. setupAdapter needs the list view that bindViews just found, and the
        // timeout must be posted before any load can finish and try to cancel it.
        setupAdapter();             // Bind adapter to ExpandableListView and set click listeners
        scheduleTimeout();          // Starts a 25s timeout to show an error message if nothing loads
        showProgress();             // Shows the loading spinner

        // Has to run before any loader, because publishActionOnList, setCategorizedFormsInList and
        // setFormsInList replace entries at indexes 0 to 2 and would throw on an empty list.
        addEmptySections();         // Prepare empty sections (sharedFormConfig, sharedForms, sharedFormToFill)

        // First, fetch the category maps for folders
        getFormsHelper().getCategoryMaps(getContext()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(@NonNull Task<HashMap<String, Object>> task) throws Exception {
                if (task.getResult() != null) {
                    categoryMaps = task.getResult();
                } else {
                    categoryMaps = null;
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(@NonNull Task<Object> task) throws Exception {
                // Now load user forms and pending action-ons
                getForms();                 // User forms
                loadActionOnLookups();      // Pending form-on-action items
                setCategoryMapsListener();  // Watch for category changes
                getLocationId();            // Resolve current location identifier

                return null;
            }
        });

        // Starts the location sync outside the category chain, so it runs alongside the form loads
        // without waiting for them.
        FormViewHelper.syncLocations(getContext());

        setupRefreshListener();
        loadPenaltyThresholds();
    }

    /**
     * Inserts three empty groups at explicit positions. A second call would push the existing
     * groups further down the list, so it belongs only in setupView.
     */
    private void addEmptySections(){
        NewFormExpandableData sharedFormConfig = new NewFormExpandableData();
        NewFormExpandableData sharedForms = new NewFormExpandableData();
        NewFormExpandableData sharedFormToFill = new NewFormExpandableData();

        if(expandableSections != null){
            expandableSections.add(0, sharedFormConfig);
            expandableSections.add(1, sharedForms);
            expandableSections.add(2, sharedFormToFill);
        }


    }

    /**
     * Listens for the forms shared with the current user and shows the empty state
     * when there are none.
     */
    private void getForms() {
        // Attaches two queries to the same user path. One streams every shared form, and the other
        // watches only the newest shared form to tell whether there are none at all.
        final String organization = DataUtils.getOrganization(getContext());
        if (organization != null && !organization.isEmpty()) { // Validate organization
            if (Helper.getUser(getContext()) != null) { // Ensure user is signed in
                Query userFormQuery = Helper.clientOrgRef(getContext())
                        .child(organization)
                        .child("forms")
                        .child("user_forms")
                        .child(Helper.getUserUid(getContext()));
                // orderByChild plus equalTo(true) limits the stream to children whose isShared
                // field is boolean true. Children without that field, or with a false value, never
                // arrive.
                sharedFormsQuery = userFormQuery.orderByChild("isShared").equalTo(true);
                sharedFormsQuery.keepSynced(true);
                sharedFormsQuery.addChildEventListener(sharedChildListener);

                // Keeps at most one matching child. emptyCheckListener only needs to know whether
                // any shared form exists.
                latestSharedFormQuery = userFormQuery.limitToLast(1).orderByChild("isShared").equalTo(true);
                latestSharedFormQuery.keepSynced(true);
                latestSharedFormQuery.addValueEventListener(emptyCheckListener);
                return;
            }
        }
        // Reached when there is no organization or no signed-in user. It stops the spinner and
        // shows a generic error toast.
        hideProgress();
        showToast(getContext().getString(R.string.something_went_wrong));
    }



    private void getLocationId() {
        // Fetch configured locations
        if (ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
            // getConfigLocations is called once for the null check and again to chain the
            // continuation. resolveSelectedLocation receives the task of the second call.
            ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(task -> resolveSelectedLocation(task));
        }
    }

    /**
     * Stores the key of the user's active location, then loads the location role data.
     */
    private Object resolveSelectedLocation(Task task) {
        // Validate the configuration response
        if (task.getResult() != null && task.getResult() != null) {
            // Checks each configured location that has a non-empty name and a Boolean isActive.
            // Example: key "L1" named like the user's location and active sets selectedLocationKey
            // to "L1-all". If several entries match, the last one visited wins, and HashMap
            // iteration order is unspecified.
            HashMap<String, Object> locationConfigMap = (HashMap<String, Object>) task.getResult();
            for (Object locationKey : locationConfigMap.keySet()) {
                if (locationConfigMap.containsKey(locationKey)
                        && locationConfigMap.get(locationKey) instanceof HashMap) {
                    HashMap<String, Object> locationDetails = (HashMap<String, Object>) locationConfigMap.get(locationKey);
                    if (locationDetails.containsKey("name")
                            && locationDetails.get("name") instanceof String
                            && !((String) locationDetails.get("name")).isEmpty()) {

                        // Create a model object from the retrieved data
                        ConfigLocation configLocation = new ConfigLocation();
                        configLocation.setName((String) locationDetails.get("name"));
                        configLocation.setId((String) locationKey);

                        // Determine if this is the user's primary location and active
                        if (locationDetails.containsKey("isActive")
                                && locationDetails.get("isActive") instanceof Boolean) {
                            boolean isActive = (Boolean) locationDetails.get("isActive");
                            // Compares the configured display name with the location string on the
                            // static Helper.user. The match is by name, not by key.
                            if (Helper.user.getLocation().equals(configLocation.getName()) && isActive) {
                                selectedLocationKey = locationKey + "-" + allLocationsSuffix; // Focused location flow
                            }
                        }
                    }
                }
            }
        }

        // Runs whether or not a location matched. Each returned string becomes a location-role id
        // used as a path segment under locationForms/Lookups.
        LocationRoleHelper.Companion.getLocationRolesCombo(getContext()).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<String>> task) throws Exception {
                if (task.getResult() == null) { return null; }

                ArrayList<String> locationRoleMap = task.getResult();
                ArrayList<String> locationsForSequence = new ArrayList<>();

                // Add all location role combos to the list
                for (String locationForm : locationRoleMap) {
                    locationsForSequence.add(locationForm);
                }
                // With no location roles, the sequential walk does not start and group 0 holds
                // only the user's own action-ons.
                if (locationsForSequence.size() > 0) {
                    // Start form-to-fill data retrieval in sequence
                    loadFormToFillDataSequentially(locationsForSequence, 0);
                }
                return null;
            }});

        return null;


    }

    /**
     * Loads one location's forms at a time. The next index starts only when loadLocationUserForms
     * calls its callback, and an index at or past the end stops the walk.
     */
    public void loadLocationFormSequentially(ArrayList<String> locations, int index) {
        if (index >= locations.size()) {
            Log.d("SequentialLoad", "\u2705 All location roles completed.");
            return;
        }

        String locRole = locations.get(index);

        loadLocationUserForms(locRole, () -> {
            onLocationFormsLoaded(locRole, index, locations);
        });
    }

    private void onLocationFormsLoaded(String locRole, int index, ArrayList<String> allRoles) {
        Log.d("SequentialLoad", "\u2705 LocationForms loaded for: " + locRole);
        Log.d("INDDEXXX", " "+ index);
        loadLocationFormSequentially(allRoles, index + 1);
    }

    /**
     * Same walk as loadLocationFormSequentially, but over location action-ons. Example: for roles
     * [A, B], B is requested only after A's listener reports its first data or an error, and index
     * 2 ends the walk.
     */
    public void loadFormToFillDataSequentially(ArrayList<String> locations, int index) {
        if (index >= locations.size()) {
            Log.d("SequentialLoad", "\u2705 All location roles completed.");
            return;
        }

        String locRole = locations.get(index);
        Log.d("SequentialLoad", "\u25b6\ufe0f Processing: " + locRole);

        // The callback fires once per location, even with a live listener, so later changes to
        // that location do not re-walk the roles after this index.
        loadLocationActionOns(locRole, () -> {
            onFormToFillLoaded(locRole, locations, index);
        });
    }

    private void onFormToFillLoaded(String locRole, ArrayList<String> allRoles, int index) {
        Log.d("SequentialLoad", "\u2705 FormToFill loaded for: " + locRole);
        loadFormToFillDataSequentially(allRoles, index + 1);
    }

    /**
     * Reads one location's action-on lookups into that location's bucket and then republishes the
     * combined group 0. Items are flagged fromLocation and keyed by their snapshot key, which
     * keeps them distinct from the user's direct items.
     */
    private void loadLocationActionOns(String locationId, FirebaseFetchCallback callback) {
        final String organization = DataUtils.getOrganization(getContext());
        if (organization != null && !organization.isEmpty()) {
            if (Helper.getUser(getContext()) != null) {
                Query formActiononsQuery;

                formActiononsQuery = Helper.clientOrgRef(getContext())
                                .child(organization)
                                .child("forms")
                                .child("locationForms")
                                .child("Lookups")
                                .child(locationId)
                                .child("actionOn");

                formActiononsQuery.keepSynced(true);
                ValueEventListener valueEventListener = new ValueEventListener() {
                    // One flag per listener instance, so each location reports exactly once to its
                    // own callback.
                    private boolean reported = false;

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Only this location's bucket is emptied, so the rebuild below still
                        // includes the entries the other locations loaded earlier.
                        locationActionOns.clear();
                        if(actionOnsByLocation != null ) {
                            if (actionOnsByLocation.get(locationId) != null) {
                                ((ArrayList)actionOnsByLocation.get(locationId)).clear();
                                Log.d("LAOL clearM", locationId);
                            }
                        }
                        Log.d("LAOL MAINCLEAR", locationId);

                        if (snapshot.getValue() != null) {
                            Log.d("REMOVAL actionOn",  locationId + " " + snapshot.getValue() + "");
                            // Any data for this location cancels the timeout, even when every item
                            // is filtered out.
                            clearPendingCallbacks();
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                FormActionOn formActionOn = snap.getValue(FormActionOn.class);
                                if (formActionOn != null) {
                                    formActionOn.setResponseKey(formActionOn.getResponseId());
                                    formActionOn.setFromLocation(true);
                                    formActionOn.setKey(snap.getKey());

                                    String resolvedLocName = SentReceivedFormResponseHelper.resolveLocationName(formActionOn.getLocationId());
                                    formActionOn.setLocName(resolvedLocName);

                                    long timeStamp = formActionOn.getLastFilled();
                                    long remindAt = formActionOn.getRemindedAt();
                                    long completeBy = formActionOn.getCompleteBy();

                                    // This is the same open-item rule as the user path: the last
                                    // fill lies outside the window from remindedAt to completeBy,
                                    // and completeBy has not passed. Example: remindAt 1000,
                                    // completeBy 5000, lastFilled 0 and now 4000 means the item is
                                    // kept.
                                    if ((timeStamp < remindAt || timeStamp > completeBy) && new Date().getTime() <= completeBy) {
                                        // An excluded form clears this location's whole bucket,
                                        // including items already added from this snapshot, and
                                        // skips the item. Example: items A, B (excluded), C in
                                        // that order leave the bucket holding only C.
                                        if (containsActionOnFormId(formActionOn)) {
                                            if(actionOnsByLocation != null ) {
                                                if (actionOnsByLocation.get(locationId) != null) {
                                                    ((ArrayList)actionOnsByLocation.get(locationId)).clear();
                                                    Log.d("LAOL clearM", locationId);
                                                }
                                            }
                                            continue;
                                        }

                                        // The bucket is created lazily, so a location with no open
                                        // items never gets an entry in the map.
                                        ArrayList actionOnList = (ArrayList) actionOnsByLocation.get(locationId);
                                        if(actionOnList == null ) {
                                            actionOnList = new ArrayList();
                                            actionOnsByLocation.put(locationId, actionOnList);
                                        }
                                        actionOnList.add(formActionOn);
                                        Log.d("LAOL add", locationId);

                                    }
                                }
                            }
                        }

                        locationActionOns.clear();

                        for (Object key : actionOnsByLocation.keySet()) {
                            if (actionOnsByLocation.get(key) != null) {
                                for (FormActionOn actionOn : (ArrayList<FormActionOn>) actionOnsByLocation.get(key)) {
                                    if (!locationActionOns.contains(actionOn)) {
                                        locationActionOns.add(actionOn);
                                    }
                                }
                            }
                        }

                        Log.d("LAOL PUT", locationId + " " + locationActionOns.size());
                        // The user's direct items are appended after the location items. They may
                        // repeat if the same item also sits in a bucket, because no contains check
                        // is made here.
                        if (actionOnForms.size() > 0) {
                            locationActionOns.addAll(actionOnForms);
                        }
                        if (locationActionOns.size() > 0) {
                            publishActionOnList();
                        }
                        adapter.notifyDataSetChanged();

                        // Later live updates still rebuild the list but do not restart the walk,
                        // because the flag stays set.
                        if (callback != null && !reported) {
                            reported = true;
                            callback.onFetchComplete();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // An error also reports completion, so one failing location does not stop
                        // the walk over the rest.
                        if (callback != null && !reported) {
                            reported = true;
                            callback.onFetchComplete();
                        }
                        Log.d("formCountError", error.getMessage());
                    }
                };

                // More than 100 loaded forms switches to a one-time read. Otherwise the listener
                // stays attached and keeps group 0 live for this location.
                if(loadedUserForms != null && loadedUserForms.size() > 100) {
                    formActiononsQuery.addListenerForSingleValueEvent(valueEventListener);
                } else {
                    formActiononsQuery.addValueEventListener(valueEventListener);
                }
            }
        }
    }

    /**
     * Loads the shared forms stored under one location-role id and routes each one through
     * addLocationFormFromSnapshot with fromLocation set to true.
     */
    private void loadLocationUserForms(String locationId, FirebaseFetchCallback callback) {
        final String organization = DataUtils.getOrganization(getContext());
        if (organization != null && !organization.isEmpty()) { // Validate organization
            if (Helper.getUser(getContext()) != null) { // Ensure user is signed in

                // Get forms from location
                sharedFormsQuery = Helper.clientOrgRef(getContext())
                        .child(organization)
                        .child("forms")
                        .child("locationForms")
                        .child("user_forms")
                        .child(locationId)
                        .orderByChild("isShared")
                        .equalTo(true);


                sharedFormsQuery.keepSynced(true);

                // The one-time read processes every child of the snapshot in a loop and then
                // reports completion, whether or not data came back.
                if(loadedUserForms != null && loadedUserForms.size() > 100) {
                    sharedFormsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            hideProgress();
                            if (snapshot.getValue() != null) {
                                Log.d("ChunkLoader actionOn", snapshot.getValue() + "");
                                clearPendingCallbacks();
                                showExpandableList();
                                for (DataSnapshot snap : snapshot.getChildren()) {
                                    addLocationFormFromSnapshot( snap,  locationId,  true);
                                }
                            }

                            if (callback != null) {
                                callback.onFetchComplete();
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            if (callback != null) {
                                callback.onFetchComplete();
                            }
                        }
                    });
                } else {
                    // The live branch adds forms as children arrive and removes them through
                    // removeUserFormFromSnapshot with fromLocation true.
                    sharedFormsQuery.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
                            addLocationFormFromSnapshot( snapshot,  locationId,  true);
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                            removeUserFormFromSnapshot( snapshot,true);
                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

            } else {
                // No signed-in user: the spinner stops and a generic error toast is shown.
                hideProgress(); // Something went wrong, stop spinner

                // Show generic error if something went wrong
                showToast(getContext().getString(R.string.something_went_wrong));
            }
        } else {
            hideProgress(); // Something went wrong, stop spinner

            // Show generic error if something went wrong
            showToast(getContext().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Turns a category-to-forms map into folders named from categoryMaps. When group 1 already
     * holds folders, the new ones are merged in; otherwise group 1 is replaced. Either way the
     * list is shown and the timeout cancelled.
     */
    private void setCategorizedFormsInList(HashMap<String, ArrayList<UserForm>> sortedForms) {
        ArrayList<FormCategoryFolder> folderList = new ArrayList<>();

        for (String key : sortedForms.keySet()) {
            FormCategoryFolder categoryFolder = new FormCategoryFolder();
            if (sortedForms.get(key) != null) {
                categoryFolder.setUserForms(sortedForms.get(key));
                categoryFolder.setCategoryId(key);
                categoryFolder.setCategoryName(resolveCategoryName(key));
                folderList.add(categoryFolder);
            }
        }

        // Sorts folders by name with a case-sensitive compareTo, so "Zeta" sorts before "alpha". A
        // missing name resolves to "NO NAME" and sorts by that text.
        Collections.sort(folderList, (folder1, folder2) -> compareCategoryFolders(folder1, folder2));

        NewFormExpandableData folder = new NewFormExpandableData();
        folder.setFormCategoryFolders(folderList);

        // Merges only when group 1 already has at least one folder. The first batch goes through
        // the replacement branch below.
        if (expandableSections != null && expandableSections.get(1) != null && ((NewFormExpandableData) expandableSections.get(1)).getFormCategoryFolders() != null && ((NewFormExpandableData) expandableSections.get(1)).getFormCategoryFolders().size() > 0) {
            ArrayList<FormCategoryFolder> existingFolderList = ((NewFormExpandableData) expandableSections.get(1)).getFormCategoryFolders();

            for (FormCategoryFolder currentFolder : folderList) {
                if (!existingFolderList.contains(currentFolder)) {
                    existingFolderList.add(currentFolder);
                } else {
                    // The contains and indexOf calls rely on FormCategoryFolder equality. A folder
                    // judged equal has its new forms added to the existing folder, not added as a
                    // second folder.
                    mergeCategoryFolder(existingFolderList, currentFolder);
                }
            }

            Collections.sort(existingFolderList, (folder1, folder2) -> compareMergedCategoryFolders(folder1, folder2));
            ((NewFormExpandableData) expandableSections.get(1)).setFormCategoryFolders(existingFolderList);
            ((NewFormExpandableData) expandableSections.get(2)).setFormCategoryFolderUserForms(pendingUserForms);
        } else {
            if (expandableSections != null) {
                expandableSections.set(1, folder);
            }

        }
        // Cancels the timeout and reveals the list before the adapter gets the updated groups.
        clearPendingCallbacks();
        showExpandableList();
        hideProgress();
        adapter.setFormToFillList(expandableSections);
        adapter.notifyDataSetChanged();
        expandNonEmptyGroups();

    }

    /**
     * Both comparators order folders by name with String.compareTo, which is case-sensitive.
     */
    private static int compareCategoryFolders(FormCategoryFolder folder1, FormCategoryFolder folder2) {
        return folder1.getCategoryName().compareTo(folder2.getCategoryName());
    }

    private static int compareMergedCategoryFolders(FormCategoryFolder folder1, FormCategoryFolder folder2) {
        return folder1.getCategoryName().compareTo(folder2.getCategoryName());
    }

    /**
     * Adds each incoming form to the matching existing folder unless that folder already contains
     * it. If no folder matches, indexOf returns -1, get throws, and the catch only prints the
     * stack trace.
     */
    private void mergeCategoryFolder(ArrayList categoryFolderList, FormCategoryFolder categoryFolder) {
        try {
            int folderIndex = categoryFolderList.indexOf(categoryFolder);
            FormCategoryFolder folder = (FormCategoryFolder) categoryFolderList.get(folderIndex);
            if (folder != null) {
                for (UserForm userForm : categoryFolder.getUserForms()) {
                    if (!folder.getUserForms().contains(userForm)) {
                        folder.getUserForms().add(userForm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "name" string from the category's config map. It falls back to "NO NAME" when
     * categoryMaps is null, the key is missing, the entry is not a HashMap, or the name is not a
     * String.
     */
    private String resolveCategoryName(String key) {
        if (categoryMaps != null && categoryMaps.get(key) != null && categoryMaps.get(key) instanceof HashMap) {
            HashMap config = (HashMap) categoryMaps.get(key);
            if (config != null) {
                if (config.containsKey("name") && config.get("name") instanceof String) {
                    return ((String) config.get("name"));
                }
            }
        }

        return "NO NAME";
    }

    /**
     * Categorizes a user form based on its configuration category IDs.
     * Updates internal lists and triggers category-based grouping into the expandable list.
     */
    private void categorizeUserForm(UserForm userForm) {
        // A new map for every form, so each call carries only this one form's categories. Group 1
        // collects the full set through the merge in setCategorizedFormsInList.
        HashMap<String, ArrayList<UserForm>> sortedForms = new HashMap<>();
        // Get the category IDs tied to this form's config
        getFormsHelper().getUserFormCategoryId(getContext(), userForm).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<String>> task) throws Exception {
                if (task.getResult() != null) {
                    ArrayList<String> categoryIds = task.getResult();

                    // For each category, add this form to the respective group
                    for (String categoryId : categoryIds) {
                        ArrayList<UserForm> categoryForms;

                        // Example: a form in categories c1 and c2 triggers two updates, first
                        // {c1:[f]} and then {c1:[f], c2:[f]}. On the second merge, c1 already
                        // contains f and is not given a duplicate.
                        if (sortedForms.containsKey(categoryId)) {
                            categoryForms = sortedForms.get(categoryId);
                        } else {
                            categoryForms = new ArrayList<>();
                        }

                        if (categoryForms != null) {
                            categoryForms.add(userForm);

                            // Prevent adding same form twice
                            if (!allUserForms.contains(userForm)) {
                                if (pendingUserForms != null) {
                                    pendingUserForms.add(userForm);
                                }
                                allUserForms.add(userForm);
                            }

                            sortedForms.put(categoryId, categoryForms);

                        }

                        // Update adapter view
                        setCategorizedFormsInList(sortedForms);
                    }
                } else {
                    // No category info found, keep original unsorted display

                    if (!userForms.contains(userForm)) {
                        userForms.add(userForm);
                        allUserForms.add(userForm);
                    }

                    setFormsInList(userForms);
                }
                return null;
            }
        });
    }


    private void onFormOpened(){
     // Left Blank deliberately
    }

    /**
     * Looks only at the flat list, so unread forms that sit inside category folders do not raise
     * the flag.
     */
    private boolean hasUnreadForms(ArrayList<UserForm> userForms) {
        if (userForms != null) {
            for (UserForm uForm : userForms) {
                if (!uForm.isIsRead()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Posts the FORM bubble event with the unread flag, then sorts the combined action-ons by
     * reminder time. A new data object holding them replaces group 0.
     */
    private void publishActionOnList() {
        EventBus.getDefault().post(new BubbleEvent("FORM", hasUnreadForms(userForms), "new"));
        NewFormExpandableData sharedFormToFill = new NewFormExpandableData();
        try {
            // Sorts the shared list in place. If the comparator throws, for example on a null
            // entry, the exception is printed and publishing goes on with the list unsorted.
            Collections.sort(locationActionOns, (actionOn1, actionOn2) -> compareActionOnsByReminder(actionOn1, actionOn2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharedFormToFill.setFormActionOn(locationActionOns);

        expandableSections.set(0, sharedFormToFill);
        adapter.setFormToFillList(expandableSections);
        adapter.notifyDataSetChanged();
        expandNonEmptyGroups();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews(View view) {
        expandableListView = view.findViewById(R.id.newFormElv);
        // A zero divider height removes the default divider lines between groups and rows.
        expandableListView.setDividerHeight(0);
        emptyListText = view.findViewById(R.id.tvEmptyList);
        progressBar = view.findViewById(R.id.progressBar);
        searchEditText = view.findViewById(R.id.etSearch);
        searchCardView = view.findViewById(R.id.cvSearch);
        swipeRefreshLayout = view.findViewById(R.id.sRLNewForm);
    }




    /**
     * Callback from UserFormAdapter. It only marks the form read and runs the tracking hooks.
     * Opening the form happens in the adapter listener set in setupAdapter.
     */
    @Override
    public void onFormClicked(UserForm userForm, int pos) {

        if (userForm != null) {
            // Mark form as read
            if (getFormsHelper() != null) {
                getFormsHelper().setFormRead(getContext(), userForm);
            }

            // Log interaction
            recordFormClick(pos);
            onFormOpened();
        }

    }

    public void onFormFolderClicked(FormCategoryFolder formCategoryFolder, int pos) {

    }


    @Override
    public void onInfoClicked(UserForm userForm, int type) {

    }

    /**
     * Loads category names from the offline config file first, so folders can be named before the
     * network answers. It then attaches a live listener that replaces categoryMaps whenever the
     * node holds a map. A failure reading the file is ignored.
     */
    public void setCategoryMapsListener() {
        final String organization = DataUtils.getOrganization(getContext());
        if (!organization.isEmpty()) {
            // Try fetching config from offline file if available
            try {
                String uid = Helper.getUserUid(getContext());
                Object categoryMapsListDataSnap = ConfigFileManager.orgConfigValue(getContext(), "formCategories", uid, organization);
                if (categoryMapsListDataSnap instanceof JSONObject) {
                    categoryMaps = new HashMap<>(ConfigFileManager.toMap((JSONObject) categoryMapsListDataSnap));
                }
            } catch (Exception e) {
                // Suppressed: fall back to the live listener below
            }

            // Setup Firebase listener to fetch live category updates
            categoryConfigRef = Helper.clientOrgRef(getContext())
                    .child(organization)
                    .child("config")
                    .child("formCategories");
            categoryConfigRef.keepSynced(true);

            // Removing the old listener first ensures a refresh leaves only one listener on the
            // category node.
            removeCategoryListener();
            categoryMapsListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing node or a non-map value leaves the current categoryMaps untouched,
                    // so names from the file or an earlier fetch stay in use.
                    if (snapshot.getValue() != null && snapshot.getValue() instanceof HashMap) {
                        HashMap remoteCategoryMaps = (HashMap) snapshot.getValue();
                        categoryMaps = remoteCategoryMaps;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            };

            categoryConfigRef.addValueEventListener(categoryMapsListener);
        }
    }



    /**
     * Sorts the given list in place, newest createdAt first, and puts it into group 2. Example:
     * createdAt 2000 and 1000 give the order 2000, then 1000. An empty or null list shows the
     * no-forms message, and nothing is shown while the adapter is null.
     */
    private void setFormsInList(ArrayList<UserForm> sortedForms) {
        if (sortedForms != null && !sortedForms.isEmpty()) {
            showExpandableList();
            if(adapter != null ) {
                Collections.sort(sortedForms, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm one, UserForm other) {
                        return new Date(other.getCreatedAt()).compareTo(new Date(one.getCreatedAt()));
                    }
                });

                clearPendingCallbacks();
                hideProgress();
                NewFormExpandableData singleFolder = new NewFormExpandableData();
                singleFolder.setUserForm(sortedForms);
                singleFolder.setAllUserForms(allUserForms);
                expandableSections.set(2, singleFolder);
                adapter.setFormToFillList(expandableSections);
                adapter.notifyDataSetChanged();
                expandNonEmptyGroups();
            }
        } else {
            setNoForms(R.string.no_forms);
        }

    }

    /**
     * Expands every group that holds at least one folder, form or action-on. It never collapses a
     * group, so one the user collapsed by hand opens again on the next update.
     */
    private void expandNonEmptyGroups() {
        if (expandableSections != null) {
            for (int i = 0; i < expandableSections.size(); i++) {
                if ((expandableSections.get(i) != null && ((NewFormExpandableData) expandableSections.get(i)).getFormCategoryFolders() != null && ((NewFormExpandableData) expandableSections.get(i)).getFormCategoryFolders().size() > 0) || (expandableSections.get(i) != null && ((NewFormExpandableData) expandableSections.get(i)).getUserForm() != null && ((NewFormExpandableData) expandableSections.get(i)).getUserForm().size() > 0) || (expandableSections.get(i) != null && ((NewFormExpandableData) expandableSections.get(i)).getFormActionOn() != null && ((NewFormExpandableData) expandableSections.get(i)).getFormActionOn().size() > 0)) {
                    if (expandableListView != null) {
                        expandableListView.expandGroup(i);
                    }
                }
            }
        }
    }

    /**
     * Hides the search card as well as the list. showExpandableList restores only the list and the
     * empty text, so the search card stays hidden.
     */
    private void setNoForms(int emptyWarning) {
        searchCardView.setVisibility(GONE);
        expandableListView.setVisibility(GONE);
        emptyListText.setText(emptyWarning);
        emptyListText.setVisibility(VISIBLE);
    }

    private void setNoForms(String emptyWarning) {
        searchCardView.setVisibility(GONE);
        expandableListView.setVisibility(GONE);
        emptyListText.setText(emptyWarning);
        emptyListText.setVisibility(VISIBLE);
    }


    /**
     * Read when a form is opened, and sent as the attachmentForm extra.
     */
    public void setFormAttachment(boolean formAttachment) {
        this.formAttachment = formAttachment;
    }


    public boolean isFormAttachment() {
        return this.formAttachment;
    }


    public void setIssueTaskId(String id) {
        this.issueTaskId = id;
    }

    public void setIssueTaskName(String name) {
        this.issueTaskName = name;
    }

    public String getIssueTaskId() {
        return this.issueTaskId;
    }

    public String getIssueTaskName() {
        return this.issueTaskName;
    }

    public String getFormLinkType() {
        return formLinkType;
    }

    public void setFormLinkType(String formLinkType) {
        this.formLinkType = formLinkType;
    }

    /**
     * Performs a search filter on the adapter data when the user types into the search bar.
     * If the search query is empty, it re-expands the groups.
     *
     * @param query The current text in the search box.
     */
    public void afterTextChanged(String query) {
        // The text is lower-cased before being passed to the adapter's filter. An empty query then
        // re-expands the non-empty groups.
        if (adapter != null) {
            adapter.getFilter().filter(query.toString().toLowerCase()); // call adapter filter
        }
        if (query != null && query.isEmpty()) {
            expandNonEmptyGroups();
        }
    }

    /**
     * Created lazily. resetState sets it to null, so the next call after a detach builds a new
     * helper.
     */
    public FormsListHelper getFormsHelper() {
        if (formsHelper == null) {
            formsHelper = new FormsListHelper();
        }
        return formsHelper;
    }

    /**
     * Removes the category change listener from Firebase to avoid memory leaks
     * and duplicate callbacks when the view is destroyed or reloaded.
     */
    private void removeCategoryListener() {
        // Does nothing until setCategoryMapsListener has stored both the reference and the
        // listener.
        if (categoryConfigRef != null && categoryMapsListener != null) {
            categoryConfigRef.removeEventListener(categoryMapsListener);
        }
    }

    /**
     * Does nothing until loadActionOnLookups has stored both the query and the listener.
     */
    private void removeActionOnLookupsListener() {
        if (actionOnLookupsQuery != null && actionOnLookupsListener != null) {
            actionOnLookupsQuery.removeEventListener(actionOnLookupsListener);
        }
    }

    /**
     * Clears in-memory references and resets stored data states when the view is detached.
     */
    private void resetState() {
        // Clears only the helper and the loaded-form count. The form lists and the groups keep
        // their contents.
        formsHelper = null;
        if (loadedUserForms != null) {
            loadedUserForms.clear();
        }
    }

    /**
     * Removes a form from the category folders and drops folders left empty.
     *
     * @param form The form to remove.
     */
    private void removeUserFormFromSections(UserForm form) {
        // With the three groups built by addEmptySections, size minus 2 is index 1, the folder
        // group. Iterator.remove drops a folder emptied by the removal without disturbing the
        // loop.
        if(expandableSections.size() > 0) {
            if (((NewFormExpandableData) expandableSections.get(expandableSections.size() - 2)).getFormCategoryFolders().size() > 0) {
                Iterator<FormCategoryFolder> folderIterator = ((NewFormExpandableData) expandableSections.get(expandableSections.size() - 2)).getFormCategoryFolders().iterator();
                while (folderIterator.hasNext()) {
                    FormCategoryFolder formCategoryFolder = folderIterator.next();
                    ArrayList<UserForm> userFormList = formCategoryFolder.getUserForms();
                    // The match uses UserForm equality, which depends on the key and origin flag
                    // set by the caller before this call.
                    if (userFormList.contains(form)) {
                        userFormList.remove(userFormList.indexOf(form));
                        if (expandableSections.get(expandableSections.size() - 2) != null) {
                            if (userFormList.size() > 0) {
                                formCategoryFolder.setUserForms(userFormList);
                            } else {
                                folderIterator.remove();
                            }
                        }
                    }
                }
            }

            if(expandableSections.size() == 0){
                setNoForms(R.string.no_forms);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
