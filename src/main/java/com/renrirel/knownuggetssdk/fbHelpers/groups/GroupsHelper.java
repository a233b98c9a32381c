/*
 * Reads group data from the Firebase Realtime Database under the organization node
 * (DataUtils.getOrganization inside Helper.clientOrgRef) and returns it as Bolts tasks. Each read
 * wraps a database listener in a TaskCompletionSource, completes it once from the callback, and
 * turns onCancelled into a task error. A missing, unnamed or excluded group resolves as an empty
 * Group rather than an error. getMyGroups and getMyGroupsWithArchieve start one getGroup call per
 * id and join the results, and getMyGroupsIds returns the current user's group keys as a list of
 * the kind they take.
 */
package com.renrirel.knownuggetssdk.fbHelpers.groups;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.GroupChatMembers;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupsHelper {

    private static final String TAG = "GroupsHelper";

    //To get all the groups in an organization
    public static Task<List<Group>> getAllGroups(Context context) {
        final TaskCompletionSource<List<Group>> tcs = new TaskCompletionSource<>();
        final ArrayList<Group> groupsArr = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference allGroups = Helper.clientOrgRef(context)
                .child(organization).child("groups");
        LogUtils.LOGE(TAG, "DBRef - getAllGroups() : " + allGroups.toString());
        // keepSynced keeps this location mirrored in the local cache, which later reads of it can
        // use.
        allGroups.keepSynced(true);
        allGroups.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        Group group = snap.getValue(Group.class);
                        if (group != null) {
                            group.setKey(snap.getKey());
                            groupsArr.add(group);
                        }
                    }
                    tcs.setResult(groupsArr);
                } else {
                    tcs.setResult(groupsArr);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                tcs.setError(error.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * Resolves one group by id. A missing node, a null mapping, a null or empty name, or an
     * archived group while exclude is true all complete with a fresh empty Group, so callers test
     * the result rather than catch an error. For example, an archived group with exclude true
     * gives new Group(), and the same group with exclude false comes back with its key set.
     */
    public static Task<Group> getGroup(Context context, String id, final boolean exclude) {
        final TaskCompletionSource<Group> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference groupRef = Helper.clientOrgRef(context)
                .child(organization).child("groups").child(id);
        LogUtils.LOGE(TAG, "DBRef - getGroup() : " + groupRef.toString());
        groupRef.keepSynced(true);
        groupRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Detaching on the first delivery makes this persistent listener act as a one-shot
                // read; a later change would otherwise call setResult again, which Bolts rejects
                // with IllegalStateException once the task is complete.
                groupRef.removeEventListener(this);
                if (snapshot.getValue() != null) {
                    Group group = snapshot.getValue(Group.class);
                    if (group == null || group.getName() == null || group.getName().isEmpty()) {
                        tcs.setResult(new Group());
                    } else {
                        if (group.isArchived() && exclude) {
                            tcs.setResult(new Group());
                        } else {
                            group.setKey(snapshot.getKey());
                            tcs.setResult(group);
                        }
                    }
                } else {
                    tcs.setResult(new Group());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                groupRef.removeEventListener(this);
                if (!tcs.getTask().isCompleted()) {
                    tcs.setError(error.toException());
                }
            }
        });
        return tcs.getTask();
    }

    /**
     * Collects the child keys under groupMembers for the given group id, each taken as a user id;
     * a missing node gives an empty list.
     */
    public static Task<ArrayList<String>> getGroupMembers(Context context, String id) {
        final TaskCompletionSource<ArrayList<String>> tcs = new TaskCompletionSource<>();
        final ArrayList<String> userIds = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference groupRef = Helper.clientOrgRef(context)
                .child(organization).child("groupMembers").child(id);
        groupRef.keepSynced(true);
        LogUtils.LOGE(TAG, "DBRef - getGroupMembers() : " + groupRef.toString());
        groupRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                groupRef.removeEventListener(this);
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        GroupChatMembers groupChatMember = snap.getValue(GroupChatMembers.class);
                        if (groupChatMember != null) {
                            groupChatMember.setKey(snap.getKey());
                            // The key set just above is what gets added, so the list holds
                            // snapshot keys; the mapped GroupChatMembers only decides whether a
                            // child is skipped as null.
                            userIds.add(groupChatMember.getKey());
                        }
                    }
                }
                tcs.setResult(userIds);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                tcs.setError(error.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * Starts one getGroup per id with exclude true and joins them with whenAllResult, so results
     * follow the order of myGroupIds and archived or missing groups stay in the list as empty
     * Group objects; an empty id list yields an empty list, and one failed lookup fails the
     * combined task.
     */
    public static Task<List<Group>> getMyGroups(Context context, List<String> myGroupIds) {
        List<Task<Group>> allTasks = new ArrayList<>();
        for (String id : myGroupIds) {
            allTasks.add(getGroup(context, id, true));
        }
        return Task.whenAllResult(allTasks);
    }

    /**
     * Lists the keys under userGroups for the current user's uid. Without a user or uid the task
     * completes with null rather than an empty list, so callers must check for null before
     * iterating.
     */
    public static Task<List<String>> getMyGroupsIds(Context context) {
        final TaskCompletionSource<List<String>> tcs = new TaskCompletionSource<>();
        final ArrayList<String> userGroups = new ArrayList<>();
        if (Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
            String organization = DataUtils.getOrganization(context);
            final DatabaseReference myGroupsRef = Helper.clientOrgRef(context)
                    .child(organization).child("userGroups")
                    .child(Helper.getUserUid(context));
            LogUtils.LOGE(TAG, "DBRef - getMyGroupsIds() : " + myGroupsRef.toString());
            myGroupsRef.keepSynced(true);
            myGroupsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    myGroupsRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        for (DataSnapshot snap : snapshot.getChildren()) {
                            if (snap.getKey() != null) {
                                userGroups.add(snap.getKey());
                            }
                        }
                        tcs.setResult(userGroups);
                    } else {
                        tcs.setResult(userGroups);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    myGroupsRef.removeEventListener(this);
                    try{
                        if (!tcs.getTask().isCompleted()) {
                            tcs.setError(error.toException());
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }

                }
            });
        }else {
            tcs.setResult(null);
        }
        return tcs.getTask();
    }

    /**
     * Same fan-out as getMyGroups but with exclude false, so archived groups come back with their
     * data and key instead of as empty Group objects.
     */
    public static Task<List<Group>> getMyGroupsWithArchieve(Context context, List<String> groupIds) {
        List<Task<Group>> allTasks = new ArrayList<>();
        for (String id : groupIds) {
            allTasks.add(getGroup(context, id,false));
        }
        return Task.whenAllResult(allTasks);
    }

}
