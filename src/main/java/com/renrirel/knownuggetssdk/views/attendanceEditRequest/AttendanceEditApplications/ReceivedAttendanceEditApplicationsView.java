/*
 * A LinearLayout that lists attendance edit requests received by the current user, with a search
 * box that filters by requester name. Each constructor inflates the layout, registers this view
 * with the database helper, starts listening and attaches the search watcher. Helper callbacks
 * add, replace or remove entries in requests, matched by shift id. Each change goes through
 * setRecyclerView, which sorts by updatedAt with the newest first, passes the list to the adapter
 * and reapplies the current search. The listening flag pairs onDetachedFromWindow, which releases
 * the helper, with onAttachedToWindow, which starts it again. Tapping a row opens
 * LeaveRequestWebViewActivity with the request's details as extras.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.AttendanceEditApplications;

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
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.AttendanceEditRequestAdapter;
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ReceivedAttendanceEditApplicationsView extends LinearLayout implements ReceivedAttendanceEditApplicationDBListener, AttendanceEditRequestAdapter.AttendanceEditRequestAdapterListener {
    /**
     * One helper per view. It holds this view as its listener until onDetachedFromWindow releases
     * it.
     */
    ReceivedAttendanceEditApplicationDBHelper dbHelper = new ReceivedAttendanceEditApplicationDBHelper();
    RecyclerView recyclerView;
    AttendanceEditRequestAdapter adapter;

    /**
     * The adapter is given this same list object, so adding to or removing from it changes the
     * adapter's full list too.
     */
    ArrayList requests = new ArrayList();

    TextView emptyText;
    private EditText etSearch;
    private CardView cvSearch;
    TextWatcher searchWatcher;
    /**
     * The last search text, lowercased, kept so a rebuilt list can be filtered again. An empty
     * string means no filter.
     */
    String searchQuery = "";
    /**
     * False once the database listener is released on detach, until the view is attached again.
     */
    boolean listening;

    public ReceivedAttendanceEditApplicationsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context ctx) {
        // Because attachToRoot is true, the layout's children are added to this view, and v is
        // this view itself.
        View v = LayoutInflater.from(ctx).inflate(AppResources.layout.view_received_attendance_edit_applications, this, true);
        initViews(v);

    }

    private void initViews(View view) {
        recyclerView = view.findViewById(AppResources.id.attendance_edit_applications_recyclerview);
        emptyText = view.findViewById(AppResources.id.tvEmptyList);
        etSearch = (EditText) view.findViewById(AppResources.id.etSearch);
        cvSearch = (CardView) view.findViewById(AppResources.id.cvSearch);
        // Listening starts during construction, before the view is attached, so callbacks can
        // arrive before the first onAttachedToWindow.
        setListeners();
        setSearchEditTextListener();
    }

    private void setListeners() {
        this.dbHelper.setListener(this);
        this.dbHelper.startListening(getContext());
        // Set here so that the first onAttachedToWindow after construction does not register a
        // second time.
        listening = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // True only after a detach, so reattaching starts the helper again.
        if (!listening) {
            setListeners();
        }
    }

    /**
     * Releases the database listener, so it no longer holds this view or calls it back.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The helper is released before super runs, so no callback reaches a view that is leaving
        // the window.
        dbHelper.removeAttendanceEditRequestDbListener();
        listening = false;
        super.onDetachedFromWindow();
    }

    private void setRecyclerView(ArrayList<AttendanceEditRequest> requests) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) {
            // The adapter is created once and reused on later updates. true makes rows show the
            // requester's name.
            adapter = new AttendanceEditRequestAdapter(this, true, getContext());
        }
        recyclerView.setAdapter(adapter);
        // Sorts the shared list in place by updatedAt, newest first. For example, values 100 and
        // 200 end up in the order 200, 100.
        Collections.sort(requests, new Comparator<AttendanceEditRequest>() {
            @Override
            public int compare(AttendanceEditRequest r1, AttendanceEditRequest r2) {
                return new Date(r2.getUpdatedAt()).compareTo(new Date(r1.getUpdatedAt()));
            }
        });
        // The adapter's full and displayed lists both become this list, so any earlier filter is
        // dropped until it is applied again below.
        adapter.setAttendanceEditRequestList(requests);
        adapter.notifyDataSetChanged();
        // This always shows the search card. Where the list ends up empty, the caller restores the
        // empty state afterwards.
        hideEmptyTextAndShowFilter();

        // Reapplies the saved search to the rebuilt list, so the rows still match the text in the
        // box.
        if (!searchQuery.isEmpty() && adapter != null) {
            adapter.getFilter().filter(searchQuery);
        }
    }

    private void hideEmptyTextAndShowFilter() {
        if (emptyText != null) emptyText.setVisibility(GONE);
        if (cvSearch != null) cvSearch.setVisibility(VISIBLE);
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
                // Until the first request creates the adapter, typed text is neither filtered nor
                // stored in searchQuery.
                if (adapter != null) {
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                    searchQuery = editable.toString().toLowerCase();
                }

            }
        };
        etSearch.addTextChangedListener(searchWatcher);
    }

    public ReceivedAttendanceEditApplicationsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceivedAttendanceEditApplicationsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Linear search that returns the position of the first entry with the same shift id, or -1 if
     * there is none. Only shift id is compared, not userId.
     */
    private int getIndexId(AttendanceEditRequest request) {
        for (int i = 0; i < requests.size(); i++) {
            if (request.getShiftId().equals(((AttendanceEditRequest) requests.get(i)).getShiftId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttendanceEditRequestClicked(AttendanceEditRequest request) {
        // The shift id is sent both as form_id and as leaveRequestId. managerId is the current
        // user's uid.
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putBoolean("isAttendanceEditRequests", true);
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
    public void onAttendanceEditRequestSuccess(AttendanceEditRequest request) {
        // contains relies on AttendanceEditRequest's equals. A request that is already cancelled
        // when first seen is never added.
        if (!requests.contains(request)) {
            if (request.getStatus().equalsIgnoreCase("cancelled")) {
                return;
            }
            requests.add(request);
            setRecyclerView(requests);
        }
    }

    @Override
    public void onAttendanceEditRequestModified(AttendanceEditRequest request) {
        if (requests != null) {
            // A changed request is matched to its existing row by shift id.
            int index = getIndexId(request);
            if (index != -1) {
                // A request that becomes cancelled is removed and the list rebuilt, so the search
                // is reapplied.
                if (request.getStatus().equalsIgnoreCase("cancelled")) {
                    requests.remove(index);
                    setRecyclerView(requests);
                    if (requests.isEmpty()) {
                        if (emptyText != null) emptyText.setVisibility(VISIBLE);
                        if (cvSearch != null) cvSearch.setVisibility(GONE);
                    }
                } else {
                    // The entry is replaced at its index, and setRecyclerView then re-sorts by the
                    // new updatedAt.
                    requests.set(index, request);
                    setRecyclerView(requests);
                }
            } else {
                // Handles a request that was never added, for example one that first arrived as
                // cancelled and has now changed to pending; it is added here unless it is still
                // cancelled.
                if (!requests.contains(request)) {
                    if (request.getStatus().equalsIgnoreCase("cancelled")) {
                        return;
                    }
                    requests.add(request);
                    setRecyclerView(requests);
                }
            }
        }
    }
}
