/*
 * Listens to one Firebase Realtime Database node for the signed-in user and turns its children
 * into AttendanceEditRequest objects for a listener. A caller sets the listener with setListener
 * and then calls startListening, which registers a ChildEventListener on
 * clientOrgRef/<org>/attendanceEditRequests/lookups/<user key>. Each child is keyed by a requester
 * id and holds a name plus a requests map keyed by shift id. Added children are reported through
 * onAttendanceEditRequestSuccess and changed ones through onAttendanceEditRequestModified. The
 * reference and the ChildEventListener are kept in fields so the same registration can later be
 * removed.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.AttendanceEditApplications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

import java.util.HashMap;

/**
 * Extends HashMapUtils for the getStringFromMap, getHashMapfromMap and getLongFromMap readers used
 * to parse snapshot maps.
 */
public class ReceivedAttendanceEditApplicationDBHelper extends HashMapUtils {
    /**
     * While this is null, snapshots are still parsed but no request is delivered.
     */
    ReceivedAttendanceEditApplicationDBListener listener;

    private ChildEventListener mChildEventListener;
    private DatabaseReference mListenerRef;

    void setListener(ReceivedAttendanceEditApplicationDBListener listener) {
        this.listener = listener;
    }

    void startListening(Context ctx) {
        // Drops any earlier registration first, so calling this twice does not stack two listeners
        // and deliver every request twice.
        removeListener();
        String orgName = DataUtils.getOrganization(ctx);
        User user = DataUtils.getUser(ctx);
        // With no stored user nothing is registered, and mListenerRef stays null, so a later
        // removeListener does nothing.
        if (user == null) return;

        mListenerRef = Helper.clientOrgRef(ctx).child(orgName).child("attendanceEditRequests").child("lookups").child(user.getKey());
        mChildEventListener = mListenerRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Only children whose value is a HashMap are parsed; any other value is skipped.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap map = (HashMap) dataSnapshot.getValue();
                    // The snapshot key is the requester id, and true routes the results to the
                    // "added" callback.
                    resolveRequestMap(map, dataSnapshot.getKey(), true);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap map = (HashMap) dataSnapshot.getValue();
                    // The whole child is parsed again, so every request under that requester is
                    // re-sent as modified, not just the one that changed.
                    resolveRequestMap(map, dataSnapshot.getKey(), false);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Builds one AttendanceEditRequest per key of the requests map, all sharing this child's
     * userId and name. For example, child "u1" with name "A" and requests {s1: {...}, s2: {...}}
     * yields two requests, with shift ids s1 and s2, both carrying userId u1 and name A.
     */
    private void resolveRequestMap(HashMap<String, Object> map, String userId, boolean added) {
        String name = getStringFromMap(map, "name");
        HashMap<String, Object> requestMap = getHashMapfromMap(map, "requests");
        // If the child has no requests map, no callback fires for it.
        if (requestMap != null && requestMap.keySet() != null) {
            for (String shiftId : requestMap.keySet()) {
                HashMap<String, Object> leaveMap = getHashMapfromMap(requestMap, shiftId);
                String status = getStringFromMap(leaveMap, "status");
                String comment = getStringFromMap(leaveMap, "comment");
                long updatedAt = getLongFromMap(leaveMap, "updatedAt");
                long otDate = getLongFromMap(leaveMap, "otDate");
                long otStartDate = getLongFromMap(leaveMap, "otStartDate");
                long otEndDate = getLongFromMap(leaveMap, "otEndDate");
                String otMins = getStringFromMap(leaveMap, "otMins");
                long shiftDate = getLongFromMap(leaveMap, "shiftDate");

                AttendanceEditRequest leaveRequest = new AttendanceEditRequest();
                leaveRequest.setUserId(userId);
                leaveRequest.setName(name);
                leaveRequest.setStatus(status);
                leaveRequest.setComment(comment);
                leaveRequest.setShiftId(shiftId);
                leaveRequest.setUpdatedAt(updatedAt);
                leaveRequest.setOtDate(otDate);
                leaveRequest.setOtStartDate(otStartDate);
                leaveRequest.setOtEndDate(otEndDate);
                leaveRequest.setOtMins(otMins);
                leaveRequest.setShiftDate(shiftDate);

                // The listener is checked for each request, so clearing it part-way through a loop
                // stops the remaining deliveries.
                if (listener != null) {
                    if (added) {
                        listener.onAttendanceEditRequestSuccess(leaveRequest);
                    } else {
                        listener.onAttendanceEditRequestModified(leaveRequest);
                    }
                }
            }
        }
    }


    /**
     * Acts only when both fields are set, and clears them afterwards, so a second call is a no-op.
     */
    private void removeListener() {
        if (mListenerRef != null && mChildEventListener != null) {
            mListenerRef.removeEventListener(mChildEventListener);
            mListenerRef = null;
            mChildEventListener = null;
        }
    }

    /**
     * Clears the callback and detaches from the database. After this, setListener must be called
     * again before startListening can deliver anything.
     */
    public void removeAttendanceEditRequestDbListener() {
        if (this.listener != null) {
            this.listener = null;
        }
        removeListener();
    }

}
