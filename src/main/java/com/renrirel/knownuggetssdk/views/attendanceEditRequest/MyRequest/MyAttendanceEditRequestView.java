/*
 * Shows the signed-in user's attendance edit requests in a RecyclerView, newest update first, fed
 * by its own MyAttendanceEditRequestDBHelper. Every constructor inflates the layout and attaches
 * the database listener right away. Detaching from the window releases that listener, and the next
 * attach registers it again, with listening tracking which state applies. Both callbacks update
 * requestsList and rebuild the list through setRecyclerView. A click opens
 * LeaveRequestWebViewActivity with extras describing the chosen request.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.MyRequest;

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
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.AttendanceEditRequestAdapter;
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyAttendanceEditRequestView extends LinearLayout implements MyAttendanceEditRequestDBListener, AttendanceEditRequestAdapter.AttendanceEditRequestAdapterListener {
    private RecyclerView mAttendanceEditRequestRecyclerView;
    private AttendanceEditRequestAdapter mAdapter;
    TextView emptyTextView;

    /**
     * Each view owns one helper, so each instance holds its own Firebase subscription.
     */
    private MyAttendanceEditRequestDBHelper myAttendanceEditRequestDBHelper = new MyAttendanceEditRequestDBHelper();
    /**
     * Keeps every request received since construction, and is kept across detach and reattach.
     * Because a reattached child listener delivers existing children again, duplicates are avoided
     * only when onMyAttendanceEditRequestSuccess finds an equal entry.
     */
    private ArrayList<AttendanceEditRequest> requestsList = new ArrayList<>();
    /**
     * False once the database listener is released on detach, until the view is attached again.
     */
    private boolean listening;


    public MyAttendanceEditRequestView(Context context) {
        super(context);
        init(context);
    }

    public MyAttendanceEditRequestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyAttendanceEditRequestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The views are looked up before the listener is attached, because its callbacks use the
     * RecyclerView and the empty text.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_my_attendance_edit_request, this, true);
        mAttendanceEditRequestRecyclerView = view.findViewById(AppResources.id.attendance_edit_request_recyclerview);
        emptyTextView = view.findViewById(AppResources.id.tvEmptyList);
        setListeners();
    }

    private void setListeners() {
        myAttendanceEditRequestDBHelper.setDbListener(this);
        myAttendanceEditRequestDBHelper.attachListener(getContext());
        listening = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach after construction skips this, because init already set listening to
        // true. Only a reattach after a detach registers again.
        if (!listening) {
            setListeners();
        }
    }

    /**
     * Releases the database listener, so it no longer holds this view or calls it back.
     */
    @Override
    protected void onDetachedFromWindow() {
        myAttendanceEditRequestDBHelper.removeAttendanceEditRequestDbListener();
        listening = false;
        super.onDetachedFromWindow();
    }

    /**
     * Sorts the given list in place by updatedAt, newest first, so requestsList itself is
     * reordered. A new layout manager is set on every call, but the adapter is created once and
     * reused.
     */
    private void setRecyclerView(ArrayList<AttendanceEditRequest> attendanceEditRequests) {
        mAttendanceEditRequestRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (mAdapter == null) {
            mAdapter = new AttendanceEditRequestAdapter(this, false, getContext());
        }
        Collections.sort(attendanceEditRequests, new Comparator<AttendanceEditRequest>() {
            @Override
            public int compare(AttendanceEditRequest o1, AttendanceEditRequest o2) {
                // Comparing o2 before o1 gives descending order, so updatedAt 200 is placed before
                // 100. Comparing the Dates matches comparing the two long values.
                return new Date(o2.getUpdatedAt()).compareTo(new Date(o1.getUpdatedAt()));
            }
        });
        mAttendanceEditRequestRecyclerView.setAdapter(mAdapter);
        mAdapter.setAttendanceEditRequestList(attendanceEditRequests); //setting the data
        mAdapter.notifyDataSetChanged();
        // Once any request is shown, the empty text is hidden. Nothing here shows it again.
        hideEmptyText();
    }

    /**
     * The shift id is sent as both form_id and leaveRequestId. requestedUserId comes from
     * Helper.getUserUid rather than from the request's userId.
     */
    @Override
    public void onAttendanceEditRequestClicked(AttendanceEditRequest attendanceEditRequest) {
        //intent
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit",true);
        bundle.putBoolean("isAttendanceEditRequests",true);
        bundle.putString("form_id",attendanceEditRequest.getShiftId());
        bundle.putBoolean("isFromMyRequest", true);
        bundle.putString("managerId", attendanceEditRequest.getManagerId());
        bundle.putString("leaveRequestId",attendanceEditRequest.getShiftId());
        bundle.putString("leaveStatus", attendanceEditRequest.getStatus());
        bundle.putString("requestedUserId",Helper.getUserUid(getContext()));
        bundle.putString("submittedTo", attendanceEditRequest.getSubmittedTo());
        bundle.putString("comment", attendanceEditRequest.getComment());

        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Linear search that matches on shift id alone and returns -1 when no entry has it.
     */
    private int getIndexId(AttendanceEditRequest attendanceEditRequest) {
        for (int i = 0; i < requestsList.size(); i++) {
            if (attendanceEditRequest.getShiftId().equals(requestsList.get(i).getShiftId())) {
                return i;
            }
        }
        return -1;
    }

    private void hideEmptyText() {
        if (emptyTextView != null)
            emptyTextView.setVisibility(GONE);
    }

    @Override
    public void onMyAttendanceEditRequestModified(AttendanceEditRequest request) {
        if (requestsList != null) {
            int indexId = getIndexId(request);
            // A change to a known shift id replaces that entry in place. A change for an id not
            // yet listed is appended instead, so the change is still shown.
            if (indexId != -1) {
                requestsList.set(indexId, request);
                setRecyclerView(requestsList);
            } else {
                requestsList.add(request);
                setRecyclerView(requestsList);
            }
        }
    }

    @Override
    public void onMyAttendanceEditRequestSuccess(AttendanceEditRequest request) {
        // contains relies on AttendanceEditRequest.equals, which compares shift id, status and the
        // overtime start and end. A repeat with the same shift id but a different status is
        // therefore added as a second entry.
        if (!requestsList.contains(request)) {
            requestsList.add(request);
            setRecyclerView(requestsList);
        }
    }
}
