/*
 * Reads the signed-in user's project data from the Firebase Realtime Database under the
 * organization node and wraps each read in a Bolts Task. Assigned projects sit under
 * users/<uid>/assignedProjects, read either as bare keys or as AssignedProject objects. Full
 * GeofencedProject records sit under projects/<projectId>. A caller can pass the ids from
 * getAssignedProjectsId to getProjects, which starts one getProject read per id and joins the
 * results. Each listener completes its own TaskCompletionSource once, guarded by isCompleted,
 * because Bolts throws IllegalStateException when a completed source is set again.
 */
package com.renrirel.knownuggetssdk.fbHelpers.project;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.geofence.AssignedProject;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectsHelper {


    /**
     * Resolves to the keys of the user's assignedProjects children, so children p1 and p7 give
     * ["p1", "p7"]; the values under those keys are not read.
     */
    public static Task<ArrayList<String>> getAssignedProjectsId(Context context) {
        TaskCompletionSource<ArrayList<String>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);

        // Without an app instance or a stored user no database path can be built, so the task
        // completes at once with an empty list rather than an error.
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null || Helper.getUser(context) == null) {
            ArrayList<String> stringArrayList = new ArrayList<String>();
            taskCompletionSource.setResult(stringArrayList);
            return taskCompletionSource.getTask();
        }

        Query assignedProjectsDBReference = Helper.clientOrgRef(context).child(organization)
                .child("users").child(Helper.getUserUid(context)).child("assignedProjects");
        // keepSynced keeps this node in the local cache, so the one-shot read below can answer
        // from cached data when offline.
        assignedProjectsDBReference.keepSynced(true);
        assignedProjectsDBReference
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<String> stringArrayList = new ArrayList<String>();

                // A missing node also gives an empty list, so callers see no assignments and an
                // empty assignment map the same way.
                if (snapshot.getValue() != null) {
                    for (DataSnapshot childsnapshot : snapshot.getChildren()) {

                        String key = childsnapshot.getKey();

                        if (key != null) {
                            stringArrayList.add(key);
                        }
                    }
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(stringArrayList);
                    }
                } else {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(stringArrayList);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (!taskCompletionSource.getTask().isCompleted()) {
                    // Database errors such as a permission denial reach the caller as a faulted
                    // task.
                    taskCompletionSource.setError(error.toException());
                }
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Loads one project by id and resolves to null when the project node does not exist. The
     * organization comes from the freshly fetched User rather than from DataUtils, so the user
     * lookup must finish before the project path is known.
     */
    public static Task<GeofencedProject> getProject(Context context, String projectId) {
        TaskCompletionSource<GeofencedProject> taskCompletionSource = new TaskCompletionSource<>();

            Task<User> ut = Helper.getUser(context, Helper.getUserUid(context));
            ut.continueWithTask(new Continuation<User, Task<GeofencedProject>>() {
                @Override
                public Task<GeofencedProject> then(Task<User> task) {
                    // In Bolts a faulted task's getResult is also null, so a failed user fetch
                    // lands in this branch and its error is passed on; only a null user with no
                    // error gets the IllegalStateException.
                    User user = task.getResult();
                    if (user == null) {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setError(task.getError() != null
                                    ? task.getError() : new IllegalStateException("User not available"));
                        }
                        // The continuation's returned task is not used; the outcome is delivered
                        // only through taskCompletionSource, which is why null is returned here
                        // and at the end.
                        return null;
                    }
                    String organization = user.getOrganization();
                    Query projectDBReference = Helper.clientOrgRef(context).child(organization).child("projects")
                            .child(projectId);
                    projectDBReference.keepSynced(true);
                    projectDBReference
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.getValue() != null) {

                                        GeofencedProject project = snapshot.getValue(GeofencedProject.class);
                                        if (project != null) {

                                            // The database key is not among the mapped fields, so
                                            // it is copied onto the object to keep the project id
                                            // with it.
                                            project.setKey(snapshot.getKey());

                                            if (!taskCompletionSource.getTask().isCompleted()) {
                                                taskCompletionSource.setResult(project);
                                            }
                                        }
                                    } else {
                                        if (!taskCompletionSource.getTask().isCompleted()) {
                                            taskCompletionSource.setResult(null);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    if (!taskCompletionSource.getTask().isCompleted()) {
                                        taskCompletionSource.setError(error.toException());
                                    }
                                }
                            });


                    return null;
                }
            });
        return taskCompletionSource.getTask();
    }

    /**
     * Starts one getProject read per id in parallel. whenAllResult keeps the input order and holds
     * null for ids with no project node; it fails as a whole if any single read fails.
     */
    public static Task<List<GeofencedProject>> getProjects(Context context, ArrayList<String> stringArrayList) {

        List<Task<GeofencedProject>> tasks = new ArrayList<>();
        for (String projectId : stringArrayList) {
            tasks.add(getProject(context, projectId));
        }
        return Task.whenAllResult(tasks);
    }

    /**
     * Reads the same assignedProjects node as getAssignedProjectsId but maps each child value to
     * an AssignedProject and sets its key from the child key; a missing node gives an empty list.
     */
    public static Task<ArrayList<AssignedProject>> getAssignedProjects(Context context) {
        TaskCompletionSource<ArrayList<AssignedProject>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);

        Query assignedProjectsDBReference = Helper.clientOrgRef(context).child(organization)
                .child("users").child(Helper.getUserUid(context)).child("assignedProjects");
        assignedProjectsDBReference.keepSynced(true);
        assignedProjectsDBReference
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<AssignedProject> stringArrayList = new ArrayList<AssignedProject>();


                        if (snapshot.getValue() != null) {
                            for (DataSnapshot childsnapshot : snapshot.getChildren()) {

                                // Children whose value maps to null are left out of the list.
                                AssignedProject key = childsnapshot.getValue(AssignedProject.class);

                                if (key != null) {
                                    key.setKey(childsnapshot.getKey());
                                    stringArrayList.add(key);
                                }
                            }
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(stringArrayList);
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(stringArrayList);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setError(error.toException());
                        }
                    }
                });

        return taskCompletionSource.getTask();
    }
}
