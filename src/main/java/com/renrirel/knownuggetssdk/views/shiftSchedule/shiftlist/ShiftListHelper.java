/*
 * Uses Firebase Realtime Database to find a user's open shifts for a day and to read the latest
 * attendance cache entry. setUserOpenShiftIdListener watches a success flag under the user's
 * open-shift node. While the flag is not true, it posts a request through requestOpenShiftId; once
 * the flag is true, it attaches value and child listeners to the shifts list and reports keys and
 * removals to the caller. The listeners it attaches are kept in static maps so
 * removeUserOpenShiftListeners can detach them together. The setListenerForCacheEvent overloads
 * each read once and then remove their own listener.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ShiftListHelper {
    /**
     * Maps each reference to its listener so removeUserOpenShiftListeners can detach them later.
     */
    private static HashMap<DatabaseReference, ValueEventListener> mListenerHashMap = new HashMap<>();
    /**
     * Hold the value and child listeners added to the shifts child once the success flag is true,
     * keyed by that reference, so removeUserOpenShiftListeners can detach them.
     */
    private static HashMap<DatabaseReference, ValueEventListener> mListenerSuccessHashMap = new HashMap<>();
    private static HashMap<DatabaseReference, ChildEventListener> mRemovalListenerHashMap = new HashMap<>();

    /**
     * Gives package code the live success-flag map as a raw type, so callers see, and can change,
     * its current entries.
     */
    static HashMap getListenerHashMap() {
        return mListenerHashMap;
    }

    /**
     * Holds the query from the latest per-user setListenerForCacheEvent call. Each call overwrites
     * it, and that call's listener removes itself through this field.
     */
    private static Query attendanceEventListenerQuery;

    static Query getAttendanceEventListenerQuery() {
        return attendanceEventListenerQuery;
    }

    /**
     * Detaches and forgets the success-flag listeners and the listeners on the shifts children.
     */
    public static void removeUserOpenShiftListeners() {

        // Each map is cleared after its listeners are detached, so a repeat call finds nothing
        // left to remove.
        if (mListenerHashMap != null && !mListenerHashMap.isEmpty()) {
            for (DatabaseReference ref : mListenerHashMap.keySet()) {
                if (mListenerHashMap.get(ref) != null) {
                    ref.removeEventListener(mListenerHashMap.get(ref));
                }
            }
            mListenerHashMap.clear();
        }
        // These two maps are filled only with listeners created inside setUserOpenShiftIdListener,
        // so each value is non-null.
        for (DatabaseReference ref : mListenerSuccessHashMap.keySet()) {
            ref.removeEventListener(mListenerSuccessHashMap.get(ref));
        }
        mListenerSuccessHashMap.clear();
        for (DatabaseReference ref : mRemovalListenerHashMap.keySet()) {
            ref.removeEventListener(mRemovalListenerHashMap.get(ref));
        }
        mRemovalListenerHashMap.clear();
    }

    public static void getOpenShift(){

    }
    public static void requestOpenShiftId(Context context, String day) {
        String organization = DataUtils.getOrganization(context);
        FirebaseDatabase db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        Log.d("openShiftRequest", "day:" + day);
        // push creates a fresh child key under RPC/UserOpenShifts/request, so each call adds a new
        // request rather than overwriting an old one. The record carries the organization, user
        // id, day and a timestamp set by the server.
        DatabaseReference ref = db.getReference().child("RPC").child("UserOpenShifts").child("request").push();
        String key = ref.getKey();
        HashMap<String, Object> date = new HashMap<>();
        date.put("organization", organization);
        date.put("userId", Helper.getUserUid(context));
        date.put("day", day);
        date.put("timestamp", ServerValue.TIMESTAMP);
        ref.setValue(date);
    }

    public static void setListenerForCacheEvent(Context context, String shiftId) {
        String organization = DataUtils.getOrganization(context);
        if (shiftId != null && !shiftId.isEmpty()) {
            // Reads under attendanceCacheData/<shiftId>, ordered by each entry's shiftId and
            // limited to the last one. keepSynced asks the client to keep this location cached
            // locally.
            final Query attQuery = Helper.clientOrgRef(context).child(organization).child("attendanceCacheData").child(shiftId).orderByChild("shiftId").limitToLast(1);
            attQuery.keepSynced(true);
            final ValueEventListener attendanceEventListenr = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The listener removes itself on the first result, whether that is an entry, a
                    // null entry or no data, so it works as a one-time read; this overload only
                    // logs the outcome.
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot snap : dataSnapshot.getChildren()) {
                            AttendanceEvent cache = snap.getValue(AttendanceEvent.class);
                            if (cache != null) {
                                cache.setKey(snap.getKey());
                                if (attQuery != null) {
                                    attQuery.removeEventListener(this);
                                }
                                Log.d("shiftcachecheck", "onresponse " + cache.getEvent());
                            } else {
                                if (attQuery != null) {
                                    attQuery.removeEventListener(this);
                                }
                                Log.d("shiftcachecheck", "onresponse 252");
                            }

                        }
                    } else {
                        if (attQuery != null) {
                            attQuery.removeEventListener(this);
                        }
                        Log.d("shiftcachecheck", "onresponse 258");
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d("shiftcachecheck", "onresponse 264");
                }
            };
            attQuery.removeEventListener(attendanceEventListenr);
            attQuery.addValueEventListener(attendanceEventListenr);
        }

    }




    /**
     * Same one-time read, but under attendanceCacheData/<userId>, with shiftId only checked for
     * being non-empty. The result goes to the callback: onResponse with the entry or null,
     * onDbFailure when the read is cancelled, and onFailure at once when either id is null or
     * empty.
     */
    public static void setListenerForCacheEvent(Context context, String shiftId, String userId, AttendanceCacheListenr attendanceCacheListenr) {
        String organization = DataUtils.getOrganization(context);
        if (shiftId != null && !shiftId.isEmpty() && userId != null && !userId.isEmpty()) {
            attendanceEventListenerQuery = Helper.clientOrgRef(context).child(organization).child("attendanceCacheData").child(userId).orderByChild("shiftId").limitToLast(1);
            attendanceEventListenerQuery.keepSynced(true);
            final ValueEventListener attendanceEventListenr = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // limitToLast(1) returns at most one child, so onResponse is called at
                        // most once per read.
                        for (DataSnapshot snap : dataSnapshot.getChildren()) {
                            AttendanceEvent cache = snap.getValue(AttendanceEvent.class);
                            if (cache != null) {
                                cache.setKey(snap.getKey());
                                if (attendanceEventListenerQuery != null) {
                                    attendanceEventListenerQuery.removeEventListener(this);
                                }
                                if (attendanceCacheListenr != null) {
                                    attendanceCacheListenr.onResponse(cache);
                                    Log.d("shiftcachecheck", "onresponse " + cache.getEvent());
                                }
                            } else {
                                if (attendanceEventListenerQuery != null) {
                                    attendanceEventListenerQuery.removeEventListener(this);
                                }
                                if (attendanceCacheListenr != null) {
                                    attendanceCacheListenr.onResponse(null);
                                    Log.d("shiftcachecheck", "onresponse 197");
                                }
                            }

                        }
                    } else {
                        if (attendanceEventListenerQuery != null) {
                            attendanceEventListenerQuery.removeEventListener(this);
                        }
                        if (attendanceCacheListenr != null) {
                            attendanceCacheListenr.onResponse(null);
                            Log.d("shiftcachecheck", "onresponse 206");
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (attendanceCacheListenr != null) {
                        attendanceCacheListenr.onDbFailure();
                        Log.d("shiftcachecheck", "onresponse 215");
                    }
                }
            };
            attendanceEventListenerQuery.removeEventListener(attendanceEventListenr);
            attendanceEventListenerQuery.addValueEventListener(attendanceEventListenr);
        } else {
            if (attendanceCacheListenr != null) {
                Log.d("shiftcachecheck", "shiftId" + shiftId + "userId" + userId);
                attendanceCacheListenr.onFailure();
            }
        }

    }


    /**
     * The node key is the user id and the day joined by a hyphen; user u1 and day D give u1-D
     * under shifts/UserOpenShifts.
     */
    public static void setUserOpenShiftIdListener(final Context context, final String day, final UserOpenShiftListener listener) {
        // This list and map are created once per call and reused by every update, so the caller
        // gets the same map and list instances each time, with the list refilled.
        final ArrayList<String> openShiftKeys = new ArrayList<>();
        final HashMap<String, ArrayList<String>> openShiftIdMap = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        String userId = Helper.getUserUid(context);
        String userOpenShiftKey = userId + "-" + day;
        final DatabaseReference ref = Helper.clientOrgRef(context).child(organization).child("shifts").child("UserOpenShifts").child(userOpenShiftKey);
        ref.keepSynced(true);
        final ValueEventListener openShiftSuccessListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only a map value counts, and its child keys are reported as the day's open shift
                // ids; children a and b give [a, b] under the given day. A missing or non-map
                // value is only logged, and the caller is not told.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap<String, Object> openShiftMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (openShiftMap != null) {
                        Log.d("deletedShiftKey", "0: " + dataSnapshot.getKey() + " value:" + dataSnapshot.getValue());
                        openShiftKeys.clear();
                        openShiftKeys.addAll(openShiftMap.keySet());
                        if (listener != null) {
                            openShiftIdMap.put(day, openShiftKeys);
                            listener.onUserOpenShiftReceived(openShiftIdMap);
                        }
                    } else {
                        Log.d("deletedShiftKey", "1: " + dataSnapshot.getKey() + " value:" + dataSnapshot.getValue());
                    }
                } else {
                    Log.d("deletedShiftKey", "2: " + dataSnapshot.getKey() + " value:" + dataSnapshot.getValue());
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

        final ChildEventListener openShiftRemovalListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Reports the key of each child removed from the shifts list, one removal at a
                // time.
                if (listener != null && dataSnapshot.getKey() != null && Objects.nonNull(dataSnapshot.getKey())) {
                    listener.onUserOpenShiftDeleted(dataSnapshot.getKey());
                }
                Log.d("deletedShiftKey", "404: " + dataSnapshot.getKey() + " value:" + dataSnapshot.getValue());
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };


        ValueEventListener successIndicatorListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A true flag attaches the list listeners. False, a non-Boolean value or no value
                // at all posts a new request. This listener stays attached, so each later change
                // to false posts another request.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof Boolean) {
                    boolean isIdAvailable = (Boolean) dataSnapshot.getValue();
                    if (isIdAvailable) {
                        // A flag that turns true again replaces the two listeners on the shifts
                        // child instead of adding more.
                        ref.child("shifts").removeEventListener(openShiftSuccessListener);
                        ref.child("shifts").removeEventListener(openShiftRemovalListener);
                        ref.child("shifts").addValueEventListener(openShiftSuccessListener);
                        ref.child("shifts").addChildEventListener(openShiftRemovalListener);
                        mListenerSuccessHashMap.put(ref.child("shifts"), openShiftSuccessListener);
                        mRemovalListenerHashMap.put(ref.child("shifts"), openShiftRemovalListener);


                    } else {
                        requestOpenShiftId(context, day);

                    }
                } else {
                    requestOpenShiftId(context, day);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Attaching here starts the flow. Firebase delivers the flag's current value first, so an
        // absent flag triggers a request right away.
        ref.child("success").addValueEventListener(successIndicatorListener);
        // Recorded for removal as soon as it is attached, so it is detached even while the flag
        // is not yet true.
        mListenerHashMap.put(ref.child("success"), successIndicatorListener);


    }


    /**
     * Callbacks for the per-user cache read: an entry or null, invalid ids, or a cancelled read.
     */
    public interface AttendanceCacheListenr {
        void onResponse(AttendanceEvent attendanceEvent);

        void onFailure();

        void onDbFailure();
    }

    /**
     * Receives the day-to-ids map on each change to the shifts list, and single keys when a child
     * is removed.
     */
    public interface UserOpenShiftListener {
        void onUserOpenShiftReceived(HashMap<String, ArrayList<String>> openShiftIdMap);

        void onUserOpenShiftDeleted(String deletedOpenShiftKey);
    }

}
