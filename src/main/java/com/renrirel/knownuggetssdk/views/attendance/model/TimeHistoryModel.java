/*
 * Reads every cached attendance entry for one user, once, from the organization's
 * attendanceCacheData node. It hands the entries to TimeHistoryPresenter as a list of
 * AttendanceEvent objects, each carrying its database key. getCacheData builds the reference and a
 * one-shot listener. destroy only clears the presenter, so a read still in flight finishes but its
 * result is dropped.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.attendance.presenter.TimeHistoryPresenter;

import java.util.ArrayList;

public class TimeHistoryModel implements TimeHistoryModelContract {
    private TimeHistoryPresenter presenter;
    private DatabaseReference dataRef;
    private ValueEventListener listener;

    public TimeHistoryModel(TimeHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void destroy() {
        presenter = null;
    }

    @Override
    public void getCacheData(Context context, User user) {
        // Created fresh on each call and filled by the callback; when the node is absent it is
        // delivered empty.
        final ArrayList<AttendanceEvent> eventList = new ArrayList<>();
        dataRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("attendanceCacheData")
                .child(user.getKey());
        // Keeps this path synced locally, so the one-time read below can be answered from that
        // copy.
        dataRef.keepSynced(true);
        listener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (presenter != null) {
                    presenter.onCacheDataRetrievingFailed();
                }
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each child that throws while mapping, or maps to null, is skipped without ending
                // the loop. For example, three children where one fails to map give a list of two.
                if (snapshot.getValue() != null) {
                    for (DataSnapshot data : snapshot.getChildren()) {
                        try {
                            AttendanceEvent attendanceEvent = data.getValue(AttendanceEvent.class);
                            if (attendanceEvent != null) {
                                // The push key is not part of the stored value, so it is copied
                                // onto the event here.
                                attendanceEvent.setKey(data.getKey());
                                eventList.add(attendanceEvent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked after the loop so that a presenter destroyed during the read gets
                    // nothing.
                    if (presenter != null) {
                        presenter.onCacheDataReceived(eventList);
                    }
                } else {
                    if (presenter != null) {
                        presenter.onCacheDataReceived(eventList);
                    }
                }
            }
        };
        // A single-value listener fires once and then detaches itself, so destroy has no listener
        // to remove.
        dataRef.addListenerForSingleValueEvent(listener);
    }
}
