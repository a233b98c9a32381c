/*
 * Static helpers that read and write per-organization Firebase Realtime Database data for
 * notifications, nuggets, forms and task completion, turning listener callbacks into Bolts Tasks
 * through a TaskCompletionSource. Most paths start at Helper.clientOrgRef(context), then the
 * organization from DataUtils.getOrganization, then usually the current user's uid. Several reads
 * call keepSynced and attach a persistent value listener that removes itself on its first
 * callback, so each call completes its task at most once. getNotifications produces pages of
 * Notification objects, which getNotificationListItems pairs with their senders; the write methods
 * fire updates without waiting for them to finish.
 */
package com.renrirel.knownuggetssdk.fbHelpers.notification;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NotificationHelper {

    /**
     * Log tag for the database path lines written through LogUtils.LOGE.
     */
    private static final String TAG = "NotificationHelper";

    /**
     * Marks every unread notification of the current user as read, one child update per
     * notification, and returns before any write completes. Nothing happens when Helper.getUserUid
     * returns "foo".
     */
    public static void clearUnreadNotifications(final Context context) {
        // Shared by every update below; updateChildren merges it, so only the "read" field changes
        // and the other notification fields stay as they are.
        final HashMap<String, Object> readData = new HashMap<>();
        readData.put("read", true);
        final String nfOrganization = DataUtils.getOrganization(context);
        if (!Helper.getUserUid(context).equals("foo")) {
            DatabaseReference notificationsDatabaseRef = Helper.clientOrgRef(context)
                    .child(nfOrganization)
                    .child("notifications")
                    .child(Helper.getUserUid(context));
            LogUtils.LOGE(TAG, "DBRef - clearUnreadNotifications() : " + notificationsDatabaseRef.toString());
            // Filtering on read == false means the snapshot holds only unread children; the
            // single-value listener fires once and then detaches.
            notificationsDatabaseRef.orderByChild("read")
                    .equalTo(false).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // An empty result writes nothing.
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            if (child.getKey() != null) {
                                // Each child is written through its own update, so the batch is
                                // not atomic and a failed write leaves the others applied; no
                                // result is awaited.
                                Helper.clientOrgRef(context)
                                        .child(nfOrganization)
                                        .child("notifications")
                                        .child(Helper.getUserUid(context))
                                        .child(child.getKey())
                                        .updateChildren(readData);
                            }
                        }
                    }
                }

                // Read errors are dropped, so the caller never learns that nothing was marked.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Resolves with one NotificationListItem per notification, in input order, built by index. It
     * collects each notification's sender uid, including repeats, and asks Helper.getUsers for
     * them. This relies on the returned user list matching the uid list position by position.
     * Example: notifications [n0, n1] sent by uids [a, b] give users [ua, ub] and items [(n0, ua),
     * (n1, ub)]. If fewer users come back, the index error is caught and the task faults.
     */
    public static Task<List<NotificationListItem>> getNotificationListItems(Context context, final List<Notification> notifications) {
        final TaskCompletionSource<List<NotificationListItem>> taskSource = new TaskCompletionSource<>();
        ArrayList<String> uids = new ArrayList<>();
        final List<NotificationListItem> items = new ArrayList<>();
        for (Notification notification : notifications) {
            uids.add(notification.getFrom());
        }
        Helper.getUsers(context, uids).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
                try {
                    // A cancelled or faulted user lookup is passed on unchanged to the returned
                    // task.
                    if (task.isCancelled()) {
                        taskSource.setCancelled();
                        return null;
                    }
                    if (task.isFaulted()) {
                        taskSource.setError(task.getError());
                        return null;
                    }
                    List<User> users = task.getResult();
                    for (int i = 0; i < notifications.size(); i++) {
                        items.add(new NotificationListItem(notifications.get(i), users.get(i)));
                    }
                    taskSource.setResult(items);
                } catch (Exception e) {
                    taskSource.setError(e);
                }
                return null;
            }
        });

        return taskSource.getTask();
    }

    /**
     * Pages through the user's notifications by key, newest key first. With no lastKey it takes
     * the last size children. With a lastKey it ends the range at that key, which includes the key
     * itself, so it asks for size + 1 children and then drops lastKey. Example: size 10 with
     * lastKey k returns up to 11 children ending at k, drops k, and leaves up to 10 older ones.
     * Callers pass the key of the last item returned as the next lastKey.
     */
    public static Task<List<Notification>> getNotifications(Context context, final String lastKey, int size) {
        final TaskCompletionSource<List<Notification>> taskSource = new TaskCompletionSource<>();
        String nfOrganization = DataUtils.getOrganization(context);
        DatabaseReference notificationsDatabaseRef = Helper.clientOrgRef(context).
                child(nfOrganization).child("notifications")
                .child(Helper.getUserUid(context));
        LogUtils.LOGE(TAG, "DBRef - getNotifications() : " + notificationsDatabaseRef.toString());
        final List<Notification> notifications = new ArrayList<>();
        Query query;
        if (lastKey != null) {
            query = notificationsDatabaseRef.orderByKey().limitToLast(size + 1).endAt(lastKey);
        } else {
            query = notificationsDatabaseRef.orderByKey().limitToLast(size);
        }
        // Keeps this query's data held in the local cache, so later reads of the same range can be
        // served locally.
        query.keepSynced(true);
        final Query finalQuery = query;
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener detaches on its first callback. Otherwise a later change would call
                // setResult again on a completed source, which throws in Bolts.
                finalQuery.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // A child that fails to deserialize is logged and skipped, so a page can
                        // hold fewer than size items.
                        try {
                            Notification notification = snapshot.getValue(Notification.class);
                            if (notification != null) {
                                notification.setKey(snapshot.getKey());
                                if (lastKey == null || !notification.getKey().equals(lastKey)) {
                                    notifications.add(notification);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The query returns keys in ascending order; reversing puts the largest key
                    // first.
                    Collections.reverse(notifications);
                    taskSource.setResult(notifications);

                } else {
                    // When no data is found, the task completes with an empty list instead of an
                    // error.
                    taskSource.setResult(notifications);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskSource.setError(databaseError.toException());
            }
        });
        return taskSource.getTask();
    }

    /**
     * Reads a Nugget from a path made only of the organization node plus nuggetKey, so nuggetKey
     * must be the full path below the organization. The key set on the nugget is only the last
     * path segment. A missing node cancels the task instead of returning null. A deserialization
     * failure (DatabaseException or NullPointerException) faults it.
     */
    public static Task<Nugget> getNugget(final Context context, String nuggetKey) {
        String nfOrganization = DataUtils.getOrganization(context);
        DatabaseReference nuggetRef = Helper.clientOrgRef(context)
                .child(nfOrganization)
                .child(nuggetKey);
        LogUtils.LOGE(TAG, "DBRef - getNugget() : " + nuggetRef.toString());
        final TaskCompletionSource<Nugget> taskSource = new TaskCompletionSource<>();
        nuggetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null)
                            nugget.setKey(dataSnapshot.getKey());
                        taskSource.setResult(nugget);
                    } catch (DatabaseException e) {
                        taskSource.setError(e);
                    } catch (NullPointerException e) {
                        taskSource.setError(e);
                    }
                } else {
                    taskSource.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the task has already completed, setError throws IllegalStateException, which
                // is swallowed here.
                try {
                    taskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Uses the same flow as getNugget, but reads a UserForm stored at forms/nuggets/<nuggetKey>
     * under the organization. A missing node cancels the task.
     */
    public static Task<UserForm> getReceivedForm(final Context context, String nuggetKey) {
        String nfOrganization = DataUtils.getOrganization(context);
        DatabaseReference formRef = Helper.clientOrgRef(context)
                .child(nfOrganization)
                .child("forms")
                .child("nuggets")
                .child(nuggetKey);
        LogUtils.LOGE(TAG, "DBRef - getUserForm() : " + formRef.toString());
        final TaskCompletionSource<UserForm> taskSource = new TaskCompletionSource<>();
        formRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        UserForm nugget = dataSnapshot.getValue(UserForm.class);
                        if (nugget != null)
                            nugget.setKey(dataSnapshot.getKey());
                        taskSource.setResult(nugget);
                    } catch (DatabaseException e) {
                        taskSource.setError(e);
                    } catch (NullPointerException e) {
                        taskSource.setError(e);
                    }
                } else {
                    taskSource.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    taskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Uses the same flow as getNugget, but deserializes a UserForm from the organization node plus
     * nuggetKey, so the caller supplies the form's full relative path.
     */
    public static Task<UserForm> getUserForm(final Context context, String nuggetKey) {
        String nfOrganization = DataUtils.getOrganization(context);
        DatabaseReference formRef = Helper.clientOrgRef(context)
                .child(nfOrganization)
                .child(nuggetKey);
        LogUtils.LOGE(TAG, "DBRef - getUserForm() : " + formRef.toString());
        final TaskCompletionSource<UserForm> taskSource = new TaskCompletionSource<>();
        formRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        UserForm nugget = dataSnapshot.getValue(UserForm.class);
                        if (nugget != null)
                            nugget.setKey(dataSnapshot.getKey());
                        taskSource.setResult(nugget);
                    } catch (DatabaseException e) {
                        taskSource.setError(e);
                    } catch (NullPointerException e) {
                        taskSource.setError(e);
                    }
                } else {
                    taskSource.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    taskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Reads a response's status and picks the path from isSent and cohortKey. When isSent is false
     * and there is no cohort, it reads the user's receivedResponses lookup. When isSent is false
     * with a cohort, it reads the cohort's lookup under locationForms. When isSent is true, it
     * reads the user's submittedResponses, and cohortKey is ignored. The task resolves to the
     * status string, to "" when the node exists without a String status, or to null when the node
     * is absent.
     */
    public static Task<String> isFormResponsePresent(Context context, String formKey, String responseKey, String cohortKey, boolean isSent) {
        String nfOrganization = DataUtils.getOrganization(context);
        DatabaseReference formRef = null;

        if (!isSent) {
            if (cohortKey == null || cohortKey.isEmpty())
                formRef = Helper.clientOrgRef(context).child(nfOrganization)
                        .child("forms")
                        .child("Lookups")
                        .child(Helper.getUserUid(context))
                        .child("receivedResponses")
                        .child(formKey)
                        .child(responseKey);
            else
                formRef = Helper.clientOrgRef(context).child(nfOrganization)
                        .child("forms")
                        .child("locationForms")
                        .child("Lookups")
                        .child(cohortKey)
                        .child("receivedResponses")
                        .child(formKey)
                        .child(responseKey);
        } else {
            formRef = Helper.clientOrgRef(context).child(nfOrganization)
                    .child("forms")
                    .child("Lookups")
                    .child(Helper.getUserUid(context))
                    .child("submittedResponses")
                    .child(formKey)
                    .child(responseKey);
        }
        // Keeps the lookup node cached locally so the check can still answer from the cache.
        formRef.keepSynced(true);

        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        final DatabaseReference finalFormRef = formRef;
        formRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Detaches on the first callback so the source is completed only once.
                finalFormRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        // A node that is not a map, such as a bare string, makes this cast throw.
                        // The catch below turns that into a faulted task. trySetError does not
                        // throw if the task has already completed. Example: {status: "done"}
                        // resolves to "done"; {status: 3} resolves to "".
                        HashMap<String, Object> formReceived = (HashMap<String, Object>) dataSnapshot.getValue();
                        if (formReceived != null && formReceived.containsKey("status") && formReceived.get("status") instanceof String) {
                            taskSource.setResult((String) formReceived.get("status"));
                        } else {
                            taskSource.setResult("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        taskSource.trySetError(e);
                    }
                } else {
                    taskSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    taskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Resolves to the form's isShared flag under forms/user_forms/<uid>/<formKey>. It resolves to
     * false when the node is missing, is not a map, or has no Boolean isShared. It also resolves
     * to false on a read error, so callers cannot tell an error from a false value.
     */
    public static Task<Boolean> isFormUnderUser(Context context, String formKey) {
        String nfOrganization = DataUtils.getOrganization(context);

        final TaskCompletionSource<Boolean> taskSource = new TaskCompletionSource<>();
        final DatabaseReference formRef = Helper.clientOrgRef(context).child(nfOrganization)
                .child("forms")
                .child("user_forms")
                .child(Helper.getUserUid(context)).child(formKey);

        formRef.keepSynced(true);
        formRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                formRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    // The instanceof check turns a non-map value into false instead of a
                    // ClassCastException.
                    HashMap<String, Object> formReceived = dataSnapshot.getValue() instanceof HashMap ? (HashMap<String, Object>) dataSnapshot.getValue() : null;
                    if (formReceived != null && formReceived.get("isShared") != null && formReceived.get("isShared") instanceof Boolean) {
                        // Each completion is guarded by isCompleted, so a second callback cannot
                        // throw.
                        if (!taskSource.getTask().isCompleted())
                            taskSource.setResult((Boolean) formReceived.get("isShared"));
                    } else {
                        if (!taskSource.getTask().isCompleted())
                            taskSource.setResult(false);
                    }
                } else {
                    if (!taskSource.getTask().isCompleted())
                        taskSource.setResult(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setResult(false);
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Resolves to true if any value exists at finishedNewTasks/<uid>/<taskKey>, and to false if
     * not or if the read fails. The uid comes from the no-argument Helper.getUserUid() overload.
     */
    public static Task<Boolean> isNewTaskUnderCompletedTask(Context context, String taskKey) {
        String nfOrganization = DataUtils.getOrganization(context);

        final TaskCompletionSource<Boolean> taskSource = new TaskCompletionSource<>();
        final DatabaseReference taskCompletedCheckRef = Helper.clientOrgRef(context)
                .child(nfOrganization)
                .child("finishedNewTasks")
                .child(Helper.getUserUid())
                .child(taskKey);

        taskCompletedCheckRef.keepSynced(true);
        taskCompletedCheckRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                taskCompletedCheckRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null)
                    taskSource.setResult(true);
                else
                    taskSource.setResult(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The listener also detaches on a read error, so it stays attached only until its
                // first callback.
                taskCompletedCheckRef.removeEventListener(this);
                taskSource.setResult(false);
            }
        });

        return taskSource.getTask();
    }

    /**
     * Uses the same existence check as isNewTaskUnderCompletedTask, but against
     * completedTasks/<uid>/<taskKey>; an error also yields false.
     */
    public static Task<Boolean> isTaskOrIssueUnderCompletedTask(Context context, String taskKey) {
        String nfOrganization = DataUtils.getOrganization(context);

        final TaskCompletionSource<Boolean> taskSource = new TaskCompletionSource<>();
        final DatabaseReference taskCompletedCheckRef = Helper.clientOrgRef(context)
                .child(nfOrganization)
                .child("completedTasks")
                .child(Helper.getUserUid())
                .child(taskKey);

        taskCompletedCheckRef.keepSynced(true);
        taskCompletedCheckRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                taskCompletedCheckRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null)
                    taskSource.setResult(true);
                else
                    taskSource.setResult(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletedCheckRef.removeEventListener(this);
                taskSource.setResult(false);
            }
        });

        return taskSource.getTask();
    }

    /**
     * Fetches the course through LMSCourseFBHelper with the flag false and opens its detail view
     * when the data arrives. A null or empty key does nothing. Only the received and failed
     * callbacks act: the first forwards the course map and its boolean, the second shows a short
     * "content not available" toast. Change and delete events are ignored.
     */
    public static void launchCourseDetailView(final Context context, String courseKey) {
        if (courseKey != null && !courseKey.isEmpty()) {
            Log.d("courseNotiReceived", "called");
            LMSCourseFBHelper.Companion.fetchLMSCourse(context, courseKey, false, new LMSCourseListView.LMSFBCallback() {
                @Override
                public void onLMSDataChanged(@NotNull HashMap<String, Object> hashMap) {

                }

                @Override
                public void onLMSDataDeleted(@NotNull HashMap<String, Object> hashMap) {

                }

                @Override
                public void onLMSDataReceived(@NotNull HashMap<String, Object> hashMap, boolean b) {
                    Log.d("courseNotiReceived", hashMap + "");
                    // Passes fixed arguments: an empty string, false and null.
                    LMSCourseListView.Companion.launchCourseDetailView(context, hashMap, b, "", false, null);
                }

                @Override
                public void onLMSDataFailed() {
                    Toast.makeText(context, AppResources.string.content_not_available, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Sets read to true on one notification of the current user without waiting for the write.
     * Nothing is written unless the context, the user, the uid and a non-empty key are all
     * present.
     */
    public static void markNotificationAsRead(Context context, String notificationKey) {
        String nfOrganization = DataUtils.getOrganization(context);

        HashMap<String, Object> readValueHM = new HashMap<>();
        if (context != null && Helper.getUser(context) != null && Helper.getUserUid(context) != null && notificationKey != null && !notificationKey.isEmpty()) {
            readValueHM.put("read", true);
            Helper.clientOrgRef(context)
                    .child(nfOrganization)
                    .child("notifications")
                    .child(Helper.getUserUid(context))
                    .child(notificationKey)
                    .updateChildren(readValueHM);
        }
    }

    /**
     * Returns the same status convention as the other overload: the status string, "" when there
     * is no String status, or null when the node is missing. Here the path starts at the database
     * root of the SDK's Firebase app, with no organization or user prefix. Because it goes through
     * child(), a path containing slashes is resolved segment by segment.
     */
    public static Task<String> isFormResponsePresent(Context context, String dbRefPath) {
        DatabaseReference formRef = FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child(dbRefPath);
        final DatabaseReference finalFormRef = formRef;
        formRef.keepSynced(true);

        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        formRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Detaches on the first callback so the source is completed only once.
                finalFormRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        // A non-map value makes this cast throw; it is caught below and reported
                        // with trySetError.
                        HashMap<String, Object> formReceived = (HashMap<String, Object>) dataSnapshot.getValue();
                        if (formReceived != null && formReceived.containsKey("status") && formReceived.get("status") instanceof String) {
                            taskSource.setResult((String) formReceived.get("status"));
                        } else {
                            taskSource.setResult("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        taskSource.trySetError(e);
                    }
                } else {
                    taskSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    taskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return taskSource.getTask();
    }
}
