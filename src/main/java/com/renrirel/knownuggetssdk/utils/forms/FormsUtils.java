/*
 * Keeps a user's form drafts and their submitted or received responses in the Firebase Realtime
 * Database, under the organization and user returned by DataUtils and Helper, and keeps a per-form
 * list in shared preferences. Draft writes and removals touch
 * forms/UserDrafts/<uid>/<formId>/<draftKey>. Each such change is mirrored as a form link on a
 * task or an issue, chosen by whether a type string equals "tasks" ignoring case. The two Firebase
 * readers return bolts Tasks. These finish at once with an empty list when organization, user or
 * form id is missing, and otherwise with one item per child of the queried node. Each method reads
 * org and uid again, so no call order is required.
 */
package com.renrirel.knownuggetssdk.utils.forms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.tasknew.TaskFBHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Only static helpers and no fields, so every method can be called without an instance.
 */
public class FormsUtils {

    /**
     * Forwards to addEditedFormsToFb with the arguments shifted: userId is stored as the draft's
     * value, userDraftKey becomes the draft key under the form, and notificationType becomes the
     * string compared with "tasks" to pick task or issue.
     */
    public static void addEditedForms(Context context, String formId, long userId, String userDraftKey, String nId, String type, String notificationType, String formName) {
        Log.e("FormsUtils","" + "addEditedForms() called");
        FormsUtils.addEditedFormsToFb(context, formId, userId, userDraftKey, nId, type, notificationType, formName);

    }

    /**
     * isAlreadyPresent is passed on as isFormSubmitted, so true also sets the nugget's
     * isFormSubmitted flag.
     */
    public static void removeEditedForms(Context context, String formId, String userDraftKey, String nId, String notificationType, boolean isAlreadyPresent){
        FormsUtils.removeEditedFormsFromFb(context, formId, userDraftKey, nId, notificationType,isAlreadyPresent);
    }

    /**
     * Stores time at UserDrafts/<uid>/<formId>/<localPushId>, so one form can hold several drafts
     * keyed by their push ids. Nothing is written when org, uid or formId is empty or time is 0.
     */
    public static void addEditedFormsToFb(Context context, String formId, long time, String localPushId, String nId, String type, String userDraftKey, String formName) {
        final String org = DataUtils.getOrganization(context);
        final String uid = Helper.getUserUid(context);
        if (org != null && !org.isEmpty() && uid != null && !uid.isEmpty() && formId != null && !formId.isEmpty() && time != 0) {

            String pushId = String.valueOf(time);

            Helper.clientOrgRef(context).child(org).child("forms").child("UserDrafts").child(uid).child(formId).child(localPushId).setValue(time);
            // The form link is attached only when both nId and type are non-empty; otherwise only
            // the draft entry is written.
            if (nId != null && !nId.isEmpty() && type != null && !type.isEmpty()){
                // The link has the shape {type: "form_draft", value: {draftId, formId, name}} and
                // is passed with the push id and the "form_link" tag.
                HashMap<String, Object> formLink = new HashMap<>();
                HashMap<String, Object> values = new HashMap<>();
                values.put("draftId", localPushId);
                values.put("formId", formId);
                values.put("name", formName);

                formLink.put("type", "form_draft");
                formLink.put("value", values);
                    // This parameter picks the target: "tasks" in any letter case goes to the task
                    // helper, and null or any other value goes to IssueFbHelper.
                    if (userDraftKey != null && userDraftKey.equalsIgnoreCase("tasks")){
                        TaskFBHelper.Companion.setFormUpdate(context, nId, formLink, localPushId, "form_link");
                    } else {
                        IssueFbHelper.setFormUpdate(context, nId, formLink, localPushId, "form_link");
                    }

                }
        }
    }

    /**
     * Deletes the draft node keyed by nId, not by draftKey; draftKey only has to be non-empty for
     * the delete to run.
     */
    public static void deleteEditedFormsFb(Context context, String formId, String draftKey, String nId){
        final String org = DataUtils.getOrganization(context);
        final String uid = Helper.getUserUid(context);
        if (context == null || formId == null || nId == null || draftKey == null || draftKey.isEmpty() || formId.isEmpty() || nId.isEmpty()){
            return;
        }
        Helper.clientOrgRef(context).child(org).child("forms").child("UserDrafts").child(uid).child(formId).child(nId).removeValue();
    }

    /**
     * Reverses addEditedFormsToFb for one draft: it deletes the draft entry, removes its form
     * link, and when isFormSubmitted is true marks the owning nugget as submitted.
     */
    private static void removeEditedFormsFromFb(Context context, String formId, String draftKey, String nId, String notificationType, boolean isFormSubmitted) {

        final String org = DataUtils.getOrganization(context);
        final String uid = Helper.getUserUid(context);
        if (org != null && !org.isEmpty() && uid != null && !uid.isEmpty() && formId != null && !formId.isEmpty() ) {

                // The delete, the link removal and the submitted flag run only when draftKey is
                // non-empty.
                if (draftKey != null && !draftKey.isEmpty()){
                    // Setting null deletes the entry; the link is then removed with the same
                    // draftKey, so both must use the key the draft was added with.
                    Helper.clientOrgRef(context).child(org).child("forms").child("UserDrafts").child(uid).child(formId).child(draftKey).setValue(null);
                    // For "tasks" the flag is written under nuggets/tasks/<nId>; in the other
                    // branch notificationType itself is used as the collection name under nuggets.
                    if (notificationType != null && notificationType.equalsIgnoreCase("tasks")){
                        TaskFBHelper.Companion.removeFormUpdate(context, nId, draftKey);
                        if (isFormSubmitted){
                            Helper.clientOrgRef(context).child(org).child("nuggets").child("tasks").child(nId).child("isFormSubmitted").setValue(true);
                        }

                    } else {
                        IssueFbHelper.removeFormUpdate(context, nId, draftKey);
                        // A null notificationType still removes the issue link but skips the flag,
                        // since there is no collection name to write under.
                        if (isFormSubmitted && notificationType != null){
                            Helper.clientOrgRef(context).child(org).child("nuggets").child(notificationType).child(nId).child("isFormSubmitted").setValue(true);
                        }
                    }

                }

        }

    }

    /**
     * Treats the stored string as a JSON array of user ids for formId and removes one id. Example:
     * with ["12","34"] stored and userId 12, ["34"] is written back; with only ["34"] and userId
     * 34 the list empties and an empty string is stored.
     */
    public static void removeEditedFormsSP(Context context, String formId, long userId) {

        ArrayList<String> submitList = null;
        String value = getString(context, "form_prefs", formId);
        if (!value.isEmpty()) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            submitList = GsonWrapper.newInstance().fromJson(value, type);
        }

        if (submitList != null && !submitList.isEmpty()) {
            // List.remove(Object) drops only the first match, so a duplicated id leaves one copy
            // behind; an absent id leaves the list unchanged, but it is still written back.
            submitList.remove(String.valueOf(userId));

            if (submitList.isEmpty()){
                SharePrefUtils.set(context, "form_prefs", formId, "");
            } else {
                SharePrefUtils.set(context, "form_prefs", formId, GsonWrapper.newInstance().toJson(submitList));
            }

        }

    }


    /**
     * Returns a new empty list when nothing is stored, and otherwise the list parsed from the
     * stored JSON.
     */
    public static ArrayList<String> getEditedForms(Context context, String formId) {

        ArrayList<String> submitList = new ArrayList<>();
        String value = getString(context, "form_prefs", formId);
        if (!value.isEmpty()) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            submitList = GsonWrapper.newInstance().fromJson(value, type);
            return submitList;
        }

        return submitList;

    }

    /**
     * Reads the user's drafts for formId once. Each child key becomes a DraftForm's responseKey
     * and its value, as a string, the timestamp; for example, a child "k1" holding 123 gives
     * responseKey "k1" and timeStamp "123".
     */
    public static Task<ArrayList<DraftForm>> getEditedFormsFb(Context context, String formId){
        final TaskCompletionSource<ArrayList<DraftForm>> taskCompletionSource = new TaskCompletionSource<>();
        final String org = DataUtils.getOrganization(context);
        final String uid = Helper.getUserUid(context);
        final ArrayList<DraftForm> formsList = new ArrayList<>();
        if (org == null || org.isEmpty() || uid == null || uid.isEmpty()) {
            taskCompletionSource.setResult(formsList);
            return taskCompletionSource.getTask();
        }
        if (formId == null || formId.isEmpty()){
            taskCompletionSource.setResult(formsList);
            return taskCompletionSource.getTask();
        }

        Query query = Helper.clientOrgRef(context).child(org).child("forms").child("UserDrafts").child(uid).child(formId);
        // keepSynced keeps this path cached locally and up to date, so later reads of it can be
        // served from the cache.
        query.keepSynced(true);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    HashMap<String, Object> map = (HashMap) snapshot.getValue();
                    Set<String> mapKeys = map.keySet();
                    for (String key: mapKeys) {
                        DraftForm draftForm = new DraftForm();
                        draftForm.setTimeStamp(map.get(key).toString());
                        draftForm.setResponseKey(key);
                        formsList.add(draftForm);
                    }
                    taskCompletionSource.setResult(formsList);
                } else {
                    taskCompletionSource.setResult(formsList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read, for example one denied by database rules, fails the Task with
                // the converted exception instead of returning an empty list.
                taskCompletionSource.setError(error.toException());
            }
        });
        return taskCompletionSource.getTask();


    }

    /**
     * Calls the four-argument overload with an empty string as its last argument; the callers in
     * this class pass "form_prefs" and a form id.
     */
    public static String getString(Context mCtx, String key, String d_value) {
        return getString(mCtx, key, d_value, "");
    }

    /**
     * Same removal as removeEditedFormsFromFb but without the submitted flag: it deletes the draft
     * under localPushKey and removes its link from the task when type is "tasks" ignoring case,
     * and from the issue otherwise.
     */
    public static void removeDraftFormFromTask(Context context, String formId, String localPushKey, String nId, String type){
        final String org = DataUtils.getOrganization(context);
        final String uid = Helper.getUserUid(context);
        if (org != null && !org.isEmpty() && uid != null && !uid.isEmpty() && formId != null && !formId.isEmpty() ){

            if (localPushKey != null && !localPushKey.isEmpty()){
                Helper.clientOrgRef(context).child(org).child("forms").child("UserDrafts").child(uid).child(formId).child(localPushKey).setValue(null);
                if (type != null && type.equalsIgnoreCase("tasks")){
                    TaskFBHelper.Companion.removeFormUpdate(context, nId, localPushKey);
                } else {
                    IssueFbHelper.removeFormUpdate(context, nId, localPushKey);
                }
            }
        }
    }

    /**
     * Stores Value under key in the preferences file named KEY; apply() updates memory at once and
     * writes to disk in the background.
     */
    public static void set(Context ctx1, String KEY, String key, String Value) {

        SharedPreferences pref;
        pref = ctx1.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, Value);
        editor.apply();

    }

    public static String getString(Context mCtx, String key, String d_value, String d_value_for_github_app) {
        return SharePrefUtils.getString(mCtx, key, d_value, d_value_for_github_app);
    }

    /**
     * Reads the user's response lookups for formId: isInbox false reads submittedResponses and
     * true reads receivedResponses. Each child key becomes both the key and the responseId of a
     * ResponsesForm filled from that child's fields.
     */
    public static Task<ArrayList<ResponsesForm>> getMyResponsesFormsFb(Context context, String formId, boolean isInbox){
        final TaskCompletionSource<ArrayList<ResponsesForm>> taskCompletionSource = new TaskCompletionSource<>();
        final String org = DataUtils.getOrganization(context);
        final String uid = Helper.getUserUid(context);
        final ArrayList<ResponsesForm> responseList = new ArrayList<>();
        if (org == null || org.isEmpty() || uid == null || uid.isEmpty()) {
            taskCompletionSource.setResult(responseList);
            return taskCompletionSource.getTask();
        }

        if (formId == null || formId.isEmpty()){
            taskCompletionSource.setResult(responseList);
            return taskCompletionSource.getTask();
        }


        Query query;
        if (!isInbox){
            query = Helper.clientOrgRef(context).child(org).child("forms").child("Lookups").child(uid).child("submittedResponses").child(formId);
        } else {
            query = Helper.clientOrgRef(context).child(org).child("forms").child("Lookups").child(uid).child("receivedResponses").child(formId);
        }

        query.keepSynced(true);

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Removing the listener on its first callback makes this a one-shot read, so the
                // Task's result is set only once.
                query.removeEventListener(this);

                if (snapshot.getValue() != null) {
                    HashMap<String, Object> map = (HashMap) snapshot.getValue();
                    Set<String> mapKeys = map.keySet();
                    for (String key: mapKeys) {
                        ResponsesForm responsesForm = new ResponsesForm();
                        responsesForm.setKey(key);
                        responsesForm.setResponseId(key);
                        // Each try block stands alone, and a wrongly typed field skips the rest of
                        // its block. For example, a non-string userName leaves the map, userId and
                        // optional fields unset, but the entry is still added with its key.
                        try {
                            responsesForm.setCreatedAt(((HashMap<String, Long>)map.get(key)).get("createdAt"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            HashMap<String, Object> submittedResponse = (HashMap<String, Object>) map.get(key);
                            responsesForm.setCreatedAt((Long) submittedResponse.get("createdAt"));
                            responsesForm.setName((String) submittedResponse.get("userName"));
                            responsesForm.setResponsesFormMap(submittedResponse);
                            responsesForm.setUserId((String) submittedResponse.get("userId"));
                            // sno, senderName, status and receiverName are optional; when a key is
                            // absent, that field keeps its default.
                            if (submittedResponse.containsKey("sno")){
                                responsesForm.setSno((String) submittedResponse.get("sno"));
                            }

                            if (submittedResponse.containsKey("senderName")){
                                responsesForm.setSenderName((String) submittedResponse.get("senderName"));
                            }

                            if (submittedResponse.containsKey("status")){
                                responsesForm.setStatus((String) submittedResponse.get("status"));
                            }
                            if (submittedResponse.containsKey("receiverName")){
                                responsesForm.setReceiverName((String) submittedResponse.get("receiverName"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        responseList.add(responsesForm);
                    }
                    taskCompletionSource.setResult(responseList);
                } else {
                    taskCompletionSource.setResult(responseList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                query.removeEventListener(this);
                taskCompletionSource.setError(error.toException());
            }
        });
        return taskCompletionSource.getTask();

    }
}
