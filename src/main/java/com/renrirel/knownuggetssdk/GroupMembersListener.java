/*
 * Gathers group member ids from database updates and settles a bolts task with them. Each
 * non-empty snapshot cancels the Timer in timers[0] and schedules a MembersSyncTask 500 ms later,
 * so a burst of updates leads to one run. The one-slot array lets the caller and listener share a
 * Timer that can be replaced. A cancelled read fails the task.
 */
package com.renrirel.knownuggetssdk;

import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Timer;

class GroupMembersListener implements ValueEventListener {

    final TaskCompletionSource taskSource;
    final Timer[] timers;
    final ArrayList userIds;

    GroupMembersListener(Timer[] timers, ArrayList userIds, TaskCompletionSource taskSource) {
        this.timers = timers;
        this.userIds = userIds;
        this.taskSource = taskSource;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
            // Restart the timer so members are collected only once updates settle
            timers[0].cancel();
            timers[0] = new Timer();
            timers[0].schedule(new MembersSyncTask(this, dataSnapshot), 500);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // trySetError leaves an already completed task unchanged, so a late cancel cannot override
        // a result.
        taskSource.trySetError(databaseError.toException());
    }
}
