/*
 * Subscribes to the current user's overtime lookup node in Firebase Realtime Database and turns
 * each child snapshot into one OverTimeRequest per entry in its "requests" map. startListening
 * drops any earlier subscription, then builds the path
 * organization/overtimeRequests/lookups/userKey under clientOrgRef and attaches a
 * ChildEventListener. Its add and change callbacks feed resolveRequestMap, which hands each built
 * request to the registered ReceivedOverTimeApplicationDBListener: as a success on add and as a
 * modification on change. removeOverTimeRequestDbListener clears that receiver and detaches from
 * the database, and startListening may be called again afterwards.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.OverTimeApplications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

import java.util.HashMap;

public class ReceivedOverTimeApplicationDBHelper extends HashMapUtils {

    /**
     * Receiver of built requests; while it is null, requests are still built but then discarded.
     */
    ReceivedOverTimeApplicationDBListener listener;
    /**
     * Kept together with mListenerRef so removeListener detaches exactly the listener attached to
     * that reference; both are null while not subscribed.
     */
    private ChildEventListener mChildEventListener;
    private DatabaseReference mListenerRef;

    void setListener(ReceivedOverTimeApplicationDBListener listener) {
        this.listener = listener;
    }

    void startListening(Context context) {
        // Detaching first means repeated calls never leave two listeners delivering the same
        // children twice.
        removeListener();
        String clientId = DataUtils.getOrganization(context);
        User user = DataUtils.getUser(context);
        // Without a stored user there is no lookup key, so nothing is subscribed and both fields
        // stay null.
        if (user == null) {
            return;
        }
        mListenerRef = Helper.clientOrgRef(context)
                .child(clientId)
                .child("overtimeRequests")
                .child("lookups")
                .child(user.getKey());

        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.getValue() == null) {
                    return;
                }
                // Only map values are handled; a child holding a scalar or a list is skipped
                // without any callback.
                if (dataSnapshot.getValue() instanceof HashMap) {
                    HashMap requestsMap = (HashMap) dataSnapshot.getValue();
                    String id = dataSnapshot.getKey();
                    // The child key becomes the userId of every request built from this node.
                    resolveRequestMap(requestsMap, id, true);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.getValue() == null) {
                    return;
                }
                if (dataSnapshot.getValue() instanceof HashMap) {
                    HashMap requestMap = (HashMap) dataSnapshot.getValue();
                    String id = dataSnapshot.getKey();
                    // Passing false routes these results to onOverTimeRequestModified, so the
                    // receiver can replace or drop existing rows instead of only adding.
                    resolveRequestMap(requestMap, id, false);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        mListenerRef.addChildEventListener(mChildEventListener);

    }

    /**
     * A node holds the submitter's name once plus a "requests" map keyed by request id, and one
     * request is emitted per key, all sharing the same name and userId. For example, a node whose
     * requests map is {a:{...}, b:{...}} yields two callbacks, with shiftId a and b, in the map's
     * iteration order.
     */
    private void resolveRequestMap(HashMap<String, Object> requestsMap, String key, boolean isAdded) {
        String name = HashMapUtils.getStringFromMap(requestsMap, "name");
        HashMap<String, Object> shiftsMap = HashMapUtils.getHashMapfromMap(requestsMap, "requests");
        // A node with no "requests" map yields no callbacks at all.
        if (shiftsMap == null || shiftsMap.keySet() == null) {
            return;
        }
        for (String shiftKey : shiftsMap.keySet()) {
            HashMap<String, Object> shiftDetails = HashMapUtils.getHashMapfromMap(shiftsMap, shiftKey);
            String status = HashMapUtils.getStringFromMap(shiftDetails, "status");
            String comment = HashMapUtils.getStringFromMap(shiftDetails, "comment");
            long updatedAt = HashMapUtils.getLongFromMap(shiftDetails, "updatedAt");
            long otDate = HashMapUtils.getLongFromMap(shiftDetails, "otDate");
            long otStartDate = HashMapUtils.getLongFromMap(shiftDetails, "otStartDate");
            long otEndDate = HashMapUtils.getLongFromMap(shiftDetails, "otEndDate");
            long otMins = HashMapUtils.getLongFromMap(shiftDetails, "otMins");


            OverTimeRequest shift = new OverTimeRequest();
            shift.setUserId(key);
            shift.setName(name);
            shift.setStatus(status);
            shift.setComment(comment);
            shift.setShiftId(shiftKey);
            shift.setUpdatedAt(updatedAt);
            shift.setOtDate(otDate);
            shift.setOtStartDate(otStartDate);
            shift.setOtEndDate(otEndDate);
            shift.setOtMins(otMins);

            if (listener != null) {
                // The flag set by the database callback picks the receiver method: true for a
                // newly added child, false for a changed one.
                if (isAdded) {
                    listener.onOverTimeRequestSuccess(shift);
                } else {
                    listener.onOverTimeRequestModified(shift);
                }
            }
        }
    }

    private void removeListener() {
        if (mListenerRef != null && mChildEventListener != null) {
            mListenerRef.removeEventListener(mChildEventListener);
            mListenerRef = null;
            mChildEventListener = null;
        }
    }

    /**
     * Clears the receiver before detaching, so no further results are delivered even if the
     * subscription is already gone.
     */
    public void removeOverTimeRequestDbListener() {
        if (listener != null) {
            listener = null;
        }
        removeListener();
    }
}
