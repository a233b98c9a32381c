/*
 * Builds share-request maps from the given IDs, recipient lists and the stored user, then writes
 * each one under a freshly pushed key in the Firebase Realtime Database obtained from the SDK's
 * app instance. Most methods write to "newShareRequests"; shareNugget writes to "shareRequest".
 * shareIssue and shareNugget return a bolts Task that the write's completion listener finishes
 * with the new key. The other methods start the write and return at once. shareShift either hands
 * open shifts to shareOpenShift, which writes the shift straight into the organization's day list,
 * or pushes a share request that carries the shift data.
 */
package com.renrirel.knownuggetssdk.fbHelpers.share;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {

    /**
     * Sends a form response share; the sender uid written to the map comes from
     * Helper.getUserUid(context), and the organization comes from the user returned by
     * DataUtils.getUser.
     */
    public static void shareForm(final Context context, String senderId, String nuggetId, long dueDate, List<String> users,
                                 List<String> groups, List<String> roles, final String responseId, String initiatorId) {
        HashMap<String, Object> shareContentObject = new HashMap<>();
        User currentUser = DataUtils.getUser(context);
        Date date = new Date();
        shareContentObject.put("nuggetId", nuggetId);
        shareContentObject.put("senderId", Helper.getUserUid(context));
        shareContentObject.put("users", users);
        shareContentObject.put("groups", groups);
        shareContentObject.put("roles", roles);
        // ServerValue.TIMESTAMP is a placeholder the database server replaces with its own clock
        // in milliseconds at write time, unlike the other methods here, which stamp createdAt from
        // the device clock.
        shareContentObject.put("createdAt", ServerValue.TIMESTAMP);
        shareContentObject.put("organization", currentUser.getOrganization());
        shareContentObject.put("type", "response");
        shareContentObject.put("classificationType", "form");
        shareContentObject.put("submittedAt",dueDate);

        // The initiatorId key is written only for a non-null, non-empty value, so requests without
        // an initiator carry no such key at all.
        if (initiatorId != null && !initiatorId.isEmpty()) {
            shareContentObject.put("initiatorId", initiatorId);
        }

        // A dueDate of 0 is replaced by the current device time, so submittedAt is never stored as
        // 0: dueDate 0 stores date.getTime(), while dueDate 5000 stores 5000.
        if (dueDate == 0) {
            shareContentObject.put("submittedAt", date.getTime());
        } else {
            shareContentObject.put("submittedAt", dueDate);
        }
        shareContentObject.put("responseId", responseId);

        FirebaseDatabase database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference shareRef = database.getReference();
        // push() creates a unique, time-ordered child key on the client, so every call adds a new
        // request instead of replacing an earlier one.
        DatabaseReference newShareRequests = shareRef.child("newShareRequests").push();
        // No completion listener is attached, so the caller gets no signal of success or failure;
        // the method returns before the write reaches the server.
        newShareRequests.setValue(shareContentObject);
    }


    /**
     * Like shareIssueOffline but without roles or classificationType, and the returned Task
     * reports the outcome of the write.
     */
    public static Task<String> shareIssue(Context context, String senderId, String nuggetId, List<String> users,
                                          List<String> groups) {
        HashMap<String, Object> shareContentObject = new HashMap<>();
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        Date date = new Date();
        // Prefers the in-memory Helper.user and reads the user from shared preferences only when
        // that field is null.
        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }
        shareContentObject.put("authorId", senderId);
        shareContentObject.put("nuggetId", nuggetId);
        shareContentObject.put("senderId", Helper.getUserUid(context));
        shareContentObject.put("users", users);
        shareContentObject.put("groups", groups);
        shareContentObject.put("createdAt", date.getTime());
        shareContentObject.put("organization", user.getOrganization());
        // Joins first and last name with one space, e.g. "Ana" and "Li" give "Ana Li".
        shareContentObject.put("senderName", user.getFirstName(false) + " " + user.getLastName(false));
        shareContentObject.put("type", "issue");

        FirebaseDatabase database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference shareRef = database.getReference();
        DatabaseReference newShareRequests = shareRef.child("newShareRequests").push();
        // On failure the Task is faulted with the converted DatabaseException; on success its
        // result is the pushed key, which identifies the new request.
        newShareRequests.setValue(shareContentObject, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    tcs.setError(databaseError.toException());
                } else {
                    tcs.setResult(databaseReference.getKey());
                }
            }
        });
        // The Task is still pending when returned; callers must attach continuations to learn the
        // key or the error.
        return tcs.getTask();
    }


    /**
     * Writes an issue share tagged with classificationType "tasklist", without waiting for the
     * write to finish; the user comes from DataUtils.getUser rather than the cached Helper.user.
     */
    public static void shareIssueOffline(Context context, String senderId, String nuggetId, List<String> users,
                                         List<String> groups, List<String> roles) {
        HashMap<String, Object> shareContentObject = new HashMap<>();
        Date date = new Date();
        User user = DataUtils.getUser(context);

        shareContentObject.put("authorId", senderId);
        shareContentObject.put("nuggetId", nuggetId);
        shareContentObject.put("senderId", Helper.getUserUid(context));
        shareContentObject.put("users", users);
        shareContentObject.put("groups", groups);
        // The roles key is added only when a list is supplied, so requests without roles omit it.
        if (roles != null) {
            shareContentObject.put("roles", roles);
        }
        shareContentObject.put("createdAt", date.getTime());
        shareContentObject.put("organization", user.getOrganization());
        shareContentObject.put("senderName", user.getFirstName(false) + " " + user.getLastName(false));
        shareContentObject.put("type", "issue");
        shareContentObject.put("classificationType", "tasklist");

        FirebaseDatabase database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference shareRef = database.getReference();
        DatabaseReference newShareRequests = shareRef.child("newShareRequests").push();
        newShareRequests.setValue(shareContentObject);
    }





    /**
     * Writes to the "shareRequest" node rather than "newShareRequests", and the map has no type or
     * senderName entries, unlike the other share methods.
     */
    public static Task<String> shareNugget(Context context, String senderId, String nuggetId, List<String> users,
                                           List<String> groups) {
        HashMap<String, Object> shareContentObject = new HashMap<>();
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        Date date = new Date();
        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }
        shareContentObject.put("authorId", senderId);
        shareContentObject.put("nuggetId", nuggetId);
        shareContentObject.put("senderId", Helper.getUserUid(context));
        shareContentObject.put("users", users);
        shareContentObject.put("groups", groups);
        shareContentObject.put("organization", user.getOrganization());
        shareContentObject.put("createdAt", date.getTime());

        FirebaseDatabase database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference shareRef = database.getReference();
        DatabaseReference newShareRequests = shareRef.child("shareRequest").push();
        newShareRequests.setValue(shareContentObject, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    tcs.setError(databaseError.toException());
                } else {
                    tcs.setResult(databaseReference.getKey());
                }
            }
        });
        return tcs.getTask();
    }


    /**
     * classificationtype must be non-null, because equalsIgnoreCase is called on it below.
     */
    public static void shareNuggetOffline(Context context, String senderId, String nuggetId, List<String> users,
                                          List<String> groups, String classificationtype) {
        HashMap<String, Object> shareContentObject = new HashMap<>();
        Date date = new Date();
        User user = DataUtils.getUser(context);

        shareContentObject.put("authorId", senderId);
        shareContentObject.put("nuggetId", nuggetId);
        shareContentObject.put("senderId", Helper.getUserUid(context));
        shareContentObject.put("users", users);
        shareContentObject.put("groups", groups);
        shareContentObject.put("organization", user.getOrganization());
        shareContentObject.put("createdAt", date.getTime());
        shareContentObject.put("senderName", user.getFirstName(false) + " " + user.getLastName(false));
        shareContentObject.put("classificationType", classificationtype);
        // Only a tasks classification gets a type: "Tasks" or "tasks" store type "shared_task",
        // while "checklist" stores the classification with no type key.
        if (classificationtype.equalsIgnoreCase("tasks")) {
            shareContentObject.put("type", "shared_task");
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference shareRef = database.getReference();
        DatabaseReference newShareRequests = shareRef.child("newShareRequests").push();
        newShareRequests.setValue(shareContentObject);
    }


    /**
     * Open shifts skip the share request entirely; only closed shifts are sent to the listed users
     * and groups.
     */
    public static void shareShift(Context context, String senderId,
                                  List<String> users, List<String> groups,
                                  HashMap<String,Object> shiftdata, boolean isOpen) {
        if(isOpen){
            shareOpenShift(context, shiftdata);
        }else{
            HashMap<String, Object> shareContentObject = new HashMap<>();
            Date date = new Date();
            User user = DataUtils.getUser(context);
            String organization = DataUtils.getOrganization(context);
            // Pushing under organization/shifts/days/<shiftDay> only reserves a unique key here;
            // nothing is written to that location in this branch. shiftdata must hold a non-null
            // "shiftDay" value, since toString() is called on it.
            DatabaseReference newShiftRef = Helper.clientOrgRef(context).child(organization)
                    .child("shifts").child("days").child(shiftdata.get("shiftDay").toString()).push();
            String shiftid = newShiftRef.getKey();
            shareContentObject.put("authorId", senderId);
            // The reserved shift key is sent as nuggetId, so the request refers to a shift ID that
            // the caller's shift data does not itself contain.
            shareContentObject.put("nuggetId", shiftid);
            shareContentObject.put("senderId", Helper.getUserUid(context));
            if(!isOpen){
                shareContentObject.put("users", users);
                shareContentObject.put("groups", groups);
            }
            shareContentObject.put("createdAt", date.getTime());
            shareContentObject.put("organization", user.getOrganization());
            shareContentObject.put("senderName", user.getFirstName(false) + " " + user.getLastName(false));
            shareContentObject.put("type", "shift");
            shareContentObject.put("classificationType", "shift");
            // The whole shift map travels inside the request, so whatever processes
            // "newShareRequests" receives the shift details along with the reserved key.
            shareContentObject.put("shiftObject", shiftdata);
            // In this branch isOpen is false, so the stored value is null, which leaves isOpen out
            // of the written request.
            shareContentObject.put("isOpen", isOpen ? isOpen : null);
            FirebaseDatabase database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            DatabaseReference shareRef = database.getReference();
            DatabaseReference newShareRequests = shareRef.child("newShareRequests").push();
            newShareRequests.setValue(shareContentObject);
        }

    }

    /**
     * Mutates the caller's map: raiseNotification and userId are added to shiftObject itself, so
     * the caller sees these entries after the call.
     */
    private static void shareOpenShift(Context context, HashMap<String,Object> shiftObject){
        String organization = DataUtils.getOrganization(context);

        DatabaseReference newShiftRef = Helper.clientOrgRef(context).child(organization)
                .child("shifts").child("days").child(shiftObject.get("shiftDay").toString());

        shiftObject.put("raiseNotification", true);
        // The fixed "open-shift" userId stands in for an assigned user, marking the shift as
        // unclaimed.
        shiftObject.put("userId", "open-shift");

        // Each call pushes a new child under the day node, and no result is reported back to the
        // caller.
        newShiftRef.push().setValue(shiftObject);
    }
}
