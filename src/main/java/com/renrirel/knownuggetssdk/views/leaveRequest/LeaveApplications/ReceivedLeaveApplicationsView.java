/*
 * Shows the leave requests that other users sent to the current user, in a RecyclerView with a
 * search box. Each constructor inflates the layout and binds the views, which starts the database
 * helper listening and installs the search watcher. The listening flag keeps attach and detach
 * from starting or releasing the helper twice. Add and modify callbacks merge each request into
 * requestList by request id, drop cancelled ones, and then call setRecyclerView. setRecyclerView
 * sorts newest first, hands the list to the adapter and reapplies the stored search. A click opens
 * the web view activity with manager-review extras.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestAdapter;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ReceivedLeaveApplicationsView extends LinearLayout
    implements ReceivedLeaveApplicationDBListener, LeaveRequestAdapter.LeaveRequestAdapterListener {

  RecyclerView recyclerView;
  TextView emptyView;
  private EditText searchEditText;
  private CardView searchCard;
  TextWatcher searchWatcher;

  ReceivedLeaveApplicationDBHelper dbHelper = new ReceivedLeaveApplicationDBHelper();
  LeaveRequestAdapter adapter;

  /**
   * Holds Requests objects and is handed to the adapter on every rebuild.
   */
  ArrayList requestList = new ArrayList();
  /**
   * Lowercased text of the last search. An empty value means no filter is reapplied after a
   * rebuild.
   */
  String searchQuery = "";
  /**
   * False once the database listener is released on detach, until the view is attached again.
   */
  boolean listening;

  public ReceivedLeaveApplicationsView(Context context) {
    super(context);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View mRootView =
        inflater.inflate(
            AppResources.layout.view_received_leave_appications, ReceivedLeaveApplicationsView.this, true);
    bindViews(mRootView);
  }

  private void startListening() {
    this.dbHelper.setListener(this);
    this.dbHelper.listenForRequests(getContext());
    listening = true;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // On the first attach, listening is already true because bindViews started the helper during
    // construction, so this only restarts after a detach.
    if (!listening) {
      startListening();
    }
  }

  /**
   * Releases the database listener, so it no longer holds this view or calls it back.
   */
  @Override
  protected void onDetachedFromWindow() {
    dbHelper.removeLeaveRequestDbListener();
    listening = false;
    super.onDetachedFromWindow();
  }

  private void setupSearch() {
    searchWatcher =
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            if (adapter != null) {
              // The query is stored only when an adapter exists. Text typed before the first
              // request arrives is therefore not reapplied by later rebuilds.
              adapter.getFilter().filter(s.toString().toLowerCase());
              searchQuery = s.toString().toLowerCase();
            }
          }
        };
    searchEditText.addTextChangedListener(searchWatcher);
  }

  /**
   * Rebuilds the whole list on each change, so every add, update or removal passes through the
   * sort, the adapter and the search reapplication below.
   */
  private void setRecyclerView(ArrayList<Requests> requestList) {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    if (adapter == null) {
      adapter = new LeaveRequestAdapter(this, true, getContext());
    }

    recyclerView.setAdapter(adapter);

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

    adapter.setReceivedLeaveApplicationList(requestList);
    this.adapter.notifyDataSetChanged();

    updateEmptyState();

    // Setting a new list shows it unfiltered, so the saved query is run again to keep the search
    // in effect.
    if (!searchQuery.isEmpty() && adapter != null) {
      adapter.getFilter().filter(searchQuery);
    }
  }

  @Override
  public void onLeaveRequestModified(Requests request) {
    if (requestList != null) {
      int i = indexOfRequest(request);
      if (i != -1) { // the changed request is already in the list
        if (request.getStatus().equalsIgnoreCase("cancelled")) {
          // This path rebuilds through setRecyclerView, so the search is reapplied; an emptied
          // list shows the empty view again and hides the search.
          requestList.remove(i);
          this.setRecyclerView(requestList);
          if (requestList.isEmpty()) {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            if (searchCard != null) searchCard.setVisibility(View.GONE);
          }
          return;
        }
        requestList.set(i, request);

      } else if (!requestList.contains(request)
          && !request.getStatus().equalsIgnoreCase("cancelled")) {
        requestList.add(request);
      } else {
        return;
      }
      this.setRecyclerView(requestList);
    }
  }

  @Override
  public void onLeaveRequestSuccess(Requests request) {
    if (!requestList.contains(request) && !request.getStatus().equalsIgnoreCase("cancelled")) {
      this.requestList.add(request);
      this.setRecyclerView(requestList);
    }
  }

  /**
   * Linear search by request id that returns -1 when no match exists.
   */
  private int indexOfRequest(Requests request) {
    for (int i = 0; i < this.requestList.size(); i++) {
      if (request.getRequestId().equals(((Requests) requestList.get(i)).getRequestId())) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void onReceivedLeaveApplicationClicked(Requests requests) {
    Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean("is_edit", true);
    bundle.putString("form_id", requests.getRequestId());
    bundle.putBoolean("isMangerReceivedApplication", true);
    bundle.putString("requestedUserId", requests.getUserId());
    bundle.putString("leaveRequestId", requests.getRequestId());
    bundle.putString("leaveStatus", requests.getStatus());
    bundle.putString("submitterName", requests.getName());
    intent.putExtras(bundle);
    getContext().startActivity(intent);
  }

  private void bindViews(View mRootView) {
    recyclerView = mRootView.findViewById(AppResources.id.leave_applications_recyclerview);
    emptyView = mRootView.findViewById(AppResources.id.tvEmptyList);
    searchEditText = mRootView.findViewById(AppResources.id.etSearch);
    searchCard = mRootView.findViewById(AppResources.id.cvSearch);
    // Listening starts during construction, before the view is attached, so requests can arrive
    // while the layout is still being set up.
    startListening();
    setupSearch();
  }

  public ReceivedLeaveApplicationsView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public ReceivedLeaveApplicationsView(
      Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  /**
   * Always hides the empty text and shows search. It is only reached after a rebuild that follows
   * adding, updating or cancelling a request.
   */
  private void updateEmptyState() {
    if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
    }
    if (searchCard != null) {
      searchCard.setVisibility(View.VISIBLE);
    }
  }
}
