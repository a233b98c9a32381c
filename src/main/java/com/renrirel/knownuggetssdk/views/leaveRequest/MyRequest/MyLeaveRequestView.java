/*
 * Shows the current user's own leave requests, newest first, and opens the web view form for a new
 * request or an existing one. Construction inflates the layout, starts the database helper, and
 * adds a value listener on the organization's leaveRequestForm config. That listener caches the
 * latest UserForm for the new-request screen. The formListening flag controls both listeners
 * together: detach removes the form listener, turns off keepSynced and releases the helper, and a
 * later attach restores all three. Add and modify callbacks merge requests by request id and
 * rebuild the sorted list.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestAdapter;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyLeaveRequestView extends LinearLayout implements MyLeaveRequestDBListener,
        LeaveRequestAdapter.LeaveRequestAdapterListener {

  private RecyclerView recyclerView;
  TextView emptyView;
  /**
   * Stays null until the first form snapshot arrives, and onAddNewRequestClicked passes whatever
   * value it holds at that moment.
   */
  private UserForm userForm;
  private MyLeaveRequestDBHelper dbHelper = new MyLeaveRequestDBHelper();
  private ArrayList requestList = new ArrayList();

  private Query formQuery;
  private boolean formListening;
  private LeaveRequestAdapter adapter;

  /**
   * Each snapshot replaces the cached form. An empty snapshot leaves the previous form in place.
   */
  private ValueEventListener formListener =
          new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
              if (dataSnapshot.getValue() != null) {
                UserForm userForm = dataSnapshot.getValue(UserForm.class);
                MyLeaveRequestView.this.userForm = userForm;
              }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
          };

  public MyLeaveRequestView(Context context) {
    super(context);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View mRootView =
            inflater.inflate(AppResources.layout.view_my_leave_request, MyLeaveRequestView.this, true);
    recyclerView = mRootView.findViewById(AppResources.id.leave_request_recyclerview);
    emptyView = mRootView.findViewById(AppResources.id.tvEmptyList);
    // The helper and the form listener both start during construction, before the view is
    // attached.
    startListening();
    getForms();
  }

  private void startListening() {
    dbHelper.setListener(this);
    dbHelper.listenForRequests(getContext());
  }

  private void getForms() {
    String organization = DataUtils.getOrganization(getContext());
    formQuery =
            Helper.clientOrgRef(getContext())
                    .child(organization)
                    .child("config")
                    .child("leaveRequestForm");
    // Keeps the form config synced in the local cache while this view is attached.
    formQuery.keepSynced(true);
    formQuery.addValueEventListener(formListener);
    formListening = true;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Both listeners released on detach start again when the view is attached again.
    if (formQuery != null && !formListening) {
      formQuery.keepSynced(true);
      formQuery.addValueEventListener(formListener);
      formListening = true;
      startListening();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // The helper is released inside this block, so it is released only when the form listener was
    // active. This keeps both listeners released and restarted together.
    if (formQuery != null && formListening) {
      formQuery.removeEventListener(formListener);
      formQuery.keepSynced(false);
      formListening = false;
      dbHelper.removeLeaveRequestDbListener();
    }
    super.onDetachedFromWindow();
  }

  /**
   * Uses the same newest-first sort as the received view, but applies no search filter. For
   * example, updatedAt 300 is listed before 100.
   */
  private void setRecyclerView(ArrayList<Requests> requestList) {
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    if (adapter == null) {
      this.adapter = new LeaveRequestAdapter(this, false, getContext());
    }

    Collections.sort(
            requestList,
            new Comparator<Requests>() {
              @Override
              public int compare(Requests lhs, Requests rhs) {
                Date lhsDate = new Date(rhs.getUpdatedAt());
                Date rhsDate = new Date(lhs.getUpdatedAt());
                return lhsDate.compareTo(rhsDate);
              }
            });

    this.recyclerView.setAdapter(adapter);

    this.adapter.setReceivedLeaveApplicationList(requestList);

    this.adapter.notifyDataSetChanged();

    updateEmptyState();
  }

  public void onAddNewRequestClicked() {
    Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
    intent.putExtra("isNewRequest", true);
    // Carries the cached form, which is null if no form snapshot has arrived yet.
    intent.putExtra("user_form", userForm);
    intent.putExtra("is_my_responses", false);
    getContext().startActivity(intent);
  }

  @Override
  public void onMyLeaveRequestModified(Requests request) {
    if (requestList != null) {
      int i = indexOfRequest(request);
      if (i != -1) { // the changed request is already in the list
        requestList.set(i, request);
      } else {
        requestList.add(request);
      }
      this.setRecyclerView(requestList);
    }
  }

  @Override
  public void onMyLeaveRequestSuccess(Requests request) {
    // The duplicate check relies on Requests.equals rather than on the request id.
    if (!requestList.contains(request)) {
      requestList.add(request);
      this.setRecyclerView(requestList);
    }
  }

  @Override
  public void onReceivedLeaveApplicationClicked(Requests requests) {

    Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean("is_edit", true);
    bundle.putString("form_id", requests.getRequestId());
    bundle.putBoolean("isFromMyRequest", true);
    bundle.putString("managerId", requests.getManagerId());
    bundle.putString("leaveRequestId", requests.getRequestId());
    bundle.putString("leaveStatus", requests.getStatus());
    // The requester id comes from Helper.getUserUid rather than from the request's stored user id.
    bundle.putString("requestedUserId", Helper.getUserUid(getContext()));
    bundle.putString("submittedTo", requests.getSubmittedTo());
    bundle.putString("comment", requests.getComment());
    intent.putExtras(bundle);
    getContext().startActivity(intent);
  }

  private int indexOfRequest(Requests request) {
    for (int i = 0; i < requestList.size(); i++) {
      if (request.getRequestId().equals(((Requests) requestList.get(i)).getRequestId())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Only hides the empty text. Because requests are never removed from this list, it is never
   * shown again once a request arrives.
   */
  private void updateEmptyState() {
    if (emptyView != null) {
      emptyView.setVisibility(GONE);
    }
  }

  public MyLeaveRequestView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public MyLeaveRequestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }
}
