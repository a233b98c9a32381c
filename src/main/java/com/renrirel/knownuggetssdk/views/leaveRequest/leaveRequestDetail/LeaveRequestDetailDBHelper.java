/*
 * Reads and writes employee requests (leave, overtime and attendance edits) in the Firebase
 * Realtime Database, under the organization node that DataUtils returns. Each request is stored
 * twice. The full record sits at <type>/responses/<employeeUid>/<requestKey>. A small status copy
 * sits at <type>/lookups/<managerUid>/<employeeUid>/requests/<requestKey>, next to the employee's
 * display name. The submit, approve, reject and cancel methods keep both copies in step. The key
 * from getSubmitResponseKey names the record that updateFormResponse and the submit methods write
 * to. Status changes go through transactions that check the current status first, and reads return
 * Bolts Tasks that one-shot listeners complete.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.Form;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Extends HashMapUtils, which supplies the static getStringFromMap used by the transaction
 * handlers. showToast is not declared here, so it also comes from HashMapUtils or one of its
 * supertypes. Every path starts at Helper.clientOrgRef(context).child(org), so an organization
 * string is needed before any read or write.
 */
public class LeaveRequestDetailDBHelper extends HashMapUtils {

    /**
     * Holds the push reference whose generated key names the leave response being built. It is
     * static, so every instance and screen shares one key until clearLeaveRequestRef resets it.
     */
    private static DatabaseReference submitResponseRef;

    /**
     * After this reset, the next getSubmitResponseKey call pushes a fresh child and returns a new
     * key. Call it once a request is finished so the next request does not reuse the old record.
     */
    public static void clearLeaveRequestRef() {
        if (submitResponseRef != null) {
            submitResponseRef = null;
        }
    }

    /**
     * Submits a leave request to a manager. It writes the manager-side lookup entry and the
     * employee's name, then merges the submission fields into the employee's response record.
     * startDate and endDate are stored exactly as passed, and halfDayLeaveType may be null.
     * Firebase treats a null map value as no child.
     */
    public void submitForm(Context context, User manager, long startDate, long endDate, String responseKey, String halfDayLeaveType) {

        // A missing manager or key ends the call quietly: nothing is written and nothing is
        // logged.
        if (manager == null || responseKey == null) {

            return;
        }

        String org = DataUtils.getOrganization(context);
        User User = DataUtils.getUser(context);
        // The employee key comes from DataUtils.getUser. If the organization is empty, only an
        // error is logged.
        if (!org.isEmpty()) {

            //making entry in ["leaveRequests"]/["lookups"]/[managerKey]/[employeeKey]/requests/[requestKey]
            DatabaseReference entryRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("lookups").child(manager.getKey()).child(User.getKey()).child("requests").child(responseKey);

            HashMap<String, Object> updates = new HashMap<>();
            updates.put("startDate", startDate);
            updates.put("endDate", endDate);
            updates.put("status", "pending");
            updates.put("halfDayLeaveType", halfDayLeaveType);
            updates.put("updatedAt", ServerValue.TIMESTAMP);

            // setValue replaces the whole lookup request node. Any earlier comment or other field
            // stored there is dropped and only these five fields remain. Each
            // ServerValue.TIMESTAMP is replaced by the server's clock when the write lands.
            entryRef.setValue(updates);

            // The display name sits beside "requests" under the employee key, so one name covers
            // every request from this employee to this manager. Each submission overwrites it with
            // the current first and last name.
            Helper.clientOrgRef(context).child(org).child("leaveRequests").child("lookups").child(manager.getKey()).child(User.getKey()).child("name").setValue(User.getFirstName(false) + " " + User.getLastName(false));

            //updating the form request response at the employee level
            DatabaseReference updateRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(User.getKey()).child(responseKey);

            // The offset is taken for the current instant, so daylight saving is included, and it
            // is stored in seconds. For example, a zone at +05:30 gives 19,800,000 ms, and
            // dividing by 1000 gives 19800. A zone at -04:00 gives -14400.
            TimeZone tz = TimeZone.getDefault();
            int offsetInMilliseconds = tz.getOffset(new Date().getTime());
            int tzOffset = offsetInMilliseconds / 1000;

            // Records who the request was sent to, with the manager's key and full name joined by
            // a single space.
            HashMap<String, Object> submittedTo = new HashMap<>();
            submittedTo.put("uid", manager.getKey());
            submittedTo.put("name", manager.getFirstName(false) + " " + manager.getLastName(false));

            HashMap<String, Object> updateMap = new HashMap<>();

            updateMap.put("startDate", startDate);
            updateMap.put("endDate", endDate);
            updateMap.put("status", "pending");
            updateMap.put("halfDayLeaveType", halfDayLeaveType);
            updateMap.put("isSubmitted", true);
            updateMap.put("tzOffset", tzOffset);
            updateMap.put("tz", tz.getID());
            updateMap.put("submittedAt", ServerValue.TIMESTAMP);
            updateMap.put("updatedAt", ServerValue.TIMESTAMP);
            updateMap.put("submittedTo", submittedTo);

            // updateChildren only sets the listed keys. Form answers that updateFormResponse
            // already wrote under "responses" stay in place, unlike the setValue used for the
            // lookup entry.
            updateRef.updateChildren(updateMap);
        } else {
            LogUtils.LOGE("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    /**
     * Returns the key of the current response record, creating it on first use. push() makes a
     * unique, time-ordered key on the client without a network round trip. Later calls return the
     * same key whatever context is passed, until clearLeaveRequestRef runs.
     */
    public static String getSubmitResponseKey(Context context) {
        String org = DataUtils.getOrganization(context);
        if (submitResponseRef == null) {
            // The organization and uid are read only when the reference is created. If the user or
            // organization changes, the cached reference still points at the old path until it is
            // cleared.
            submitResponseRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(Helper.getUserUid(context)).push();
        }
        return submitResponseRef.getKey();
    }

    /**
     * Maps each request kind to the top-level node name under the organization. updateFormResponse
     * and getRequestResponse use it to build "<node>/responses/<uid>/<key>" without a separate
     * method for each kind.
     */
    public enum RequestType {
        LEAVE_REQUEST("leaveRequests"),
        OVERTIME_REQUEST("overtimeRequests"),
        ATTENDANCE_EDIT_REQUEST("attendanceEditRequests");
        private final String nodeName;

        RequestType(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeName() {
            return nodeName;
        }
    }

    /**
     * Submits an overtime request. It does the same two writes as submitForm, but reads the
     * overtime values from the form answers in responseMap. Both writes use updateChildren, so
     * fields already present on either node are kept.
     */
    public void submitOTForm(Context context, User manager, String responseKey, HashMap<String, Object> responseMap) {

        if (manager == null || responseKey == null) {
            return;
        }

        String org = DataUtils.getOrganization(context);
        User User = DataUtils.getUser(context);
        if (!org.isEmpty()) {

            // Each value is read with getLongFromResponseMap, so a missing or non-numeric answer
            // becomes 0 rather than failing. For example, an "-ot-mins" of 90.0 decoded as a
            // Double becomes 90, and "abc" becomes 0.
            long otDate = getLongFromResponseMap(responseMap, "-ot-date", 0L);
            long otStartDate = getLongFromResponseMap(responseMap, "-ot-start-datetime", 0L);
            long otEndDate = getLongFromResponseMap(responseMap, "-ot-end-datetime", 0L);
            long otMins = getLongFromResponseMap(responseMap, "-ot-mins", 0L);


            DatabaseReference entryRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("lookups").child(manager.getKey()).child(User.getKey()).child("requests").child(responseKey);
            HashMap<String, Object> updateEntry = new HashMap<>();
            updateEntry.put("otDate", otDate);
            updateEntry.put("otStartDate", otStartDate);
            updateEntry.put("otEndDate", otEndDate);
            updateEntry.put("otMins", otMins);
            updateEntry.put("status", "pending");
            updateEntry.put("updatedAt", ServerValue.TIMESTAMP);
            // Unlike the leave flow, the lookup entry is merged rather than replaced. A comment or
            // respondedBy written earlier on this lookup node survives a resubmission.
            entryRef.updateChildren(updateEntry);

            Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("lookups").child(manager.getKey()).child(User.getKey()).child("name").setValue(User.getFirstName(false) + " " + User.getLastName(false));

            DatabaseReference updateRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("responses").child(User.getKey()).child(responseKey);
            TimeZone tz = TimeZone.getDefault();
            int offsetInMilliseconds = tz.getOffset(new Date().getTime());
            int tzOffset = offsetInMilliseconds / 1000;

            HashMap<String, Object> submittedTo = new HashMap<>();
            submittedTo.put("uid", manager.getKey());
            submittedTo.put("name", manager.getFirstName(false) + " " + manager.getLastName(false));
            // In the overtime and attendance flows, submittedTo also carries its own server
            // timestamp. The leave flow's submittedTo does not.
            submittedTo.put("createdAt", ServerValue.TIMESTAMP);

            HashMap<String, Object> updateMap = new HashMap<>();

            updateMap.put("otDate", otDate);
            updateMap.put("otStartDate", otStartDate);
            updateMap.put("otEndDate", otEndDate);
            updateMap.put("otMins", otMins);
            updateMap.put("status", "pending");
            updateMap.put("isSubmitted", true);
            updateMap.put("tzOffset", tzOffset);
            updateMap.put("tz", tz.getID());
            updateMap.put("submittedAt", ServerValue.TIMESTAMP);
            updateMap.put("updatedAt", ServerValue.TIMESTAMP);
            updateMap.put("submittedTo", submittedTo);

            updateRef.updateChildren(updateMap);


        } else {
            LogUtils.LOGE("LeaveRequestDetailDbHelper", "organization is empty");
        }


    }

    /**
     * Submits an attendance edit request. The parameter named User is the recipient: its key heads
     * the lookup path and fills submittedTo. self, from DataUtils, is the employee whose record is
     * written. Only the shift date is pulled from the form answers.
     */
    public void submitAttendanceEditForm(Context context, User User, String responseKey, HashMap<String, Object> responseMap) {
        if (User == null || responseKey == null) {

            return;
        }

        String org = DataUtils.getOrganization(context);
        User self = DataUtils.getUser(context);
        if (!org.isEmpty()) {

            // The shift date defaults to 0 when "-shift-date" is missing or cannot be parsed as a
            // number.
            long shiftDate = getLongFromResponseMap(responseMap, "-shift-date", 0L);

            // The lookup path is lookups/<recipient key>/<employee key>, the same shape as the
            // leave and overtime lookups.
            DatabaseReference entryRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("lookups").child(User.getKey()).child(self.getKey()).child("requests").child(responseKey);
            HashMap<String, Object> updateEntry = new HashMap<>();
            updateEntry.put("status", "pending");
            updateEntry.put("shiftDate", shiftDate);
            updateEntry.put("updatedAt", ServerValue.TIMESTAMP);
            entryRef.updateChildren(updateEntry);

            Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("lookups").child(User.getKey()).child(self.getKey()).child("name").setValue(self.getFirstName(false) + " " + self.getLastName(false));

            DatabaseReference updateRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("responses").child(self.getKey()).child(responseKey);
            TimeZone tz = TimeZone.getDefault();
            int offsetInMilliseconds = tz.getOffset(new Date().getTime());
            int tzOffset = offsetInMilliseconds / 1000;

            HashMap<String, Object> submittedTo = new HashMap<>();
            submittedTo.put("uid", User.getKey());
            submittedTo.put("name", User.getFirstName(false) + " " + User.getLastName(false));
            submittedTo.put("createdAt", ServerValue.TIMESTAMP);

            HashMap<String, Object> updateMap = new HashMap<>();

            updateMap.put("status", "pending");
            updateMap.put("isSubmitted", true);
            updateMap.put("tzOffset", tzOffset);
            updateMap.put("tz", tz.getID());
            updateMap.put("submittedAt", ServerValue.TIMESTAMP);
            updateMap.put("updatedAt", ServerValue.TIMESTAMP);
            updateMap.put("shiftDate", shiftDate);
            updateMap.put("status", "pending");
            updateMap.put("submittedTo", submittedTo);

            updateRef.updateChildren(updateMap);
        } else {
            LogUtils.LOGE("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    /**
     * Marks one leave response of the signed-in user to be kept synced. This runs on a Bolts
     * background thread, so the caller is not blocked. The null-or-empty organization check makes
     * it a no-op before an organization is known.
     */
    public static void syncLeaveResponses(Context context, String responseId) {
        String org = DataUtils.getOrganization(context);
        if (org != null && !org.isEmpty()) {
            // The returned Task is not kept, so callers cannot wait for this or see whether it
            // failed.
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(Helper.getUserUid(context)).child(responseId).keepSynced(true);
                    Log.d("leavehelper", "leaveSYNCED" + responseId);
                    return null;
                }
            });
        }
    }

    /**
     * The overtime twin of syncLeaveResponses, pointing at overtimeRequests/responses for the
     * signed-in user.
     */
    public static void syncOverTimeResponses(Context context, String responseId) {
        String org = DataUtils.getOrganization(context);
        if (org != null && !org.isEmpty()) {
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("responses").child(Helper.getUserUid(context)).child(responseId).keepSynced(true);
                    Log.d("overtimehelper", "otSYNCED" + responseId);
                    return null;
                }
            });
        }
    }

    /**
     * Keeps older call sites working by treating the form as a leave request.
     */
    public String updateFormResponse(Context context, String form, String responseId) {
        return updateFormResponse(context, form, responseId, RequestType.LEAVE_REQUEST);
    }

    /**
     * Stores form answers (a JSON string) into the signed-in user's response record for the given
     * request kind. It returns responseId after issuing the writes, or "" when the organization is
     * empty. The writes are not awaited, so a returned id does not mean the data has reached the
     * server.
     */
    public String updateFormResponse(Context context, String form, String responseId, RequestType requestType) {

        String org = DataUtils.getOrganization(context);
        if (!org.isEmpty()) {
            DatabaseReference userResponseRef = Helper.clientOrgRef(context).child(org).child(requestType.getNodeName()).child("responses").child(Helper.getUserUid(context)).child(responseId);
            // keepSynced asks the client to keep a local copy of this node. The per-kind helpers
            // below repeat this for leave and overtime on a background thread. Attendance edits
            // rely only on this call.
            userResponseRef.keepSynced(true);

            if (requestType == RequestType.OVERTIME_REQUEST) {
                syncOverTimeResponses(context, responseId);
            } else if (requestType == RequestType.LEAVE_REQUEST) {
                syncLeaveResponses(context, responseId);
            }

            // The same JSON is parsed twice: once into the typed FormUserResponse for its id,
            // response and overtime getters, and once into a raw map. The raw map lets the code
            // check whether "response" is a nested object and read keys that FormUserResponse does
            // not model.
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(form, FormUserResponse.class);
            HashMap<String, Object> formJsonMap = GsonWrapper.newInstance().fromJson(form, HashMap.class);

            // overtime and attendance edit forms also keep their dates at the root of the response
            if (requestType == RequestType.OVERTIME_REQUEST || requestType == RequestType.ATTENDANCE_EDIT_REQUEST) {

                String fid = formUserResponse != null ? formUserResponse.getId() : null;
                // A "-manager-contact" answer is written whole under responses/<id>, replacing
                // whatever was there before. The other branches merge fields instead.
                if (fid != null && fid.startsWith("-manager-contact")) {
                    if (formUserResponse.getResponse() != null) {
                        userResponseRef.child("responses").child(fid).setValue(formUserResponse.getResponse());
                    }
                } else if (formJsonMap.get("response") != null && formJsonMap.get("response") instanceof LinkedTreeMap) {
                    userResponseRef.child("responses").updateChildren((LinkedTreeMap<String, Object>) formJsonMap.get("response"));
                } else {
                    // Otherwise the whole top-level JSON, with keys such as "id" or "-shift-date",
                    // is merged into "responses" as it stands.
                    userResponseRef.child("responses").updateChildren(formJsonMap);
                }
                // copying the overtime and shift values to the root of the response
                if (formUserResponse.getOtDate() != 0L) {
                    userResponseRef.child("otDate").setValue(formUserResponse.getOtDate());
                }
                if (formUserResponse.getOtStartDate() != 0L) {
                    userResponseRef.child("otStartDate").setValue(formUserResponse.getOtStartDate());
                }
                if (formUserResponse.getOtEndDate() != 0L) {
                    userResponseRef.child("otEndDate").setValue(formUserResponse.getOtEndDate());
                }


                // otMins is copied only when it is a non-zero Long. A value held as any other
                // type, for example a Double such as 30.0, is not copied here.
                if ((formUserResponse.getOtMins() != null && formUserResponse.getOtMins() instanceof Long) && (((Long) formUserResponse.getOtMins()).longValue() != 0L)) {
                    userResponseRef.child("otMins").setValue(formUserResponse.getOtMins());
                }

                // The shift date reaches the root only when the raw map holds it as a Long. Other
                // numeric types are skipped.
                if ((formJsonMap.get("-shift-date") != null && formJsonMap.get("-shift-date") instanceof Long)) {
                    userResponseRef.child("shiftDate").setValue((formJsonMap.get("-shift-date")));
                }

            } else if (requestType == RequestType.LEAVE_REQUEST) {
                // For leave requests only one answer is stored: the response value, written under
                // its form id. An empty or null id writes nothing, although the key is still
                // returned.
                if (formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
                    userResponseRef.child("responses").child(formUserResponse.getId()).setValue(formUserResponse.getResponse());
                }
            }
            // The caller gets back the same key it passed in, which lets it chain on the key it
            // already had.
            return responseId;

        } else {
            LogUtils.LOGE("LeaveRequestDetailDbHelper", "organization is empty");
        }


        // The empty string signals that no organization was available and nothing was written.
        return "";
    }

    // reads a numeric value stored as Long, Double, Integer or String, falling back to the default
    private long getLongFromResponseMap(HashMap map, String key, long defaultValue) {
        // For example, Long 120 gives 120, Integer 45 gives 45, Double 90.7 gives 90 (longValue
        // truncates toward zero), String "15" gives 15, and String "1.5" gives the default. A null
        // map, a missing key, or any other type such as Boolean also gives the default.
        if (map != null && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof Long) {
                return (Long) value;
            }
            if (value instanceof Double) {
                return ((Double) value).longValue();
            }
            if (value instanceof Integer) {
                return ((Integer) value).longValue();
            }
            if (value instanceof String) {
                try {
                    return Long.parseLong((String) value);
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Turns one image into a Base64 string using BitmapHelper. Any exception from loading or
     * encoding is swallowed, and the result stays null. null therefore means either a bitmap that
     * could not be decoded or a failure.
     */
    public static String getBase64FromImageUri(Context context, Uri imageUri) {
        String result = null;
        try {
            Bitmap bmp = BitmapHelper.getImageBitmapFromUri(context, imageUri);
            if (bmp != null) {
                result = BitmapHelper.bitmapToBase64(bmp);
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Encodes several images, all or nothing. If any image gives no bitmap, or any step throws,
     * the result is null rather than a shorter list. For example, with three URIs where the second
     * cannot be decoded, null is returned, not one string. An empty input list gives an empty
     * list, and a null list throws inside the try, which gives null.
     */
    public static ArrayList<String> getBase64FromImageUri(Context context, ArrayList<Uri> imageUris) {
        ArrayList<String> result = null;
        try {
            result = new ArrayList<>();
            for (Uri imageUri : imageUris) {
                Bitmap bmp = BitmapHelper.getImageBitmapFromUri(context, imageUri);
                if (bmp != null) {
                    result.add(BitmapHelper.bitmapToBase64(bmp));
                } else {
                    result = null;
                    break;
                }
            }

        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Lets the signed-in manager reject an employee's leave request (uid is the employee). A
     * transaction on the full record sets the rejected status, comment and responder. From inside
     * that same handler it merges matching fields into the manager's lookup entry. Rejecting is
     * allowed from pending or approved, so an approved request can still be withdrawn.
     */
    public void rejectLeaveRequest(final Context context, final String uid, final String requestKey, final String rejectionComment) {

        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        // The full record is addressed by the employee's uid. The lookup below is addressed by the
        // signed-in user's key, so only a lookup filed under this manager is updated.
        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(uid).child(requestKey);

        // runTransaction reads the node, passes it to doTransaction, and writes the result only if
        // the server value has not changed meanwhile. Otherwise the handler runs again with the
        // newer value. This way two managers acting at once cannot both base their update on a
        // stale status.
        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                // If the value is not a HashMap, for example null because no local copy is loaded
                // yet, the data goes back untouched. The database then reruns the handler with the
                // server's value if the two differ.
                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    // Any other status, such as rejected or cancelled, leaves the record unchanged
                    // and shows an error toast instead.
                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved")
                    ) {
                        HashMap<String, Object> respByHm = new HashMap<>();
                        respByHm.put("name", User.getFirstName(false) + " " + User.getLastName(false));
                        respByHm.put("uid", Helper.getUserUid(context));
                        respByHm.put("createdAt", ServerValue.TIMESTAMP);

                        requestHm.put("status", "rejected");
                        requestHm.put("updatedAt", ServerValue.TIMESTAMP);
                        requestHm.put("comment", rejectionComment);
                        requestHm.put("respondedBy", respByHm);

                        // The modified map replaces the node's value, so every field not changed
                        // here is written back as it was read.
                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("lookups").child(User.getKey()).child(uid).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("status", "rejected");
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("comment", rejectionComment);
                        // This write is issued from inside doTransaction, not after the commit, so
                        // it is sent each time the handler reaches this branch, including runs
                        // that the transaction later retries.
                        lookupRequestRef.updateChildren(updates);

                    } else {
                        // The toast is posted to the main looper so it is shown from the UI
                        // thread, whichever thread runs the transaction handler.
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                // Success is returned both when the record was changed and when it was left as
                // read. The caller only learns of a refused transition through the toast.
                return Transaction.success(mutableData);
            }

            // The outcome is not passed anywhere. Callers get no signal when the transaction
            // commits or fails.
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Same flow as rejectLeaveRequest, but it approves, and only from pending. An already
     * approved, rejected or cancelled request gets the error toast and no change.
     */
    public void approveLeaveRequest(final Context context, final String uid, final String requestKey, final String approvalComment) {

        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(uid).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending")) {
                        HashMap<String, Object> respByHm = new HashMap<>();
                        respByHm.put("name", User.getFirstName(false) + " " + User.getLastName(false));
                        respByHm.put("uid", Helper.getUserUid(context));
                        respByHm.put("createdAt", ServerValue.TIMESTAMP);

                        requestHm.put("status", "approved");
                        requestHm.put("updatedAt", ServerValue.TIMESTAMP);
                        requestHm.put("comment", approvalComment);
                        requestHm.put("respondedBy", respByHm);

                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("lookups").child(User.getKey()).child(uid).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("status", "approved");
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("comment", approvalComment);
                        lookupRequestRef.updateChildren(updates);

                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });

    }

    /**
     * Lets the signed-in employee cancel their own leave request. The full record is found under
     * their own key, and the lookup under mngrUid, which must be the manager it was submitted to
     * for the right lookup to change. Cancelling is allowed from pending or approved.
     */
    public void cancelLeaveRequest(final Context context, final String requestKey, String mngrUid) {
        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(User.getKey()).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved")) {
                        requestHm.put("status", "cancelled");
                        // Cancellation stamps cancelledAt and leaves updatedAt and respondedBy on
                        // the full record as they were. Only the lookup gets a new updatedAt.
                        requestHm.put("cancelledAt", ServerValue.TIMESTAMP);
                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("lookups").child(mngrUid).child(User.getKey()).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("status", "cancelled");
                        lookupRequestRef.updateChildren(updates);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Overtime version of approveLeaveRequest. It uses the same pending-only rule, the same
     * fields, and the lookup under the signed-in manager's key, but on the overtimeRequests node.
     */
    public void approveOverTimeRequest(final Context context, final String uid, final String requestKey, final String approvalComment) {

        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("responses").child(uid).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending")) {
                        HashMap<String, Object> respByHm = new HashMap<>();
                        respByHm.put("name", User.getFirstName(false) + " " + User.getLastName(false));
                        respByHm.put("uid", Helper.getUserUid(context));
                        respByHm.put("createdAt", ServerValue.TIMESTAMP);

                        requestHm.put("status", "approved");
                        requestHm.put("updatedAt", ServerValue.TIMESTAMP);
                        requestHm.put("comment", approvalComment);
                        requestHm.put("respondedBy", respByHm);

                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("lookups").child(User.getKey()).child(uid).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("status", "approved");
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("comment", approvalComment);
                        lookupRequestRef.updateChildren(updates);

                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });

    }

    /**
     * Overtime version of rejectLeaveRequest. It accepts pending or approved records and writes
     * the rejection to both the full record and the signed-in manager's lookup entry.
     */
    public void rejectOverTimeRequest(final Context context, final String uid, final String requestKey, final String rejectionComment) {

        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("responses").child(uid).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved")
                    ) {
                        HashMap<String, Object> respByHm = new HashMap<>();
                        respByHm.put("name", User.getFirstName(false) + " " + User.getLastName(false));
                        respByHm.put("uid", Helper.getUserUid(context));
                        respByHm.put("createdAt", ServerValue.TIMESTAMP);

                        requestHm.put("status", "rejected");
                        requestHm.put("updatedAt", ServerValue.TIMESTAMP);
                        requestHm.put("comment", rejectionComment);
                        requestHm.put("respondedBy", respByHm);

                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("lookups").child(User.getKey()).child(uid).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("status", "rejected");
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("comment", rejectionComment);
                        lookupRequestRef.updateChildren(updates);

                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Overtime version of cancelLeaveRequest. The employee's own record is transacted, and the
     * lookup is found under the mngrUid passed in.
     */
    public void cancelOverTimeRequest(final Context context, final String requestKey, String mngrUid) {
        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("responses").child(User.getKey()).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved")) {
                        requestHm.put("status", "cancelled");
                        requestHm.put("cancelledAt", ServerValue.TIMESTAMP);
                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("overtimeRequests").child("lookups").child(mngrUid).child(User.getKey()).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("status", "cancelled");
                        lookupRequestRef.updateChildren(updates);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Attendance edit version of rejectLeaveRequest. Pending or approved records may be rejected,
     * with the comment and responder stored on the record and the comment copied to the lookup.
     */
    public void rejectAttendanceEditRequest(final Context context, final String uid, final String requestKey, final String rejectionComment) {

        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("responses").child(uid).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved")
                    ) {
                        HashMap<String, Object> respByHm = new HashMap<>();
                        respByHm.put("name", User.getFirstName(false) + " " + User.getLastName(false));
                        respByHm.put("uid", Helper.getUserUid(context));
                        respByHm.put("createdAt", ServerValue.TIMESTAMP);

                        requestHm.put("status", "rejected");
                        requestHm.put("updatedAt", ServerValue.TIMESTAMP);
                        requestHm.put("comment", rejectionComment);
                        requestHm.put("respondedBy", respByHm);

                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("lookups").child(User.getKey()).child(uid).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("status", "rejected");
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("comment", rejectionComment);
                        lookupRequestRef.updateChildren(updates);

                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Attendance edit version of approveLeaveRequest, with one extra value. shouldUpdate is stored
     * as shouldUpdateShift on both the full record and the lookup, so either copy tells readers
     * whether the approved edit should be applied to the shift.
     */
    public void approveAttendanceEditRequest(final Context context, final String uid, final String requestKey, final String approvalComment, final boolean shouldUpdate) {

        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("responses").child(uid).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending")) {
                        HashMap<String, Object> respByHm = new HashMap<>();
                        respByHm.put("name", User.getFirstName(false) + " " + User.getLastName(false));
                        respByHm.put("uid", Helper.getUserUid(context));
                        respByHm.put("createdAt", ServerValue.TIMESTAMP);

                        requestHm.put("status", "approved");
                        requestHm.put("updatedAt", ServerValue.TIMESTAMP);
                        requestHm.put("comment", approvalComment);
                        // The flag is written only on approval. Rejected or cancelled records
                        // never get this key from this class.
                        requestHm.put("shouldUpdateShift", shouldUpdate);
                        requestHm.put("respondedBy", respByHm);

                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("lookups").child(User.getKey()).child(uid).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("status", "approved");
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("comment", approvalComment);
                        updates.put("shouldUpdateShift", shouldUpdate);
                        lookupRequestRef.updateChildren(updates);

                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Attendance edit version of cancelLeaveRequest. The record is found under the employee's own
     * key, and the lookup under mngrUid.
     */
    public void cancelAttendanceEditRequest(final Context context, final String requestKey, String mngrUid) {
        String org = DataUtils.getOrganization(context);
        final User User = DataUtils.getUser(context);

        DatabaseReference requestRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("responses").child(User.getKey()).child(requestKey);

        requestRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {

                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> requestHm = (HashMap<String, Object>) mutableData.getValue();
                    String status = HashMapUtils.getStringFromMap(requestHm, "status");

                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved")) {
                        requestHm.put("status", "cancelled");
                        requestHm.put("cancelledAt", ServerValue.TIMESTAMP);
                        mutableData.setValue(requestHm);

                        //updating the lookups
                        DatabaseReference lookupRequestRef = Helper.clientOrgRef(context).child(org).child("attendanceEditRequests").child("lookups").child(mngrUid).child(User.getKey()).child("requests").child(requestKey);
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("updatedAt", ServerValue.TIMESTAMP);
                        updates.put("status", "cancelled");
                        lookupRequestRef.updateChildren(updates);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> showError(context));
                    }

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }

            private void showError(Context context) {
                showToast(context, "Error occurred");
            }

        });
    }

    /**
     * Fetches a leave response once as a map, or null when the node does not exist. The task fails
     * with the database error, or with "organization is empty" when no organization is set.
     */
    public Task<HashMap<String, Object>> getLeaveResponse(Context context, String responseKey, String uid) {

        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(uid).child(responseKey);
            ref.keepSynced(true);
            // The listener removes itself on its first callback. That makes this a one-shot read
            // that, after keepSynced, can be answered from the synced local copy.
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> hm = (HashMap<String, Object>) snapshot.getValue();
                        taskCompletionSource.setResult(hm);
                    } else {
                        // A missing node completes the task with a null result, not an error, so
                        // callers must check for null.
                        taskCompletionSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    ref.removeEventListener(this);
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Delegates to getRequestResponse with the overtime node. The raw Task it returns is exposed
     * with the map type.
     */
    public Task<HashMap<String, Object>> getOverTimeResponse(Context context, String responseKey, String uid) {
        return getRequestResponse(context, responseKey, uid, RequestType.OVERTIME_REQUEST);
    }

    /**
     * Delegates to getRequestResponse with the attendance edit node.
     */
    public Task<HashMap<String, Object>> getAttendanceEditResponse(Context context, String responseKey, String uid) {
        return getRequestResponse(context, responseKey, uid, RequestType.ATTENDANCE_EDIT_REQUEST);
    }

    /**
     * Returns the stored form answers of a leave response as a JSON string. It gives "" when the
     * record is missing, has no "responses" child, or that child is empty.
     */
    public static Task<String> getFormResponse(Context context, String responseKey, String uid) {

        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            // The path is built from the signed-in user's uid via Helper, not from the uid
            // parameter, so this only reads the caller's own records.
            DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("leaveRequests").child("responses").child(Helper.getUserUid(context)).child(responseKey);
            Log.d("leavehelper", "ref:::: " + ref.toString());
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.d("leavehelper", "val:::: " + snapshot.getValue());
                    ref.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> hm = (HashMap<String, Object>) snapshot.getValue();
                        if (hm.containsKey("responses")) {
                            HashMap<String, Object> responseMap = (HashMap<String, Object>) hm.get("responses");
                            if (responseMap != null && !responseMap.isEmpty()) {
                                // Every completion is guarded by isCompleted, because a Bolts
                                // TaskCompletionSource may only be completed once.
                                if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult(GsonWrapper.newInstance().toJson(responseMap));
                                }
                            } else {
                                if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult("");
                                }
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult("");
                            }
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult("");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    ref.removeEventListener(this);
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads one leave request's status from a manager's lookup entry, given the manager, employee
     * and request keys. A missing node or a non-string value gives "" rather than an error, so ""
     * means no known status.
     */
    public static Task<String> getStatusFromLookUps(Context context, String requestKey, String uid, String mngrUid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            DatabaseReference ref = Helper.clientOrgRef(context)
                    .child(org)
                    .child("leaveRequests")
                    .child("lookups")
                    .child(mngrUid)
                    .child(uid)
                    .child("requests")
                    .child(requestKey)
                    .child("status");
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        // A status stored as anything other than a String, such as a number, is
                        // reported as "".
                        if (snapshot.getValue() instanceof String) {
                            taskCompletionSource.setResult((String) snapshot.getValue());
                        } else {
                            taskCompletionSource.setResult("");
                        }

                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    ref.removeEventListener(this);
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads a leave request's status from the employee's full record at
     * responses/<uid>/<requestKey>/status, using the same "" rules as the lookup read.
     */
    public static Task<String> getStatusFromResponse(Context context, String requestKey, String uid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            DatabaseReference ref = Helper.clientOrgRef(context)
                    .child(org)
                    .child("leaveRequests")
                    .child("responses")
                    .child(uid)
                    .child(requestKey)
                    .child("status");
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof String) {
                            taskCompletionSource.setResult((String) snapshot.getValue());
                        } else {
                            taskCompletionSource.setResult("");
                        }

                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    ref.removeEventListener(this);
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads an overtime request's status from the employee's full record, using the same one-shot
     * listener pattern and "" for a missing or non-string value.
     */
    public static Task<String> getStatusFromOverTimeResponse(Context context, String requestKey, String uid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            DatabaseReference ref = Helper.clientOrgRef(context)
                    .child(org)
                    .child("overtimeRequests")
                    .child("responses")
                    .child(uid)
                    .child(requestKey)
                    .child("status");
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof String) {
                            taskCompletionSource.setResult((String) snapshot.getValue());
                        } else {
                            taskCompletionSource.setResult("");
                        }

                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    ref.removeEventListener(this);
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads an overtime status from a manager's lookup entry. This version uses
     * addListenerForSingleValueEvent, which calls back once and detaches itself, so no manual
     * removal is needed. A null value fails the instanceof check and also gives "".
     */
    public static Task<String> getOTStatusFromLookUps(Context context, String requestKey, String uid, String mngrUid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            Query query = Helper.clientOrgRef(context)
                    .child(org)
                    .child("overtimeRequests")
                    .child("lookups")
                    .child(mngrUid)
                    .child(uid)
                    .child("requests")
                    .child(requestKey)
                    .child("status");
            query.keepSynced(true);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() instanceof String) {
                        taskCompletionSource.setResult((String) snapshot.getValue());
                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads an overtime status from the employee's full record with a single-value listener. A
     * missing or non-string value gives "".
     */
    public static Task<String> getOTStatusFromResponse(Context context, String requestKey, String uid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            Query query = Helper.clientOrgRef(context)
                    .child(org)
                    .child("overtimeRequests")
                    .child("responses")
                    .child(uid)
                    .child(requestKey)
                    .child("status");
            query.keepSynced(true);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() instanceof String) {
                        taskCompletionSource.setResult((String) snapshot.getValue());
                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads an attendance edit status from a manager's lookup entry, using the same single-value
     * pattern as getOTStatusFromLookUps.
     */
    public static Task<String> getAttEditStatusFromLookUps(Context context, String requestKey, String uid, String mngrUid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            Query query = Helper.clientOrgRef(context)
                    .child(org)
                    .child("attendanceEditRequests")
                    .child("lookups")
                    .child(mngrUid)
                    .child(uid)
                    .child("requests")
                    .child(requestKey)
                    .child("status");
            query.keepSynced(true);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() instanceof String) {
                        taskCompletionSource.setResult((String) snapshot.getValue());
                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads an attendance edit status from the employee's full record, using the same single-value
     * pattern.
     */
    public static Task<String> getAttEditStatusFromResponse(Context context, String requestKey, String uid) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {
            Query query = Helper.clientOrgRef(context)
                    .child(org)
                    .child("attendanceEditRequests")
                    .child("responses")
                    .child(uid)
                    .child(requestKey)
                    .child("status");
            query.keepSynced(true);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() instanceof String) {
                        taskCompletionSource.setResult((String) snapshot.getValue());
                    } else {
                        taskCompletionSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Stores the signature string under the answers of the signed-in user's leave response.
     * setValue replaces any earlier signature. The path uses only the organization, the signed-in
     * uid and requestKey.
     */
    public void saveSignature(Context context, String managerUid, long shiftDate, String signatureData, String requestKey) {
        String org = DataUtils.getOrganization(context);
        if (!org.isEmpty()) {
            DatabaseReference ref = Helper.clientOrgRef(context)
                    .child(org)
                    .child("leaveRequests")
                    .child("responses")
                    .child(Helper.getUserUid(context))
                    .child(requestKey)
                    .child("responses")
                    .child("signatureData");
            ref.setValue(signatureData);

        } else {
            LogUtils.LOGE("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    /**
     * Deletes the signed-in user's whole leave response record, including status and answers.
     * Lookup entries under managers are not touched.
     */
    public void removeFormResponses(Context context, String requestKey) {
        String org = DataUtils.getOrganization(context);
        if (!org.isEmpty()) {
            DatabaseReference ref = Helper.clientOrgRef(context)
                    .child(org)
                    .child("leaveRequests")
                    .child("responses")
                    .child(Helper.getUserUid(context))
                    .child(requestKey);
            ref.removeValue();

        } else {
            LogUtils.LOGE("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }


    /**
     * Fetches the organization's overtime form configuration map from config/otRequestForm. It
     * reads the same node as getFormHashMap(context, true) and returns null when the node is
     * absent.
     */
    public Task<HashMap<String, Object>> getOverTimeFormHashMap(Context context) {

        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);
        if (!org.isEmpty()) {

            DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("config").child("otRequestForm");
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> hm = (HashMap<String, Object>) snapshot.getValue();
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(hm);
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
            });

        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }


    /**
     * Default overload that asks for the leave request form.
     */
    public Task<HashMap<String, Object>> getFormHashMap(Context context) {
        return getFormHashMap(context, false);
    }

    /**
     * Overload that chooses between the overtime and leave forms, never the attendance form.
     */
    public Task<HashMap<String, Object>> getFormHashMap(Context context, boolean isOverTimeRequest) {
        return getFormHashMap(context, isOverTimeRequest, false);
    }

    /**
     * Reads the configured form definition for the chosen request kind from the organization's
     * config node, once. It returns the map, null when it is not set, or an error task when the
     * organization is empty.
     */
    public Task<HashMap<String, Object>> getFormHashMap(Context context, boolean isOverTimeRequest, boolean isAttendanceRequest) {

        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        // The attendance flag takes precedence. For example, (true, true) gives "attRequestForm",
        // (true, false) gives "otRequestForm" and (false, false) gives "leaveRequestForm".
        String formKey = isAttendanceRequest ? "attRequestForm" : (isOverTimeRequest ? "otRequestForm" : "leaveRequestForm");

        if (!org.isEmpty()) {


            DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("config").child(formKey);
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> hm = (HashMap<String, Object>) snapshot.getValue();
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(hm);
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
            });

        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Loads a form definition from forms/nuggets/<formKey> and maps it onto Form with Firebase's
     * class mapping. This read uses no keepSynced.
     */
    public Task<Form> getForm(Context context, String formKey) {
        TaskCompletionSource<Form> taskCompletionSource = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {

            DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("forms").child("nuggets").child(formKey);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.getValue() != null) {
                        Form form = snapshot.getValue(Form.class);
                        if (form != null) {
                            // The node key is not part of the stored value, so it is copied onto
                            // the Form here for callers that need to know which form they hold.
                            form.setKey(snapshot.getKey());
                        }
                        taskCompletionSource.setResult(form);
                    } else {
                        taskCompletionSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Default overload that loads the leave form template.
     */
    public Task<String> getFormHtmlTemplate(Context context) {
        return getFormHtmlTemplate(context, false);
    }

    /**
     * Overload for the leave or overtime template. It never asks for the attendance template.
     */
    public Task<String> getFormHtmlTemplate(Context context, boolean forOverTimeRequest) {
        return getFormHtmlTemplate(context, forOverTimeRequest, false);
    }

    /**
     * Resolves the config key for the webview form and completes the task with the string stored
     * there. Overtime and attendance requests may use a key from the mirrored preferences, while
     * leave requests always use a fixed key.
     */
    public Task<String> getFormHtmlTemplate(Context context, boolean forOverTimeRequest, boolean forAttendanceRequest) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        if (forAttendanceRequest || forOverTimeRequest) {
            PreferenceMirrorHelper.getMirroredPreferences(context).continueWith(new Continuation<Preferences, Object>() {
                @Override
                public Object then(@NonNull Task<Preferences> task) {
                    // falls back to the default webview form node when no key is configured
                    String key = "webview_form_url_v5";
                    // The preferences key is used only when the preference task produced a result,
                    // was neither cancelled nor faulted, and has a non-empty webview key.
                    // Otherwise the default set just above is kept.
                    if (task.getResult() != null && !task.isCancelled() && !task.isFaulted() && !task.getResult().getFormWebviewKey().isEmpty()) {
                        key = task.getResult().getFormWebviewKey();
                    }

                    // This runs inside the continuation, so the returned task completes only after
                    // both the preferences lookup and the config read have finished.
                    fetchWebviewConfigUrl(LeaveRequestDetailDBHelper.this, context, key, taskCompletionSource);

                    return null;
                }
            });
        } else {
            // Leave requests skip the preferences lookup and read their fixed key straight away.
            loadWebviewConfigUrl(context, "webview_form_url_v2", taskCompletionSource);
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Reads one string from the top-level config node of the SDK's app database, not the
     * organization-scoped client reference. The shared TaskCompletionSource gets that string, null
     * when the key is absent, or the database error.
     */
    private void loadWebviewConfigUrl(Context context, String key, TaskCompletionSource<String> taskCompletionSource) {
        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("config").child(key);
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {
                    String htmlTemplate = snapshot.getValue(String.class);
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(htmlTemplate);
                    }
                } else {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setError(error.toException());
                }
            }
        });
    }

    /**
     * A static bridge that runs loadWebviewConfigUrl on the instance it is given. The anonymous
     * continuation passes its outer instance explicitly.
     */
    private static void fetchWebviewConfigUrl(LeaveRequestDetailDBHelper leaveRequestDetailDBHelper, Context context, String key, TaskCompletionSource<String> taskCompletionSource) {
        leaveRequestDetailDBHelper.loadWebviewConfigUrl(context, key, taskCompletionSource);
    }


    /**
     * Shared one-shot reader for any RequestType: it reads <node>/responses/<uid>/<responseKey>
     * into a map, or null when the node is missing. Like getLeaveResponse, the listener detaches
     * on its first callback, and the task fails when the organization is empty.
     */
    private Task getRequestResponse(Context context, String responseKey, String uid, RequestType requestType) {

        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String org = DataUtils.getOrganization(context);

        if (!org.isEmpty()) {

            DatabaseReference ref = Helper.clientOrgRef(context).child(org).child(requestType.getNodeName()).child("responses").child(uid).child(responseKey);
            ref.keepSynced(true);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ref.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> hm = (HashMap<String, Object>) snapshot.getValue();
                        taskCompletionSource.setResult(hm);
                    } else {
                        taskCompletionSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    ref.removeEventListener(this);
                    taskCompletionSource.setError(error.toException());
                }
            });

        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }
        return taskCompletionSource.getTask();
    }

}
