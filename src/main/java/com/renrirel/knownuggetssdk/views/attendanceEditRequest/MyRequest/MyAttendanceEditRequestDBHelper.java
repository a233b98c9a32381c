/*
 * Subscribes to the signed-in user's submitted attendance edit responses in Firebase and turns
 * each one into an AttendanceEditRequest for a listener. attachListener builds a query for the
 * current user's key under the organization's attendanceEditRequests/responses node, filtered to
 * children whose isSubmitted equals true, and registers a ChildEventListener on it. Added children
 * reach onMyAttendanceEditRequestSuccess and changed ones reach onMyAttendanceEditRequestModified,
 * both through resolveRequestMap. The query and child listener are stored together so
 * removeListener can detach them. setDbListener must be called before attachListener, or resolved
 * requests are dropped while listener is null.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.MyRequest;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

import java.util.HashMap;

public class MyAttendanceEditRequestDBHelper extends HashMapUtils {
    MyAttendanceEditRequestDBListener listener;
    private ChildEventListener mChildEventListener;
    private Query mListenerQuery;

    /**
     * Detaches only when both the query and the child listener are set, then clears both, so a
     * second call does nothing.
     */
    private void removeListener() {
        if (mListenerQuery != null && mChildEventListener != null) {
            mListenerQuery.removeEventListener(mChildEventListener);
            mListenerQuery = null;
            mChildEventListener = null;
        }
    }

    void setDbListener(MyAttendanceEditRequestDBListener listener) {
        this.listener = listener;
    }

    /**
     * Calls removeListener first, so repeated attaches never leave two child listeners on one
     * query. If no user is stored, it returns with nothing registered and both fields still null.
     */
    void attachListener(Context context) {
        removeListener();
        String orgName = DataUtils.getOrganization(context);
        User me = DataUtils.getUser(context);
        if (me == null) return;

        // The query path is the organization name, then attendanceEditRequests, responses and the
        // user's key; only children whose isSubmitted is true are delivered.
        mListenerQuery = Helper.clientOrgRef(context).child(orgName).child("attendanceEditRequests").child("responses")
                .child(me.getKey()).orderByChild("isSubmitted").equalTo(true);
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // Children with a null value are skipped, and the cast assumes each response child
                // holds a map of fields.
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> leaveRequestMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    // The child's key becomes the request's shift id, and true routes the result
                    // to the "added" callback.
                    resolveRequestMap(context, leaveRequestMap, dataSnapshot.getKey(), true);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> leaveRequestMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    resolveRequestMap(context, leaveRequestMap, dataSnapshot.getKey(), false);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Registration comes after both fields are assigned, so a later removeListener can find
        // and detach this exact pair.
        mListenerQuery.addChildEventListener(mChildEventListener);
    }

    /**
     * Reads the stored user again and returns silently if none is present. The user id and display
     * name come from that user, not from the map. The shift id is the Firebase child key, and
     * every other field is read from requestMap by key.
     */
    private void resolveRequestMap(Context context, HashMap<String, Object> requestMap, String requestId, boolean isAdded) {
        User me = DataUtils.getUser(context);
        if (me == null)
            return;
        AttendanceEditRequest attendanceEditRequest = new AttendanceEditRequest();

        attendanceEditRequest.setUserId(me.getKey());
        // The first and last names are joined with one space, so "Ana" and "Lee" give "Ana Lee".
        attendanceEditRequest.setName(me.getFirstName(false) + " " + me.getLastName(false));
        attendanceEditRequest.setShiftId(requestId);
        attendanceEditRequest.setSubmitted(true); // this is always submitted, we are taking from this node

        String status = getStringFromMap(requestMap, "status");
        long responseLastUpdated = getLongFromMap(requestMap, "updatedAt");

        long otDateInMillis = getLongFromMap(requestMap, "otDate");
        long otStartTimeInMillis = getLongFromMap(requestMap, "otStartDate");
        long otEndTimeInMillis = getLongFromMap(requestMap, "otEndDate");

        String otMins = getStringFromMap(requestMap, "otMins");
        String attendanceEditRequestComment = getStringFromMap(requestMap, "comment");
        long attendanceEditRequestDate = getLongFromMap(requestMap, "shiftDate");

        // submittedTo is a nested map. Its uid becomes the request's managerId and its name
        // becomes the request's submittedTo.
        HashMap<String, Object> submittedTo = getHashMapfromMap(requestMap, "submittedTo");
        String submittedToUID = getStringFromMap(submittedTo, "uid");
        String submittedTo_Name = getStringFromMap(submittedTo, "name");
        attendanceEditRequest.setSubmittedTo(submittedTo_Name);
        attendanceEditRequest.setManagerId(submittedToUID);

        attendanceEditRequest.setStatus(status);
        attendanceEditRequest.setUpdatedAt(responseLastUpdated);
        attendanceEditRequest.setOtDate(otDateInMillis);
        attendanceEditRequest.setOtStartDate(otStartTimeInMillis);
        attendanceEditRequest.setOtEndDate(otEndTimeInMillis);
        attendanceEditRequest.setOtMins(otMins);
        attendanceEditRequest.setComment(attendanceEditRequestComment);
        attendanceEditRequest.setShiftDate(attendanceEditRequestDate);

        // isAdded picks the callback: true for onChildAdded and false for onChildChanged. With no
        // listener set, the built request is discarded.
        if (listener != null) {
            if (isAdded) {
                listener.onMyAttendanceEditRequestSuccess(attendanceEditRequest);
            } else {
                listener.onMyAttendanceEditRequestModified(attendanceEditRequest);
            }
        }


    }

    /**
     * Clears the callback target before detaching the query. A resolve that still runs after this
     * finds listener null and reports nothing.
     */
    public void removeAttendanceEditRequestDbListener() {
        if (listener != null) {
            listener = null;
        }
        removeListener();
    }
}
