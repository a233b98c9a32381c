/*
 * Reads a nugget's shared task progress from the Realtime Database and reduces it to one status
 * per user. getSortedEvents runs a single read and completes a bolts Task with that list. Users
 * with an events map contribute their newest event, and the others contribute their plain status
 * string. getSortedEventsWithUser then takes that list and resolves a User for each entry.
 */
package com.renrirel.knownuggetssdk.fbHelpers.task;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskStatus;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TaskStatusHelper {

    /**
     * Picks the newest entry from a user's events map, whose values each hold an event name and a
     * Long createdAt; the user id goes into the user name field. Sorting ascending and then
     * reversing puts the largest timestamp first: createdAt 100, 300 and 200 sort to 100, 200,
     * 300, and index 0 after the reversal is 300. Returns null when the events map is empty.
     */
    private static TaskStatus getSortedEventOfTheUser(DataSnapshot snapshot, String userId) {
        List<TaskStatus> list = new ArrayList<>();

        HashMap map = (HashMap) snapshot.getValue();
        HashMap<String, HashMap> events = (HashMap) map.get("events");
        Set<String> keys = events.keySet();
        for (String event : keys) {
            TaskStatus status = new TaskStatus();
            status.setUserName(userId);
            status.setEvent((String) events.get(event).get("event"));
            status.setCreatedAt((Long) events.get(event).get("createdAt"));
            list.add(status);
        }

        if (!list.isEmpty()) {
            // The sort is stable, so among equal timestamps the reversal makes the entry that came
            // later in HashMap key order win, and that order is unspecified.
            Collections.sort(list, new Comparator<TaskStatus>() {
                public int compare(TaskStatus p1, TaskStatus p2) {
                    return new Date(p1.getCreatedAt()).compareTo(new Date(p2.getCreatedAt()));
                }
            });
            Collections.reverse(list);
            return list.get(0);
        }

        return null;
    }

    public static Task<ArrayList<TaskStatus>> getSortedEvents(Context context, Nugget nugget) {
        final TaskCompletionSource<ArrayList<TaskStatus>> taskCompletionSource = new TaskCompletionSource<>();
        final ArrayList<TaskStatus> arrayList = new ArrayList<>();
        String orgId = DataUtils.getOrganization(context);

        // Children of the 0 node are keyed by user id; startAt("") keeps only children whose
        // status sorts at or after strings in Firebase ordering, so missing or numeric statuses
        // are left out.
        Query query = Helper.clientOrgRef(context)
                .child(orgId)
                .child("sharedTaskProgress")
                .child(nugget.getKey())
                .child("0")
                .orderByChild("status")
                .startAt("");
        // Keeps the local cache for this query synced, so the one-time read can be served from
        // up-to-date cached data.
        query.keepSynced(true);
        // The one-shot listener completes the task exactly once, with an empty list when the node
        // holds no data.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                        // Children with an events map contribute their newest event along with its
                        // timestamp; the rest contribute only their status string, with no
                        // createdAt set.
                        if (child.getValue() != null && ((HashMap) child.getValue()).containsKey("events")) {
                            TaskStatus status = getSortedEventOfTheUser(child, child.getKey());
                            if (status != null) {
                                arrayList.add(status);
                            }

                        } else {
                            TaskStatus status = new TaskStatus();
                            status.setUserName(child.getKey());
                            status.setEvent((String) ((HashMap) child.getValue()).get("status"));
                            arrayList.add(status);
                        }
                    }
                    taskCompletionSource.setResult(arrayList);
                } else {
                    taskCompletionSource.setResult(arrayList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletionSource.setError(databaseError.toException());
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Starts one user lookup per status, keyed by the id stored in the user name field, and
     * combines them; whenAllResult yields the users in the same order as the input list.
     */
    public static Task<List<User>> getSortedEventsWithUser(Context context, ArrayList<TaskStatus> arrayList) {
        List<Task<User>> list = new ArrayList<>();
        for (TaskStatus status : arrayList) {
            list.add(Helper.getUser(context, status.getUserName()));
        }
        return Task.whenAllResult(list);
    }

}
