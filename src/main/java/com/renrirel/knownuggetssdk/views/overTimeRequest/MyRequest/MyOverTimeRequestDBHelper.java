/*
 * Listens to the signed-in user's submitted overtime requests in Firebase Realtime Database and
 * turns each child record into an OverTimeRequest for a registered listener. listenForRequests
 * builds a query for the current user under the organization's overtimeRequests/responses node,
 * keeps only children whose isSubmitted is true, and attaches a ChildEventListener. Added and
 * changed children both pass through resolveRequestMap, which fills a request and calls the
 * success or the modified callback. setListener should come before listenForRequests, and
 * removeOverTimeRequestDbListener releases both the callback and the Firebase registration.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.MyRequest;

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
import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

import java.util.HashMap;

public class MyOverTimeRequestDBHelper extends HashMapUtils {

    /**
     * Receiver of built requests. Once it is cleared, late Firebase events still build a request
     * but deliver it to no one.
     */
    MyOverTimeRequestDBListener listener;
    /**
     * The query and its listener are stored as a pair, so removeListener can detach exactly the
     * registration that listenForRequests made. Both are null while nothing is registered.
     */
    private Query mListenerQuery;
    private ChildEventListener mChildEventListener;

    void setListener(MyOverTimeRequestDBListener listener) {
        this.listener = listener;
    }

    void listenForRequests(final Context context) {
        // Any earlier registration is detached first, so calling this twice leaves one active
        // listener instead of two that deliver each request twice.
        removeListener();

        String orgId = DataUtils.getOrganization(context);
        User currentUser = DataUtils.getUser(context);

        // Without a stored user there is no key for the path, so nothing is registered. Any
        // previous listener has already been removed above.
        if (currentUser == null) {
            return;
        }

        // Path is organization, then overtimeRequests/responses, then the user's key, so each
        // child key is one request, later used as its shift id.
        mListenerQuery = Helper.clientOrgRef(context).child(orgId).child("overtimeRequests").child("responses")
                .child(currentUser.getKey()).orderByChild("isSubmitted").equalTo(true);
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Firebase calls onChildAdded once for each matching child already present, then
                // once for each new one, so the initial load also arrives through the success
                // callback.
                if (dataSnapshot.getValue() != null) {
                    HashMap requestMap = (HashMap) dataSnapshot.getValue();
                    resolveRequestMap(context, requestMap, dataSnapshot.getKey(), true);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.getValue() != null) {
                    HashMap requestMap = (HashMap) dataSnapshot.getValue();
                    resolveRequestMap(context, requestMap, dataSnapshot.getKey(), false);
                }
            }

            // Removed, moved and cancelled events do nothing, so the listener hears only additions
            // and changes.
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
        mListenerQuery.addChildEventListener(mChildEventListener);
    }

    /**
     * The user id and name come from the locally stored user, not from the record, and
     * isFromAddition picks the callback. If no user is stored, nothing is built or sent.
     */
    private void resolveRequestMap(Context context, HashMap requestMap, String key, boolean isFromAddition) {
        User user = DataUtils.getUser(context);
        if (user != null) {
            OverTimeRequest request = new OverTimeRequest();
            request.setUserId(user.getKey());
            String userName = user.getFirstName(false) + " " + user.getLastName(false);
            request.setName(userName);
            request.setShiftId(key);
            request.setSubmitted(true);

            request.setStatus(getStringFromMap(requestMap, "status"));
            request.setUpdatedAt(getLongFromMap(requestMap, "updatedAt"));
            request.setOtDate(getLongFromMap(requestMap, "otDate"));
            request.setOtStartDate(getLongFromMap(requestMap, "otStartDate"));
            request.setOtEndDate(getLongFromMap(requestMap, "otEndDate"));
            request.setOtMins(getLongFromMap(requestMap, "otMins"));
            request.setComment(getStringFromMap(requestMap, "comment"));
            // Manager id and display name are read from the nested submittedTo map under its uid
            // and name keys.
            HashMap submittedTo = getHashMapfromMap(requestMap, "submittedTo");
            request.setManagerId(getStringFromMap(submittedTo, "uid"));
            request.setSubmittedTo(getStringFromMap(submittedTo, "name"));
            if (listener != null) {
                if (isFromAddition) {
                    listener.onMyOverTimeRequestSuccess(request);
                } else {
                    listener.onMyOverTimeRequestModified(request);
                }
            }

        }
    }

    private void removeListener() {
        // Guarding on both fields makes a second removal, or a removal before any listen, do
        // nothing.
        if (mListenerQuery != null && mChildEventListener != null) {
            mListenerQuery.removeEventListener(mChildEventListener);
            mListenerQuery = null;
            mChildEventListener = null;
        }
    }

    public void removeOverTimeRequestDbListener() {
        if (listener != null) {
            listener = null;
        }
        removeListener();
    }
}
