/*
 * Writes automatic check-out events for the current user under the organization's attendanceEvents
 * node, reads back the most recent attendance event, and mirrors the organization's QR secret key
 * into shared preferences. Both check-out methods build the same event map and pick its key the
 * same way. With a cached check-in key, the record goes to "<key>||out" and links back through
 * clockInReferenceKey; otherwise a fresh push key is used. Each then clears the cached check-in
 * through NormalAttendanceHelper. The read resolves a Bolts Task from a single-value listener,
 * while the secret-key listener stays attached.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.util.Date;
import java.util.HashMap;

public class AttendanceFbHelper {

    private static final String TAG = "AttendanceFbHelper";

    public static void checkOutUserWhenLocationSwitchedOff(Context context, String cachedCheckInReferenceKey, String projectName) {
        String address = "Turned OFF";

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("event", "checkOut");
        // Here location is the plain string "Turned OFF", while other check-out paths store a
        // latitude/longitude/address map, so the location field can hold either shape.
        dataMap.put("location", address);
        dataMap.put("createdAt", new Date().getTime());
        dataMap.put("autoAttendance", true);
        dataMap.put("project", projectName);

        if (cachedCheckInReferenceKey != null && !cachedCheckInReferenceKey.isEmpty()) {
            dataMap.put("clockInReferenceKey", cachedCheckInReferenceKey);
        }

        // Precondition: DataUtils.getUser returns a user for this context, because getOrganization
        // is called without a null check.
        User u = DataUtils.getUser(context);
        String organization = u.getOrganization();

        DatabaseReference databaseReference;
        // Example: cached key "abc" gives the child "abc||out", so repeated check-outs for the
        // same check-in overwrite one record instead of adding new ones.
        if (cachedCheckInReferenceKey != null && !cachedCheckInReferenceKey.isEmpty()) {
            // checkout linked to the cached check-in
            databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .child(cachedCheckInReferenceKey + "||out");
        } else {
            // checkout without a check-in reference
            databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .push();
        }
        // The write is not awaited; the cached check-in is deleted on the next line while the
        // write may still be pending.
        databaseReference.setValue(dataMap);

        NormalAttendanceHelper.deleteCachedCheckIn(cachedCheckInReferenceKey, context, null);
    }

    public static void checkOutUserWhenSignedOut(final Context context, String projectName, final Location location,
                                                 String address, String cachedCheckInReferenceKey) {
        HashMap<String, Object> dataMap = new HashMap<>();
        HashMap<String, Object> loc = new HashMap<>();
        // Without a location the event has no location field at all, and the address is stored
        // only alongside coordinates.
        if (location != null) {
            double latitude;
            double longitude;
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            loc.put("latitude", latitude);
            loc.put("longitude", longitude);
            loc.put("address", address);

            dataMap.put("location", loc);
        }

        dataMap.put("event", "checkOut");
        dataMap.put("createdAt", new Date().getTime());
        dataMap.put("autoAttendance", true);
        dataMap.put("project", projectName);

        if (cachedCheckInReferenceKey != null && !cachedCheckInReferenceKey.isEmpty()) {
            dataMap.put("clockInReferenceKey", cachedCheckInReferenceKey);
        }

        User u = DataUtils.getUser(context);
        String organization = u.getOrganization();

        DatabaseReference databaseReference;
        if (cachedCheckInReferenceKey != null && !cachedCheckInReferenceKey.isEmpty()) {
            // checkout linked to the cached check-in
            databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .child(cachedCheckInReferenceKey + "||out");
        } else {
            // checkout without a check-in reference
            databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .push();
        }
        // Sign-out runs only after the write succeeds, so the write is made while the user is
        // still authenticated. On failure the user stays signed in and only a log line is written.
        databaseReference.setValue(dataMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.LOGE(TAG, "Checkout success");
                //after sending database update sign the user out
                FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtils.LOGE(TAG, "Checkout failed");
            }
        });

        // This runs as soon as the write is queued, independent of its success or failure
        // callbacks.
        NormalAttendanceHelper.deleteCachedCheckIn(cachedCheckInReferenceKey, context, null);
    }

    /**
     * Resolves with null when there is no cached user, no Firebase app instance, or no events.
     * Otherwise it resolves with the newest event by createdAt, with its key copied from the
     * snapshot key.
     */
    public static Task<AttendanceEvent> getLastAttendanceEvent(final Context context) {
        final TaskCompletionSource<AttendanceEvent> taskCompletionSource = new TaskCompletionSource<>();
        try {
            User user = DataUtils.getUser(context);
            if (user == null) {
                taskCompletionSource.setResult(null);
                return taskCompletionSource.getTask();
            }

            FirebaseApp app = KnowNuggetsSDK.getInstance().getAppInstance(context);
            if (app == null) {
                taskCompletionSource.setResult(null);
                return taskCompletionSource.getTask();
            }

            Query query = Helper.clientOrgRef(context)
                    .child(user.getOrganization())
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .orderByChild("createdAt")
                    .limitToLast(1);

            // keepSynced keeps this query's data mirrored locally, so the single read can be
            // answered from the synced cache.
            query.keepSynced(true);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.getValue() != null) {
                        // limitToLast(1) yields at most one child, so the loop sets the result at
                        // most once.
                        if (snapshot.getChildrenCount() > 0) {
                            for (DataSnapshot eventSnapshot : snapshot.getChildren()) {
                                AttendanceEvent attendanceEvent = eventSnapshot.getValue(AttendanceEvent.class);
                                if (attendanceEvent != null) {
                                    attendanceEvent.setKey(eventSnapshot.getKey());
                                    taskCompletionSource.setResult(attendanceEvent);
                                }
                            }
                        }
                    } else {
                        taskCompletionSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // trySetError does not throw if the task has already been completed.
                    taskCompletionSource.trySetError(databaseError.toException());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while building the query, such as from the Helper lookups, fail
            // the task instead of propagating to the caller.
            taskCompletionSource.trySetError(e);
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Does nothing when no organization is stored. The listener is persistent: every later change
     * to config/attendanceQRSecretKey rewrites kn_qr_secret_key, and each call attaches another
     * listener.
     */
    public static void syncSecretKey(final Context context) {
        String organization = DataUtils.getOrganization(context);
        if (organization != null && !organization.isEmpty()) {
            Query configRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("config")
                    .child("attendanceQRSecretKey");
            configRef.keepSynced(true);
            configRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing or non-string value stores an empty string, which replaces any
                    // previously saved key.
                    if (snapshot.getValue() != null && snapshot.getValue() instanceof String) {
                        String encyDecyKey = (String) snapshot.getValue();
                        SharePrefUtils.set(context, "KN_PREFS", "kn_qr_secret_key", encyDecyKey);
                    } else {
                        SharePrefUtils.set(context, "KN_PREFS", "kn_qr_secret_key", "");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
