/*
 * Reads form categories and shared user forms from an organization's branch of Firebase Realtime
 * Database. It records form analytics by pushing entries onto the root analyticsRequest list of
 * the SDK's app. Reads resolve Bolts Tasks from listeners that remove themselves on their first
 * snapshot, and the category reads resolve with null instead of failing. Loading the user form
 * list also records a received event for each form not yet flagged as received. The only shared
 * state is a static set of form keys whose category nodes have already been marked keepSynced.
 */
package com.renrirel.knownuggetssdk.fbHelpers.forms;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class FormsListHelper {

    private static final String TAG = "FormListHelper";
    /**
     * A concurrent set, so add is atomic across threads and returns true only the first time a key
     * is added in this process. getUserFormCategoryId relies on this to call keepSynced once per
     * form key.
     */
    private static final Set<String> sKeepSyncedFormKeys = ConcurrentHashMap.newKeySet();

    /**
     * Writes a sent analytics record for the nugget key, or writes nothing when the SDK has no app
     * instance for this context. The write is not awaited and its outcome is not reported.
     */
    public static void setFormSentAnalytics(Context context, String key) {
        if(KnowNuggetsSDK.getInstance().getAppInstance(context) == null){
            return;
        }
        String organizationKey = DataUtils.getOrganization(context);

        FirebaseDatabase db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference dbRef = db.getReference();
        Date currentDateTime = new Date();

        HashMap<String, Object> analyticsRequestMap = new HashMap<>();
        // createdAt is the device clock in epoch milliseconds.
        analyticsRequestMap.put("createdAt", currentDateTime.getTime());
        analyticsRequestMap.put("event", "sent");
        analyticsRequestMap.put("nuggetId", key);
        analyticsRequestMap.put("nuggetType", "form");
        analyticsRequestMap.put("organization", organizationKey);
        analyticsRequestMap.put("userId", Helper.getUserUid(context));

        // push creates a new child with a generated, time-ordered key, so repeated calls add
        // separate records.
        dbRef.child("analyticsRequest").push().setValue(analyticsRequestMap);
    }

    /**
     * Resolves with the raw map stored at config/formCategories. It resolves with null when the
     * organization is empty, the node is absent or not stored as a map, or the read is cancelled,
     * and it never sets an error.
     */
    public Task<HashMap<String, Object>> getCategoryMaps(Context context) {

        TaskCompletionSource<HashMap<String, Object>> task = new TaskCompletionSource<>();

        String organization = DataUtils.getOrganization(context);
        if(!organization.isEmpty()) {
            DatabaseReference formCategoryRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("config")
                    .child("formCategories");
            formCategoryRef.keepSynced(true);
            formCategoryRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    formCategoryRef.removeEventListener(this);
                    // A node stored as a list or a scalar deserializes to another type, fails the
                    // instanceof check and gives null.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                        HashMap<String, Object> categoryMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        // The isCompleted checks stop a second callback from setting a result
                        // twice, which Bolts rejects with an exception.
                        if (!task.getTask().isCompleted()) {
                            task.setResult(categoryMap);
                        }
                    } else {
                        if (!task.getTask().isCompleted()) {
                            task.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!task.getTask().isCompleted()) {
                        task.setResult(null);
                    }
                }
            });
        } else {
            task.setResult(null);
        }

        return task.getTask();
    }

    /**
     * Returns the child keys under forms/nuggetCategories/<form key>, in the map's iteration
     * order; for {c1: true, c2: true} the list holds c1 and c2. It returns null, not an empty
     * list, for an empty organization, a null form or key, an empty or non-map node, or a
     * cancelled read.
     */
    public Task<ArrayList<String>> getUserFormCategoryId(final Context context, final UserForm userForm) {

        TaskCompletionSource<ArrayList<String>> task = new TaskCompletionSource<>();
        final ArrayList<String> catList = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);

        if (!organization.isEmpty() && (userForm != null) && (userForm.getKey() != null) && !userForm.getKey().isEmpty()) {
            //get categories
            final DatabaseReference formCategoryRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("nuggetCategories")
                    .child(userForm.getKey());
            // Perform only once
            if (sKeepSyncedFormKeys.add(userForm.getKey())) {
                formCategoryRef.keepSynced(true);
            }
            formCategoryRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    formCategoryRef.removeEventListener(this);
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                        HashMap<String, Object> categoryMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        if (categoryMap != null && categoryMap.size() > 0) {
                            for (String key : categoryMap.keySet()) {
                                catList.add(key);
                            }
                            if (!task.getTask().isCompleted()) {
                                task.setResult(catList);
                            }
                        } else {
                            if (!task.getTask().isCompleted()) {
                                task.setResult(null);
                            }
                        }
                    } else {
                        if (!task.getTask().isCompleted()) {
                            task.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    formCategoryRef.removeEventListener(this);
                    if (!task.getTask().isCompleted()) {
                        task.setResult(null);
                    }
                }
            });
        } else {
            task.setResult(null);
        }
        return task.getTask();
    }

    /**
     * Uses the same query as FormSyncHelper.getUserFormList, but sets keepSynced on the filtered
     * query. Each loaded form is also passed to setFormRead and setFormReceived before the list is
     * resolved.
     */
    public Task<ArrayList<UserForm>> getUserFormList(final Context context) {

        final TaskCompletionSource<ArrayList<UserForm>> task = new TaskCompletionSource<>();

        String organization = DataUtils.getOrganization(context);
        if(!organization.isEmpty()) {

            DatabaseReference userFormsRef = Helper.clientOrgRef(context)
                    .child(organization).child("forms")
                    .child("user_forms")
                    .child(Helper.getUserUid(context));

            // Logs the full database path at error level on every call.
            LogUtils.LOGE(TAG, "DBRef - getUserFormList() : " + userFormsRef.toString());
            Query sharedUserFormRef = userFormsRef.orderByChild("isShared").equalTo(true);
            sharedUserFormRef.keepSynced(true);
            sharedUserFormRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    sharedUserFormRef.removeEventListener(this);
                    ArrayList<UserForm> userFormArrayList = new ArrayList<>();
                    if (dataSnapshot.getValue() != null) {

                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            UserForm userForm = child.getValue(UserForm.class);
                            if (userForm != null) {
                                userForm.setKey(child.getKey());
                                userFormArrayList.add(userForm);
                                // These run once per form on each load, before the task completes.
                                setFormRead(context, userForm);
                                setFormReceived(context, userForm);
                            }
                        }
                        task.setResult(userFormArrayList);
                    } else {
                        task.setResult(userFormArrayList);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    sharedUserFormRef.removeEventListener(this);
                    task.setError(databaseError.toException());
                }
            });

        } else {
            task.setError(new Exception("organization is empty"));
        }

        return task.getTask();
    }

    /**
     * Skips forms already flagged as received, and contexts with no SDK app instance. Otherwise it
     * writes a received record shaped like setFormSentAnalytics, using the form key as nuggetId.
     * The isReceived flag is read here, not set.
     */
    public void setFormReceived(final Context context, UserForm userForm) {

        if(userForm.isIsReceived() || KnowNuggetsSDK.getInstance().getAppInstance(context) == null){
            return;
        }

        String organizationKey = DataUtils.getOrganization(context);

        FirebaseDatabase db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference dbRef = db.getReference();
        Date currentDateTime = new Date();

        HashMap<String, Object> analyticsRequestMap = new HashMap<>();
        analyticsRequestMap.put("createdAt", currentDateTime.getTime());
        analyticsRequestMap.put("event", "received");
        analyticsRequestMap.put("nuggetId", userForm.getKey());
        analyticsRequestMap.put("nuggetType", "form");
        analyticsRequestMap.put("organization", organizationKey);
        analyticsRequestMap.put("userId", Helper.getUserUid(context));

        dbRef.child("analyticsRequest").push().setValue(analyticsRequestMap);

    }

    public void setFormRead(final Context context, UserForm userForm) {
    }
}
