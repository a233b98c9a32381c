/*
 * Runs on the Timer's thread after the 500 ms delay. It reads every child of the snapshot as a
 * GroupChatMembers and adds its key to the listener's shared userIds list. It sets the task's
 * result only if the task is not already done.
 */
package com.renrirel.knownuggetssdk;

import com.google.firebase.database.DataSnapshot;
import com.renrirel.knownuggetssdk.modelClasses.GroupChatMembers;

import java.util.TimerTask;

class MembersSyncTask extends TimerTask {
    private final GroupMembersListener listener;
    private final DataSnapshot root;

    MembersSyncTask(GroupMembersListener listener, DataSnapshot dataSnapshot) {
        this.listener = listener;
        this.root = dataSnapshot;
    }

    @Override
    public void run() {

        for (DataSnapshot groupMember : root.getChildren()) {
            GroupChatMembers members = groupMember.getValue(GroupChatMembers.class);
            members.setKey(groupMember.getKey());
            // The stored id is the child's snapshot key; userIds is never cleared, so each run
            // appends to the same list.
            listener.userIds.add(members.getKey());
        }
        // Guards setResult, which may run only once on a task, since later runs still reach this
        // point.
        if (!listener.taskSource.getTask().isCompleted()) {
            listener.taskSource.setResult(listener.userIds);
        }

    }
}
