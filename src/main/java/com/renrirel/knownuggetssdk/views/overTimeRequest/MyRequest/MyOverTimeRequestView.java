/*
 * Shows the current user's submitted overtime requests as a list that updates live from the
 * database. Each constructor inflates the layout and at once registers the view with
 * MyOverTimeRequestDBHelper. Detaching from the window releases that registration, and attaching
 * again restores it. Added and changed requests are merged into requestsList, which is re-sorted
 * newest first and handed to OverTimeRequestAdapter. Tapping a row opens
 * LeaveRequestWebViewActivity with the request's details in a Bundle.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.MyRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.views.overTimeRequest.OverTimeRequestAdapter;
import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyOverTimeRequestView extends LinearLayout implements MyOverTimeRequestDBListener,
        OverTimeRequestAdapter.OverTimeRequestAdapterListener {

    private RecyclerView mOverTimeRequestRecyclerView;
    private OverTimeRequestAdapter mAdapter;
    /**
     * Owned by this view alone. The helper keeps a reference to the view only between setListeners
     * and onDetachedFromWindow.
     */
    private MyOverTimeRequestDBHelper myOverTimeRequestDBHelper = new MyOverTimeRequestDBHelper();
    /**
     * Shared by reference with the adapter through setOverTimeRequestList, so changes made here
     * are what the adapter shows after notifyDataSetChanged.
     */
    private ArrayList<OverTimeRequest> requestsList = new ArrayList<>();
    /**
     * False once the database listener is released on detach, until the view is attached again.
     */
    private boolean listening;
    TextView emptyText;

    public MyOverTimeRequestView(Context context) {
        super(context);
        init(context);
    }

    public MyOverTimeRequestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyOverTimeRequestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_my_overtime_request, this, true);
        mOverTimeRequestRecyclerView = view.findViewById(AppResources.id.overtime_request_recyclerview);
        emptyText = view.findViewById(AppResources.id.tvEmptyList);
        setListeners();
    }

    private void setListeners() {
        myOverTimeRequestDBHelper.setListener(this);
        myOverTimeRequestDBHelper.listenForRequests(getContext());
        listening = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, so only a reattach after a detach registers
        // again. Without this check a first attach would not add a second listener, because
        // listenForRequests removes the old one, but it would still restart the query.
        if (!listening) {
            setListeners();
        }
    }

    /**
     * Releases the database listener, so it no longer holds this view or calls it back.
     */
    @Override
    protected void onDetachedFromWindow() {
        myOverTimeRequestDBHelper.removeOverTimeRequestDbListener();
        listening = false;
        super.onDetachedFromWindow();
    }

    /**
     * Sorts the shared list in place, so requestsList itself is reordered. For example, updatedAt
     * values 1000 and 2000 end up in the order 2000, 1000. Setting the list also resets the
     * adapter's filtered list to the full list.
     */
    private void setRecyclerView(ArrayList<OverTimeRequest> requestList) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mOverTimeRequestRecyclerView.setLayoutManager(layoutManager);

        if (mAdapter == null) {
            // The adapter is built once with showRequestName false, so every row shows the fixed
            // overtime label instead of a name.
            mAdapter = new OverTimeRequestAdapter(this, false, getContext());
        }

        // Most recently updated requests first
        Collections.sort(requestList, new Comparator<OverTimeRequest>() {
            public int compare(OverTimeRequest one, OverTimeRequest other) {
                Date date1 = new Date(one.getUpdatedAt());
                Date date2 = new Date(other.getUpdatedAt());
                return date2.compareTo(date1);
            }
        });

        mOverTimeRequestRecyclerView.setAdapter(mAdapter);
        mAdapter.setOverTimeRequestList(requestList);
        mAdapter.notifyDataSetChanged();
        // Called after every update, so the empty text is hidden as soon as the first request
        // arrives.
        hideEmptyText();
    }

    private void hideEmptyText() {
        if (emptyText != null) {
            emptyText.setVisibility(GONE);
        }
    }

    @Override
    public void onMyOverTimeRequestSuccess(OverTimeRequest request) {
        // contains uses OverTimeRequest's own equality, not the shift key that getIndexId
        // compares.
        if (!requestsList.contains(request)) {
            requestsList.add(request);
            setRecyclerView(requestsList);
        }
    }


    @Override
    public void onOverTimeRequestClicked(OverTimeRequest request) {

        Intent webViewActivity = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("isOverTimeRequest", true);
        bundle.putString("form_id", request.getShiftId());
        bundle.putBoolean("isFromMyRequest", true);
        bundle.putString("managerId", request.getManagerId());
        bundle.putString("leaveRequestId", request.getShiftId());
        bundle.putString("leaveStatus", request.getStatus());
        bundle.putString("requestedUserId", Helper.getUserUid(getContext()));
        bundle.putString("submittedTo", request.getSubmittedTo());
        bundle.putString("comment", request.getComment());
        webViewActivity.putExtras(bundle);
        getContext().startActivity(webViewActivity);

    }

    @Override
    public void onMyOverTimeRequestModified(OverTimeRequest request) {
        // A change to a request not yet in the list is appended, so a modification seen before its
        // addition still shows up.
        if (requestsList != null) {
            int index = getIndexId(request);
            if (index != -1) {
                requestsList.set(index, request);
                setRecyclerView(requestsList);
            } else {
                requestsList.add(request);
                setRecyclerView(requestsList);
            }
        }
    }

    /**
     * Linear scan by shift id that returns the first match, or -1 if there is none. For a list of
     * A then B, a request with B's shift id gives 1 and replaces B in place.
     */
    private int getIndexId(OverTimeRequest request) {
        int id = -1;
        for (int i = 0; i < requestsList.size(); i++) {
            if (request.getShiftId().equals(requestsList.get(i).getShiftId())) {
                return i;
            }
        }
        return id;
    }
}
