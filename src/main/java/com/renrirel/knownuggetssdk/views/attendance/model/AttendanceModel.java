/*
 * Links the attendance presenter to Firebase Realtime Database. getSpecialField opens a live
 * listener on one user's attendanceSpecialField placeholder and passes each value, or null, to the
 * presenter. cacheCheckInData appends an attendance-type entry under that user's
 * attendanceCacheData node in the organization. The presenter, reference and listener are shared
 * fields. destroy clears the presenter so later callbacks are dropped, then detaches the listener.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;

import java.util.HashMap;
import java.util.Map;

public class AttendanceModel implements AttendanceModelContract {


    /**
     * Set to null by destroy; every callback checks it first, so results that arrive after
     * teardown are ignored.
     */
    private AttendancePresenterContract presenter;
    /**
     * Reference and listener from the latest getSpecialField call, kept so removeListener can
     * detach them; both stay null until that call.
     */
    private DatabaseReference dataRef;
    private ValueEventListener listener;


    /**
     * Does nothing if getSpecialField never ran, because both fields are then null.
     */
    private void removeListener() {
        if (listener != null && dataRef != null) {
            dataRef.removeEventListener(listener);
        }
    }

    public AttendanceModel(AttendancePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void destroy() {
        presenter = null;
        removeListener();
    }

    @Override
    public void getSpecialField(Context context, User user) {
        String organization;
        // Here the organization comes from the context, whereas cacheCheckInData takes it from the
        // User object.
        organization = DataUtils.getOrganization(context);

        dataRef = Helper.clientOrgRef(context).child(organization)
                .child("users").child(user.getKey()).child("appAcl").child("attendanceSpecialField")
                .child("placeholder");
        // Keeps a local synced copy of this path, so the listener can still be served from that
        // copy when offline.
        dataRef.keepSynced(true);
        listener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled listen is reported the same way as an absent value, as no special
                // field.
                if (presenter != null) {
                    presenter.onSpecialFieldChange(null);
                }
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (presenter != null) {
                    if (snapshot.getValue() != null) {
                        String placeholder = null;
                        // A non-string value, such as a number stored at the path, makes the cast
                        // throw; the exception is swallowed and the presenter receives null.
                        try {
                            placeholder = (String) snapshot.getValue();
                        } catch (Exception e) {
                        }
                        presenter.onSpecialFieldChange(placeholder);
                    } else {
                        presenter.onSpecialFieldChange(null);
                    }
                }
            }
        };

        // The listener stays attached, so each later change at the path calls onDataChange again
        // until destroy removes it.
        dataRef.addValueEventListener(listener);
    }

    @Override
    public void cacheCheckInData(Context context, User user, String attendanceType) {
        Map<String, Object> subMap = new HashMap<>();
        subMap.put("timestamp", ServerValue.TIMESTAMP);
        // Entries go under attendanceCacheData/<user key>, the path TimeHistoryModel reads; push()
        // gives each write a new time-ordered unique key, so earlier entries are kept.
        DatabaseReference ref = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("attendanceCacheData")
                .child(user.getKey());
        // the server timestamp map is passed as the priority
        ref.push().setValue(attendanceType, subMap);
    }
}
