package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Helper {
    /**
     * This holds the last log command applied by handleCommand: START_LOG, STOP_LOG or SEND_LOG.
     * It is null until the first command arrives, and it is shared across the whole process.
     */
    public static String logStatus;


    /**
     * Bolts whenAllResult returns one result per id, in the same order as userids. The combined
     * task fails if any single lookup fails, and an empty list completes with an empty result.
     */
    public static Task<List<User>> getUsersCompletedTask(final Context context, final ArrayList<String> userids) {
        Log.d("Helper", "getUsers: Count = " + String.valueOf(userids.size()));
        Logger.addRecordToLog("Helper" + "getUsers: Count = " + String.valueOf(userids.size()));
        List<Task<User>> tasks = new ArrayList<>();

        for (String id : userids) {
            Logger.addRecordToLog("Helper" + "getUsers: userId = " + id);
            tasks.add(getUserCompletedTask(context, id));
        }
        return Task.whenAllResult(tasks);
    }

    /**
     * This has the same ordering and failure rules as getUsersCompletedTask, but builds
     * RecentChatData entries instead.
     */
    public static Task<List<RecentChatData>> getUsersForRecentChat(final Context context, final ArrayList<String> userids) {
        Log.d("Helper", "getUsers: Count = " + String.valueOf(userids.size()));
        Logger.addRecordToLog("Helper" + "getUsers: Count = " + String.valueOf(userids.size()));
        List<Task<RecentChatData>> tasks = new ArrayList<>();

        for (String id : userids) {
            Logger.addRecordToLog("Helper" + "getUsers: userId = " + id);
            tasks.add(getRecentChatUser(context, id));
        }
        return Task.whenAllResult(tasks);
    }

    

    public static void handleCommand(Context context, Nugget nugget) {
        // Only the first entry of the commands list is acted on. Any value other than START_LOG,
        // STOP_LOG or SEND_LOG falls back to STOP_LOG. A null or empty list leaves logStatus and
        // the feed untouched.
        if (nugget.getPayload().getCommands() != null && nugget.getPayload().getCommands().size()>0) {
            switch ((String) nugget.getPayload().getCommands().get(0)){
                case "START_LOG":logStatus = "START_LOG";
                    break;
                case "STOP_LOG":logStatus = "STOP_LOG";
                    break;
                case "SEND_LOG":logStatus = "SEND_LOG";
                    break;
                default: logStatus = "STOP_LOG";
            }
            Logger.addRecordToLog("Helper" + "Log status:"+logStatus);
            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            DatabaseReference myRef = mFirebaseDatabase.getReference();
            // After the status is set, the command nugget is removed from this user's top-level
            // feed node. This happens whichever command was read.
            DatabaseReference feedRef = myRef.child("feed").child(getUserUid(context)).child(nugget.getKey());
            feedRef.removeValue();
        }
    }

    public static void incrementSavedOfflineCount(Context context, String nuggetId){
        Map nuggetInfo = new HashMap();
        nuggetInfo.put("nuggetId",nuggetId);
        nuggetInfo.put("userId", getUserUid(context));
        nuggetInfo.put("task","addSavedOffline");
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference().child("saveOfflineRequest");
        // push() generates a unique, time-ordered key. Concurrent save-offline requests therefore
        // land as separate entries rather than replacing each other.
        DatabaseReference likedUserIdReference = myRef.push();
        likedUserIdReference.setValue(nuggetInfo);
    }


    public static void initLikeButtonV2(final Context context, final ImageView imageView, final TextView textView, final Nugget nugget) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference();
        myRef.child("likes").child(nugget.getKey()).child(getUserUid(context)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Any non-null value under likes/<nugget>/<user> counts as liked, whatever
                    // that value is.
                    updateImageAndText(context, imageView, textView, dataSnapshot.getValue()!=null);
                } else {
                    updateImageAndText(context, imageView, textView, false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    public static Task<Boolean> isAdmin(final Context context) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        // This uses the no-argument getUserUid overload, unlike the other lookups here, which pass
        // the context.
        clientOrgRef(context).child(organization).child("users").child(getUserUid()).child("isSupervisor").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The stored isSupervisor value is cast straight to Boolean, so it must be
                    // written as a boolean. A missing node means not an admin, and a read error
                    // fails the task.
                    taskCompletionSource.setResult(((Boolean) dataSnapshot.getValue()).booleanValue());
                } else {
                    taskCompletionSource.setResult(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                taskCompletionSource.trySetError(databaseError.toException());
            }
        });
        return taskCompletionSource.getTask();
    }

    public static boolean isAuthenticated(Context context) {
        try {
            // Authentication needs both an app instance and a signed-in Firebase user. Any
            // exception thrown while checking is treated as not authenticated.
            if(KnowNuggetsSDK.getInstance().getAppInstance(context)!=null && FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser()!=null)
                return true;
        }
        catch (Exception e){
        }
        return false;
    }


    public static Task<Boolean> isBeaconNeeded(final Context context) {
        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
        Query isBeaconScanNeededRef = clientOrgRef(context).child(organization).child("details").child("generalPreferences").child("beaconEnabled");

        // keepSynced keeps this preference cached locally, so later reads can be answered while
        // offline. A missing value resolves to false.
        isBeaconScanNeededRef.keepSynced(true);
        isBeaconScanNeededRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildren() != null) {
                    // The stored value is cast directly, so it must be a boolean.
                    completionSource.setResult((Boolean) dataSnapshot.getValue());
                } else {
                    completionSource.setResult(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return completionSource.getTask();
    }

    public static Task<Long> isCheckedIn(final Context context) {
        final TaskCompletionSource<Long> taskCompletionSource = new TaskCompletionSource<>();
        // Ordered by createdAt and capped at one, this reads only the user's most recent
        // attendance event. The result is that event's createdAt when it is a "checkIn", and 0
        // when it is any other event or there are no events at all.
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(getUserUid(context)).orderByChild("createdAt").limitToLast(1);
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long checkinTimeStamp = 0L;
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    taskCompletionSource.setResult(checkinTimeStamp);
                } else if (dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        AttendanceEvent event = ds.getValue(AttendanceEvent.class);
                        if (event == null) {
                            continue;
                        }
                        // Only the latest event counts. For example, an older checkIn followed by
                        // a newer event of another kind yields 0, not the older check-in time.
                        if (event.getEvent().equals("checkIn")) {
                            taskCompletionSource.setResult(event.getCreatedAt());
                        } else {
                            taskCompletionSource.setResult(checkinTimeStamp);
                        }
                        return;
                    }
                } else {
                    taskCompletionSource.setResult(checkinTimeStamp);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                taskCompletionSource.trySetError(databaseError.toException());
            }
        });
        return taskCompletionSource.getTask();
    }

    public static Task<Boolean> isDeveloperOptionCheckNeeded(final Context context) {
        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
        Query isDeveloperEnableCheckNeeded = clientOrgRef(context).child(organization).child("details").child("androidPreferences").child("isDeveloperEnabled");

        // As with beaconEnabled, the flag is kept synced and a missing value resolves to false.
        isDeveloperEnableCheckNeeded.keepSynced(true);
        isDeveloperEnableCheckNeeded.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildren() != null) {
                    completionSource.setResult((Boolean) dataSnapshot.getValue());
                } else {
                    completionSource.setResult(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return completionSource.getTask();
    }

    public static Task<Boolean> isFeedReceived(final Context context, final Nugget nugget) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("userFeed").child(getUserUid(context)).child(nugget.getClassificationType()).child(nugget.getKey());
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A result is set only when the feed node is a map. Inside the map, isReceived
                // must be a Boolean to count; any other or missing value gives false.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap hashMap = ((HashMap) dataSnapshot.getValue());
                    Boolean isReceived = false;
                    if (hashMap != null && hashMap.get("isReceived") != null && hashMap.get("isReceived") instanceof Boolean) {
                        isReceived = DataUtils.convertObjectToBoolean(hashMap.get("isReceived"));
                        // The isCompleted checks keep setResult from being called twice on the
                        // same source, since setResult throws once the task is completed.
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(isReceived);
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(false);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mFeedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();
    }

    public static Task<FeedItemData> isNuggetPresentInFeed(final Context context, final Nugget nugget) {
        final TaskCompletionSource<FeedItemData> taskCompletionSource = new TaskCompletionSource<>();
        FirebaseUser user = getUser(context);
        if(user == null){
            return taskCompletionSource.getTask();
        }
        String organization = DataUtils.getOrganization(context);

        Query feedRef = clientOrgRef(context).child(organization).child("userFeed").child(getUserUid(context)).child(nugget.getClassificationType()).child(nugget.getKey());
        feedRef.keepSynced(true);
        ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        FeedItemData feedItemData = dataSnapshot.getValue(FeedItemData.class);
                        // Even when a node exists, it counts as present only if it passes
                        // isValidFeedItemData. An invalid item yields a fresh FeedItemData flagged
                        // as not available.
                        if (ValidationUtils.isValidFeedItemData(feedItemData)) {
                            feedItemData.setAvailableInFeed(true);
                            taskCompletionSource.setResult(feedItemData);
                        } else {
                            FeedItemData feedItemData1 = new FeedItemData();
                            feedItemData1.setAvailableInFeed(false);
                            taskCompletionSource.setResult(feedItemData1);
                        }

                    } catch (Exception e) {
                        FeedItemData feedItemData1 = new FeedItemData();
                        // This branch runs when the node exists but cannot be mapped onto
                        // FeedItemData. Only a "course" nugget is still reported as available in
                        // the feed; every other classification is reported as not available.
                        feedItemData1.setAvailableInFeed(nugget.getClassificationType().equals("course")?true:false);
                        taskCompletionSource.setResult(feedItemData1);
                    }
                } else {
                    FeedItemData feedItemData1 = new FeedItemData();
                    feedItemData1.setAvailableInFeed(false);
                    taskCompletionSource.setResult(feedItemData1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        feedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();
    }

    public static Task<Boolean> isRemarkHistoryAvailable(final Context context, final Nugget nugget, final int cardStepNumber) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("historyRemarks");
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any value at all under historyRemarks, whether a single entry or many, counts as
                // having history.
                if (dataSnapshot.getValue() == null) {
                    taskCompletionSource.setResult(Boolean.valueOf(false));
                } else {
                    taskCompletionSource.setResult(Boolean.valueOf(true));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mFeedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();

    }

    public static Task<String> isTaskProgressAvailable(final Context context, final Nugget nugget, final int cardStepNumber) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("progress");
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // This resolves to the raw progress string, or null when no progress has been
                // written for this step. The value must be a string for the cast to succeed.
                taskCompletionSource.setResult((String) dataSnapshot.getValue());


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mFeedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();
    }

    public static Task<String> isTaskRemarkAvailable(final Context context, final Nugget nugget, final int cardStepNumber) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("remark");
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // This resolves to the stored remark, or null when none exists for this step.
                taskCompletionSource.setResult((String) dataSnapshot.getValue());


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mFeedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();
    }

    public static void likeButtonListener(final Context context, final ImageView imageView, final TextView textView, final Nugget nugget) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference();
        Query checkUserRef = myRef.child("likes").child(nugget.getKey()).child(getUserUid(context));
        checkUserRef.keepSynced(true);
        ValueEventListener checkUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An existing like entry means the nugget was already liked. In that case the
                // display switches to unliked; with no entry it switches to liked, so each call
                // renders the opposite of the stored state.
                if (dataSnapshot.getValue() != null) {
                    renderNugget(context, nugget, textView);
                    updateImageAndText(context, imageView, textView, false);
                } else {
                    loadNuggetInto(context, nugget, textView);
                    updateImageAndText(context, imageView, textView, true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        checkUserRef.addListenerForSingleValueEvent(checkUserListener);
    }

    public static void markCourseContentAsConsumed(final Context context, final Nugget contentNugget, String courseNuggetId) {
        // Without an app instance nothing is written. The flag marks one content nugget as
        // consumed inside the given course's progress map.
        if(KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            DatabaseReference myRef = mFirebaseDatabase.getReference();
            Date currentTime = new Date();
            String organization = DataUtils.getOrganization(context);
            FirebaseDatabase
                    .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(organization)
                    .child("userFeed")
                    .child(Helper.getUserUid(context))
                    .child("course")
                    .child(courseNuggetId)
                    .child("progress")
                    .child(contentNugget.getKey())
                    .child("consumed")
                    .setValue(true);

        }

    }




    public static void markNotificationAsRead(Context context, String notificationKey) {
        String organization = DataUtils.getOrganization(context);
        // All of these must hold before writing: a signed-in user with a uid, and a non-null,
        // non-empty notification key. Otherwise the call does nothing.
        if (
                getUser(context) != null
                        && getUserUid(context) != null
                        && context != null
                        && notificationKey != null
                        && !notificationKey.isEmpty()
        ) {
            clientOrgRef(context).child(organization).child("notifications").child(getUserUid(context)).child(notificationKey).child("read").setValue(Boolean.valueOf(true));
        }
    }

    public static void markNuggetAsConsumed(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference();
        // The consumed flag lives under the nugget's classification type. The same nugget filed
        // under a different type would be tracked separately.
        myRef.child("clientOrganizations").child(organization).child("userFeed").child(getUserUid(context)).child(nugget.getClassificationType()).child(nugget.getKey()).child("nuggetConsumed").setValue(true);

    }

    /**
     * The Done, Paused and Started variants differ only in the status text and event name they
     * write. Keep the two values in step when adding a new state.
     */
    public static Task<DatabaseReference> markSharedTaskAsDone(final Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Done");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "completed");
        eventData.put("createdAt", Long.valueOf(System.currentTimeMillis()));

        String organization = DataUtils.getOrganization(context);
        // Shared tasks are keyed nugget, then step, then user. The per-user taskProgress path
        // below uses nugget, then user, then step. Keep the two layouts distinct when building
        // paths.
        clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(cardStepNumber)).child(getUserUid(context)).child("events").push().setValue(eventData);
        // updateChildren writes only the "status" key. This keeps the sibling "events" list
        // written just above; a setValue here would wipe that history. The returned task reflects
        // only this status write, not the event push.
        clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(cardStepNumber)).child(getUserUid(context)).updateChildren(taskProgressEventData, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    completionSource.setError(databaseError.toException());
                } else {
                    completionSource.setResult(databaseReference);
                }
            }
        });
        return completionSource.getTask();
    }

    public static Task<DatabaseReference> markSharedTaskAsPaused(Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Paused");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "paused");
        eventData.put("createdAt", Long.valueOf(System.currentTimeMillis()));

        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(cardStepNumber)).child(getUserUid(context)).child("events").push().setValue(eventData);
        clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(cardStepNumber)).child(getUserUid(context)).updateChildren(taskProgressEventData, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    completionSource.setError(databaseError.toException());
                } else {
                    completionSource.setResult(databaseReference);
                }
            }
        });
        return completionSource.getTask();
    }

    public static Task<DatabaseReference> markSharedTaskAsStarted(Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Started");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "started");
        eventData.put("createdAt", Long.valueOf(System.currentTimeMillis()));

        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(cardStepNumber)).child(getUserUid(context)).child("events").push().setValue(eventData);
        clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(cardStepNumber)).child(getUserUid(context)).updateChildren(taskProgressEventData, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    completionSource.setError(databaseError.toException());
                } else {
                    completionSource.setResult(databaseReference);
                }
            }
        });
        return completionSource.getTask();
    }

    public static Task<DatabaseReference> markTaskAsDone(final Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Done");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "completed");
        eventData.put("createdAt", Long.valueOf(System.currentTimeMillis()));

        String organization = DataUtils.getOrganization(context);
        // Each call appends a new event under a push() key, so repeated transitions build a
        // history instead of overwriting one another. createdAt is the device clock in epoch
        // milliseconds.
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("events").push().setValue(eventData);
        // As in the shared variant, only "status" is replaced, so the events appended above
        // survive. The task completes with this reference, or fails with the write's error.
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).updateChildren(taskProgressEventData, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    completionSource.setError(databaseError.toException());
                } else {
                    completionSource.setResult(databaseReference);
                }
            }
        });
        return completionSource.getTask();
    }

    public static Task<DatabaseReference> markTaskAsPaused(Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Paused");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "paused");
        eventData.put("createdAt", Long.valueOf(System.currentTimeMillis()));

        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("events").push().setValue(eventData);
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).updateChildren(taskProgressEventData, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    completionSource.setError(databaseError.toException());
                } else {
                    completionSource.setResult(databaseReference);
                }
            }
        });
        return completionSource.getTask();
    }

}
