/*
 * Listens to the current user's own leave requests under leaveRequests/responses/current user key
 * and reports each one to a listener as a Requests object. Unlike the received side, each child is
 * a single request keyed by its request id. The user id and name come from the stored user, not
 * from the data. The query keeps only children whose isSubmitted is true. The query and listener
 * are kept so a later call or removeLeaveRequestDbListener can detach them. Added children are
 * reported as new and changed children as modified. Removals, moves and cancellations are ignored.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.HashMap;

public class MyLeaveRequestDBHelper extends HashMapUtils {

  MyLeaveRequestDBListener listener;
  private Query requestsQuery;
  private ChildEventListener requestsListener;

  /**
   * The name is the stored user's first and last name joined by one space. The manager's uid and
   * name are read from the nested "submittedTo" map.
   */
  private void resolveRequestMap(Context context, HashMap requestMap, String key, boolean isNew) {
    User user = DataUtils.getUser(context);
    String name = user.getFirstName(false) + " " + user.getLastName(false);
    Requests requests = new Requests();
    requests.setUserId(user.getKey());
    requests.setName(name);
    requests.setStatus(getStringFromMap(requestMap, "status"));
    requests.setHalfDayLeaveType(getStringFromMap(requestMap, "halfDayLeaveType", "full"));
    requests.setRequestId(key);
    requests.setUpdatedAt(getLongFromMap(requestMap, "updatedAt"));
    requests.setStartTime(getLongFromMap(requestMap, "startDate"));
    requests.setEndTime(getLongFromMap(requestMap, "endDate"));

    HashMap submittedToMap = getHashMapfromMap(requestMap, "submittedTo");
    String uid = getStringFromMap(submittedToMap, "uid");
    String submittedTo = getStringFromMap(submittedToMap, "name");
    String comment = getStringFromMap(requestMap, "comment");

    requests.setSubmittedTo(submittedTo);
    requests.setManagerId(uid);
    requests.setComment(comment);

    // With no listener set, the built record is discarded.
    if (listener != null) {
      if (isNew) {
        listener.onMyLeaveRequestSuccess(requests);
      } else {
        listener.onMyLeaveRequestModified(requests);
      }
    }
  }

  /**
   * Firebase calls onChildAdded once for each existing matching child, then once for each child
   * added later.
   */
  void listenForRequests(final Context context) {
    String orgKey = DataUtils.getOrganization(context);
    User user = DataUtils.getUser(context);
    DatabaseReference databaseReference =
        Helper.clientOrgRef(context)
            .child(orgKey)
            .child("leaveRequests")
            .child("responses")
            .child(user.getKey());

    ChildEventListener childEventListener =
        new ChildEventListener() {
          @Override
          public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // The value is cast straight to HashMap, so each child is expected to be a map.
            if (dataSnapshot.getValue() != null) {
              HashMap requestMap = (HashMap) dataSnapshot.getValue();
              String key = dataSnapshot.getKey();
              resolveRequestMap(context, requestMap, key, true);
            }
          }

          @Override
          public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            if (dataSnapshot.getValue() != null) {
              HashMap requestMap = (HashMap) dataSnapshot.getValue();
              String key = dataSnapshot.getKey();
              resolveRequestMap(context, requestMap, key, false);
            }
          }

          @Override
          public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {}

          @Override
          public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {}

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {}
        };

    // The previous query's listener is removed before a new query is built, so repeated calls
    // leave only one active listener.
    detachQueryListener();
    // Only children whose isSubmitted equals true match. A child that stops matching is reported
    // through onChildRemoved, which does nothing here.
    requestsQuery = databaseReference.orderByChild("isSubmitted").equalTo(true);
    requestsListener = childEventListener;
    requestsQuery.addChildEventListener(childEventListener);
  }

  /**
   * Both fields are cleared whether or not anything was attached, so repeated calls do nothing
   * harmful.
   */
  private void detachQueryListener() {
    if (requestsQuery != null && requestsListener != null) {
      requestsQuery.removeEventListener(requestsListener);
    }
    requestsQuery = null;
    requestsListener = null;
  }

  void setListener(MyLeaveRequestDBListener listener) {
    this.listener = listener;
  }

  /**
   * This clears the callback target and detaches the query listener from listenForRequests.
   */
  public void removeLeaveRequestDbListener() {
    // Clearing the listener first stops resolveRequestMap from reporting anything further, even
    // before the query is detached.
    if (listener != null) {
      listener = null;
    }
    detachQueryListener();
  }
}
