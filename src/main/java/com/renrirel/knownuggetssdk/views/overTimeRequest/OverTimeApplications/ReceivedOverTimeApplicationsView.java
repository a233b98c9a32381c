/*
 * Custom LinearLayout that lists overtime requests received by the current user and keeps the list
 * live through ReceivedOverTimeApplicationDBHelper. Construction inflates the layout, subscribes
 * the helper with this view as its receiver and wires the search box. Detaching unsubscribes, and
 * attaching subscribes again when needed. Incoming requests are merged into the requests list by
 * shiftId, with cancelled ones kept out or removed; each change re-sorts the list newest first,
 * pushes it to OverTimeRequestAdapter and reapplies the search text. Tapping a row opens
 * LeaveRequestWebViewActivity with the request's details as extras.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.OverTimeApplications;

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
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.views.overTimeRequest.OverTimeRequestAdapter;
import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ReceivedOverTimeApplicationsView extends LinearLayout implements ReceivedOverTimeApplicationDBListener, OverTimeRequestAdapter.OverTimeRequestAdapterListener {

    OverTimeRequestAdapter adapter;
    ReceivedOverTimeApplicationDBHelper dbHelper = new ReceivedOverTimeApplicationDBHelper();
    /**
     * Untyped list of OverTimeRequest items passed to the adapter on each change; the sort in
     * setRecyclerView reorders this same list in place.
     */
    ArrayList requests = new ArrayList();
    RecyclerView recyclerView;
    TextView emptyView;
    TextWatcher searchWatcher;
    private EditText etSearch;
    /**
     * Lower-cased query, reapplied after every refresh so new data does not undo the filter; empty
     * means no filter.
     */
    String searchText = "";
    private CardView cvSearch;
    /**
     * False once the database listener is released on detach, until the view is attached again.
     */
    boolean listening;

    public ReceivedOverTimeApplicationsView(Context context) {
        super(context);
        init(context);
    }

    public ReceivedOverTimeApplicationsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceivedOverTimeApplicationsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so the database subscription starts as soon as the view is
     * created, before it is attached.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.layout.view_received_overtime_applications, this, true);
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(AppResources.id.overtime_applications_recyclerview);
        emptyView = view.findViewById(AppResources.id.tvEmptyList);
        etSearch = view.findViewById(AppResources.id.etSearch);
        cvSearch = view.findViewById(AppResources.id.cvSearch);
        setListeners();
        setSearchEditTextListener();
    }

    private void setListeners() {
        dbHelper.setListener(this);
        // Listen to received overtime requests
        dbHelper.startListening(getContext());
        // Marking the view as subscribed stops the first onAttachedToWindow from subscribing again
        // and replaying every existing child.
        listening = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the helper has dropped both its subscription and its receiver, so both
        // are restored here. The requests list is not cleared, so replayed children arrive as adds
        // against the rows already held.
        if (!listening) {
            setListeners();
        }
    }

    /**
     * Releases the database listener, so it no longer holds this view or calls it back.
     */
    @Override
    protected void onDetachedFromWindow() {
        dbHelper.removeOverTimeRequestDbListener();
        listening = false;
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the display from the full list. It sets a new layout manager on each call, creates
     * the adapter only once, sorts, replaces the adapter's data and then reapplies any active
     * search.
     */
    private void setRecyclerView(ArrayList<OverTimeRequest> applications) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) {
            adapter = new OverTimeRequestAdapter(this,
                    true, getContext());
        }
        recyclerView.setAdapter(adapter);
        Collections.sort(applications, new Comparator<OverTimeRequest>() {
            @Override
            public int compare(OverTimeRequest requests, OverTimeRequest t1) {
                // Comparing t1 against the first argument reverses the order, so the newest
                // updatedAt comes first; for example, times 100 and 200 sort as 200, 100.
                return new Date(t1.getUpdatedAt()).compareTo(new Date(requests.getUpdatedAt()));
            }
        });

        adapter.setOverTimeRequestList(applications);
        adapter.notifyDataSetChanged();
        // Every caller has a non-empty list here, except when a cancellation removes the last row;
        // onOverTimeRequestModified then restores the empty state after this call.
        hideEmptyTextAndShowFilter();
        if (!searchText.isEmpty()) {
            if (adapter != null) {
                adapter.getFilter().filter(searchText);
            }
        }
    }

    private void hideEmptyTextAndShowFilter() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (cvSearch != null) {
            cvSearch.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchEditTextListener() {
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text typed before the first request arrives neither filters nor updates
                // searchText, because adapter is still null.
                if (adapter != null) {
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                    searchText = editable.toString().toLowerCase();
                }
            }
        };
        etSearch.addTextChangedListener(searchWatcher);
    }

    /**
     * Linear search comparing only shiftId; returns -1 when no held request matches. getShiftId()
     * must be non-null on the argument.
     */
    private int getIndexId(OverTimeRequest request) {
        for (int i = 0; i < requests.size(); i++) {
            if (request.getShiftId().equals(((OverTimeRequest) requests.get(i)).getShiftId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Opens the shared leave-request web activity in overtime manager mode; the shiftId is sent
     * both as form_id and as leaveRequestId.
     */
    @Override
    public void onOverTimeRequestClicked(OverTimeRequest request) {
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("isOverTimeRequest", true);
        bundle.putBoolean("isMangerReceivedApplication", true);
        bundle.putString("form_id", request.getShiftId());
        bundle.putString("managerId", Helper.getUserUid(getContext()));
        bundle.putString("leaveRequestId", request.getShiftId());
        bundle.putString("leaveStatus", request.getStatus());
        bundle.putString("requestedUserId", request.getUserId());
        bundle.putString("submitterName", request.getName());
        bundle.putString("comment", request.getComment());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    @Override
    public void onOverTimeRequestModified(OverTimeRequest overTimeRequest) {
        if (requests != null) {
            int index = getIndexId(overTimeRequest);
            if (index != -1) {
                // equalsIgnoreCase makes "Cancelled" or "CANCELLED" match too; getStatus() must be
                // non-null on this path.
                if (overTimeRequest.getStatus().equalsIgnoreCase("cancelled")) {
                    requests.remove(index);
                    setRecyclerView(requests);
                    if (requests.isEmpty()) {
                        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
                        if (cvSearch != null) cvSearch.setVisibility(View.GONE);
                    }
                    return;
                }
                requests.set(index, overTimeRequest);
                setRecyclerView(requests);
            } else {
                // This check relies on OverTimeRequest.equals, while the lookup above matched by
                // shiftId alone.
                if (!requests.contains(overTimeRequest)) {
                    if (!overTimeRequest.getStatus().equalsIgnoreCase("cancelled")) {
                        requests.add(overTimeRequest);
                        setRecyclerView(requests);
                    }
                }
            }
        }
    }

    @Override
    public void onOverTimeRequestSuccess(OverTimeRequest overTimeRequest) {
        if (!requests.contains(overTimeRequest)) {
            if (!overTimeRequest.getStatus().equalsIgnoreCase("cancelled")) {
                requests.add(overTimeRequest);
                setRecyclerView(requests);
            }
        }
    }
}
