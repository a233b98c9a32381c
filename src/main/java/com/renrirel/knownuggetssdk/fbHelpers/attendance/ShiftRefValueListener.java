/*
 * Starts the clock-in chain by waiting for the shift record at shiftRef to hold a value. On the
 * first non-null snapshot it detaches itself. It then asks ShiftListHelper for the cached
 * attendance event for this shift and user, passing a CacheResponseListener that reads the fields
 * stored here. Those fields are the state shared by CacheResponseListener, ShiftSetSuccessListener
 * and DelayedOfflineSaveTask, including the one-element completed flag and the handler that runs
 * the five-second fallback.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftListHelper;

import java.util.HashMap;

class ShiftRefValueListener implements ValueEventListener {
    /**
     * The caller's task, completed by ShiftSetSuccessListener or DelayedOfflineSaveTask.
     */
    final TaskCompletionSource taskSource;

    final Context context;
    final DatabaseReference shiftRef;
    final DatabaseReference eventRef;
    final HashMap eventData;
    final Object clockInTime;
    final ShiftListItem item;
    final String attendanceId;
    /**
     * One-element array, so the success listener and the delayed task share one mutable flag.
     */
    final boolean[] completed;
    final boolean notifyClockedIn;
    final Handler handler;
    final HashMap shiftDetails;
    final Boolean isOffline;
    final User user;

    ShiftRefValueListener(DatabaseReference shiftRef, Context context,
                          ShiftListItem item, User user,
                          String attendanceId, DatabaseReference eventRef,
                          HashMap eventData, boolean[] completed,
                          TaskCompletionSource taskSource,
                          boolean notifyClockedIn,
                          Handler handler, Object clockInTime,
                          HashMap shiftDetails,
                          Boolean isOffline) {

        this.shiftRef = shiftRef;
        this.context = context;
        this.item = item;
        this.user=user;
        this.attendanceId = attendanceId;
        this.eventRef = eventRef;
        this.eventData = eventData;
        this.completed = completed;
        this.taskSource = taskSource;
        this.notifyClockedIn = notifyClockedIn;
        this.handler = handler;
        this.clockInTime = clockInTime;
        this.shiftDetails = shiftDetails;
        this.isOffline = isOffline;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // Cancellation only marks checking as complete; taskSource is not completed here.
        NormalAttendanceHelper.setCheckingCompleted(true);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // A null snapshot leaves the listener attached, so it keeps waiting for the shift record
        // to appear.
        if (snapshot.getValue() != null) {
            Log.d("shiftRefCallback", "" + snapshot.getValue());
            // Detaching before the lookup stops later changes to the shift record from starting
            // another cached lookup and write.
            shiftRef.removeEventListener(this);

            // The shift record must be a map for this cast to succeed.
            HashMap shiftData = (HashMap) snapshot.getValue();
            ShiftListHelper.setListenerForCacheEvent(context,
                    item.getKey(),
                    user.getKey(), new CacheResponseListener(this,
                            shiftData));
        }
    }
}
