/*
 * Listens to the current user's "lookups" node under the organization's leave requests and turns
 * its data into Requests objects for a listener. Each child of that node is keyed by the id of the
 * user who asked for leave and holds that user's name plus a "requests" map of their requests.
 * listenForRequests detaches any earlier listener, attaches a child listener, and keeps the
 * reference and listener so removeLeaveRequestDbListener can detach them later. Added children are
 * reported as new and changed children as modified. Removals, moves and cancellations are ignored.
 * setListener must be called before events arrive, or the built records are dropped.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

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
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.HashMap;

public class ReceivedLeaveApplicationDBHelper extends HashMapUtils {

  ReceivedLeaveApplicationDBListener listener;
  private DatabaseReference requestsRef;
  private ChildEventListener requestsListener;

  /**
   * Builds one Requests for every entry in the child's "requests" map, with key as the requesting
   * user's id and the child's shared name. A changed child therefore sends every one of its
   * requests again as modified, not only the entry that changed.
   */
  private void resolveRequestMap(HashMap requestMap, String key, boolean isNew) {
    String name = getStringFromMap(requestMap, "name");
    HashMap<String, Object> requestMapsMap = getHashMapfromMap(requestMap, "requests");
    // If the "requests" map is missing, nothing is reported for that user.
    if (requestMapsMap != null && requestMapsMap.keySet() != null) {
      for (String requestKey : requestMapsMap.keySet()) {
        HashMap requestsMap = getHashMapfromMap(requestMapsMap, requestKey);
        String status = getStringFromMap(requestsMap, "status");
        String halfDayLeaveType =  getStringFromMap(requestsMap, "halfDayLeaveType", "full");
        long updatedAt = getLongFromMap(requestsMap, "updatedAt");
        Requests requests = new Requests();
        requests.setUserId(key);
        requests.setName(name);
        requests.setStatus(status);
        requests.setRequestId(requestKey);
        requests.setUpdatedAt(updatedAt);
        requests.setHalfDayLeaveType(halfDayLeaveType);
        requests.setStartTime(getLongFromMap(requestsMap, "startDate"));
        requests.setEndTime(getLongFromMap(requestsMap, "endDate"));
        // With no listener set, the records built above are discarded.
        if (listener != null) {
          if (isNew) {
            listener.onLeaveRequestSuccess(requests);
          } else {
            listener.onLeaveRequestModified(requests);
          }
        }
      }
    }
  }

  /**
   * Path is clientOrgRef / orgKey / leaveRequests / lookups / current user key. Firebase first
   * calls onChildAdded once for each existing child, then once for each child added later.
   */
  void listenForRequests(final Context context) {
    String orgKey = DataUtils.getOrganization(context);
    User user = DataUtils.getUser(context);
    DatabaseReference databaseReference =
        Helper.clientOrgRef(context)
            .child(orgKey)
            .child("leaveRequests")
            .child("lookups")
            .child(user.getKey());

    ChildEventListener childEventListener =
        new ChildEventListener() {
          @Override
          public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // Children whose value is not a map are skipped.
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
              HashMap requestMap = (HashMap) dataSnapshot.getValue();
              String key = dataSnapshot.getKey();
              resolveRequestMap(requestMap, key, true);
            }
          }

          @Override
          public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
              HashMap requestMap = (HashMap) dataSnapshot.getValue();
              String key = dataSnapshot.getKey();
              resolveRequestMap(requestMap, key, false);
            }
          }

          @Override
          public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {}

          @Override
          public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {}

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {}
        };

    // Detaching first means a second call replaces the first listener instead of stacking a
    // duplicate that would report each event twice.
    detachRequestsListener();
    databaseReference.addChildEventListener(childEventListener);
    requestsRef = databaseReference;
    requestsListener = childEventListener;
  }

  void setListener(ReceivedLeaveApplicationDBListener listener) {
    this.listener = listener;
  }

  /**
   * This clears the callback target and removes the child listener added in listenForRequests
   * from the database reference.
   */
  public void removeLeaveRequestDbListener() {
    detachRequestsListener();
    if (listener != null) {
      listener = null;
    }
  }

  /**
   * The fields are cleared even when nothing was attached, so calling this twice, or before
   * listening, does nothing harmful.
   */
  private void detachRequestsListener() {
    if (requestsRef != null && requestsListener != null) {
      requestsRef.removeEventListener(requestsListener);
    }
    requestsRef = null;
    requestsListener = null;
  }
}
