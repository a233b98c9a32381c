/*
 * Builds the signed-in user's recent-chat list from the Firebase Realtime Database under the
 * organization node. getRecentChats reads chat/recentContacts/<uid> and maps each child to a
 * RecentChat whose user id is the child key. getRecentContacts then looks up each other user's
 * users/<id> node and copies the chat's message, status and time onto the User. These per-user
 * lookups run in parallel and are joined with Bolts whenAllResult.
 */
package com.renrirel.knownuggetssdk.fbHelpers.recentContacts;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChat;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsViewHelper {

    /**
     * Fails with "Invalid user" without touching the database when the uid is empty or equals the
     * literal "foo", ignoring case; a missing node resolves to an empty list.
     */
    public Task<List<RecentChat>> getRecentChats(@NonNull Context context) {

        TaskCompletionSource<List<RecentChat>> taskCompletionSource = new TaskCompletionSource<>();
        String userUniqueId = Helper.getUserUid(context);
        String organization = DataUtils.getOrganization(context);
        if (!userUniqueId.isEmpty() && !userUniqueId.equalsIgnoreCase("foo")) {

            Query recentContactQuery = Helper.clientOrgRef(context).child(organization).child("chat").child("recentContacts").child(userUniqueId);
            recentContactQuery.keepSynced(true);
            recentContactQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    List<RecentChat> recentChats = new ArrayList<>();
                    if (snapshot.getValue() != null) {
                        for (DataSnapshot snapshotUser : snapshot.getChildren()) {
                            RecentChat u = snapshotUser.getValue(RecentChat.class);
                            if (u != null) {

                                u.setUserId(snapshotUser.getKey());
                                recentChats.add(u);
                            }
                        }
                        taskCompletionSource.setResult(recentChats);
                    } else {
                        taskCompletionSource.setResult(recentChats);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("Invalid user"));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Skips the entry whose id matches the current user. The joined list keeps input order and
     * holds null where a chat lacks a message, a status or a positive time, or where the user node
     * is absent; it fails if any lookup fails.
     */
    public Task<List<User>> getRecentContacts(@NonNull Context context, @NonNull List<RecentChat> recentSortedKeys) {
        List<Task<User>> userTasks = new ArrayList<>();
        for (RecentChat recentChat : recentSortedKeys) {
            if (!Helper.getUserUid(context).equalsIgnoreCase(recentChat.getUserId())) {
                userTasks.add(getUserWithRecentChatData(context, recentChat));
            }
        }
        return Task.whenAllResult(userTasks);
    }

    /**
     * The message, the status and a createdAt above zero must all be present before the user
     * record is mapped; otherwise the result is null even though the user exists.
     */
    @NonNull
    private Task<User> getUserWithRecentChatData(Context context, RecentChat recentChat) {

        String organization = DataUtils.getOrganization(context);
        Query query = Helper.clientOrgRef(context).child(organization).child("users").child(recentChat.getUserId());
        TaskCompletionSource<User> recentContactTask = new TaskCompletionSource<>();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {

                    // Mapping the snapshot to User can throw DatabaseException when stored fields
                    // do not match the class; it is passed on as the task's error instead of
                    // escaping the listener.
                    try {
                        if (recentChat.getMessage() != null && !recentChat.getMessage().isEmpty() && recentChat.getStatus() != null && !recentChat.getStatus().isEmpty() && recentChat.getCreatedAt() > 0) {
                            final User user = snapshot.getValue(User.class);
                            if (user != null) {
                                user.setKey(snapshot.getKey());
                                user.setMessage(recentChat.getMessage());
                                user.setMsgCreatedAt(recentChat.getCreatedAt());
                                user.setMsgStatus(recentChat.getStatus());
                                recentContactTask.setResult(user);
                            }
                        } else {
                            recentContactTask.setResult(null);
                        }
                    } catch (DatabaseException dbEx) {
                        recentContactTask.setError(dbEx);
                    } catch (NullPointerException ex) {
                        recentContactTask.setError(ex);
                    }
                } else {
                    recentContactTask.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // setError throws IllegalStateException if the task is already completed; it is
                // caught and dropped here so the callback does not crash.
                try {
                    recentContactTask.setError(error.toException());
                } catch (IllegalStateException ise) {
                }
            }
        });

        return recentContactTask.getTask();
    }
}
