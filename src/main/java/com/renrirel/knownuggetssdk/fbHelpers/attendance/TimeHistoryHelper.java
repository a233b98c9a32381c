/*
 * Reads a user's attendance data from Firebase Realtime Database and returns each result as a
 * Bolts Task, completed from a one-shot value listener. Cached check-ins are read from the
 * organization's attendanceCacheData node for the signed-in uid. Recent check-ins come from a root
 * attendanceEvents node, and older pages come from the organization's attendanceEvents node for a
 * given user; both are ordered by key. Each query is marked keepSynced before it is read, so the
 * client holds those paths locally and later reads can be answered while offline. The methods
 * share no state and can be called in any order.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;

public class TimeHistoryHelper {


    /**
     * Resolves with each cached event that deserializes, keyed by its child key. It never fails: a
     * cancelled read, a missing user or an empty organization all resolve with an empty list
     * instead of an error.
     */
    public static Task<ArrayList<AttendanceEvent>> getCachedAttendanceEvents(Context context) {

        TaskCompletionSource<ArrayList<AttendanceEvent>> task = new TaskCompletionSource<>();
        User user = DataUtils.getUser(context);
        if (user != null && !user.getOrganization().isEmpty()) {

            final ArrayList<AttendanceEvent> attendanceEventArrayList = new ArrayList<>();

            Query attendanceTimeRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceCacheData").child(Helper.getUserUid(context));

            // Keeps this path mirrored on the device, so the single read below can be served from
            // local data when offline; the other queries in this file use keepSynced for the same
            // reason.
            attendanceTimeRef.keepSynced(true);

            attendanceTimeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.getValue() != null) {

                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // Each child is converted on its own. A child that throws during
                            // conversion is dropped, so the remaining events are still returned.
                            try {
                                AttendanceEvent attendanceEvent = child.getValue(AttendanceEvent.class);
                                if (attendanceEvent != null) {
                                    attendanceEvent.setKey(child.getKey());
                                    attendanceEventArrayList.add(attendanceEvent);
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                    task.setResult(attendanceEventArrayList);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A cancelled read is reported as success with the still empty list, so
                    // callers cannot tell it apart from having no cached events.
                    task.setResult(attendanceEventArrayList);
                }
            });

        } else {
            task.setResult(new ArrayList<AttendanceEvent>());
        }
        return task.getTask();
    }

    /**
     * Unlike the cached read, this uses the root of the SDK's own FirebaseDatabase app and the uid
     * directly. A cancelled read fails the task with the database exception.
     */
    public static Task<ArrayList<AttendanceEvent>> getLatestCheckInEvents(Context context, int NoOfDays) {

        TaskCompletionSource<ArrayList<AttendanceEvent>> task = new TaskCompletionSource<>();

        final ArrayList<AttendanceEvent> attendanceEventArrayList = new ArrayList<>();

        FirebaseDatabase db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));

        // Keys sort ascending, so limitToLast keeps the NoOfDays greatest keys. For example, with
        // keys k1 to k5 and NoOfDays 3, the result is k3, k4, k5, oldest first.
        Query attendanceChecksRef = db.getReference()
                .child("attendanceEvents")
                .child(Helper.getUserUid(context))
                .orderByKey()
                .limitToLast(NoOfDays);

        attendanceChecksRef.keepSynced(true);
        attendanceChecksRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                    for (DataSnapshot dataSnapshotChild: dataSnapshot.getChildren()) {
                        AttendanceEvent attendanceEvent = dataSnapshotChild.getValue(AttendanceEvent.class);
                        if (attendanceEvent != null) {
                            attendanceEvent.setKey(dataSnapshotChild.getKey());
                            attendanceEventArrayList.add(attendanceEvent);
                        }
                    }
                }

                task.setResult(attendanceEventArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                task.setError(databaseError.toException());
            }
        });

        return task.getTask();
    }

    /**
     * Pages backwards from earliestCheckInDate and returns up to NoOfDays events whose keys sort
     * before it, oldest first. The path is built from the user's organization and key.
     */
    public static Task<ArrayList<AttendanceEvent>> getOldCheckInEvents(final Context context, int NoOfDays, final String earliestCheckInDate, String organizationId, User user) {

        TaskCompletionSource<ArrayList<AttendanceEvent>> task = new TaskCompletionSource<>();

        final ArrayList<AttendanceEvent> attendanceEventArrayList = new ArrayList<>();
        final int maxEvents = NoOfDays;

            // endAt is inclusive, so one extra item is requested to make room for the event stored
            // at earliestCheckInDate itself, which is skipped below.
            Query attendanceTimeRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey())
                    .orderByKey().endAt(earliestCheckInDate).limitToLast(NoOfDays + 1);

            attendanceTimeRef.keepSynced(true);

            attendanceTimeRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if(dataSnapshot.getValue() != null){
                        for (DataSnapshot dataSnapshotChild: dataSnapshot.getChildren()) {
                            AttendanceEvent attendanceEvent = dataSnapshotChild.getValue(AttendanceEvent.class);
                            if (attendanceEvent != null) {
                                attendanceEvent.setKey(dataSnapshotChild.getKey());
                                // skip the event at the end key itself
                                if (!earliestCheckInDate.equals(attendanceEvent.getKey())) {
                                    attendanceEventArrayList.add(attendanceEvent);
                                }
                            }
                        }
                    }
                    // When earliestCheckInDate was not among the results, nothing was skipped and
                    // NoOfDays+1 events remain, so the oldest one at index 0 is dropped. Example
                    // with NoOfDays 3 and keys k1 to k5: ending at k5 returns k2 to k5, and
                    // skipping k5 leaves k2, k3, k4. Ending at a key between k4 and k5 returns k1
                    // to k4, and k1 is removed.
                    if (attendanceEventArrayList.size() > maxEvents) {
                        attendanceEventArrayList.remove(0);
                    }
                    task.setResult(attendanceEventArrayList);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    task.setError(databaseError.toException());
                }
            });

        return task.getTask();
    }

    /**
     * Resolves true only when a value exists at attendanceCacheData/<uid>/checkInKey under the
     * stored user's organization. A null or empty key, no user, an empty organization or a
     * cancelled read all give false, never an error.
     */
    public static Task<Boolean> isCheckInCached(Context context, String checkInKey) {

        TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();

        if (checkInKey != null && !checkInKey.isEmpty()) {
            User user = DataUtils.getUser(context);

            if (user != null && !user.getOrganization().isEmpty()) {
                Query attendanceTimeRef = Helper.clientOrgRef(context)
                        .child(user.getOrganization()).child("attendanceCacheData")
                        .child(Helper.getUserUid(context)).child(checkInKey);

                attendanceTimeRef.keepSynced(true);

                attendanceTimeRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            task.setResult(true);
                        } else {
                            task.setResult(false);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        task.setResult(false);
                    }
                });
            } else {
                task.setResult(false);
            }
        } else {
            task.setResult(false);
        }

        return task.getTask();
    }
}
