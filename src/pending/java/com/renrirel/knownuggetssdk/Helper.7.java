package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import j$.util.concurrent.ConcurrentHashMap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Static helpers that write task progress, analytics events and request records to the Realtime
 * Database. Most writes are issued without waiting, and only the methods that return a bolts Task
 * report whether the write was stored.
 */
public class Helper {
    /**
     * Process-wide cache. It is filled by resolve, and the media and slideshow event methods read
     * its organization before falling back to the user saved in shared preferences.
     */
    public static User user;
    public static Organization userOrganization;
    private static final Set concurrentKeySet = ConcurrentHashMap.newKeySet();

    /**
     * Records a "started" event and sets the status to "In Progress" under
     * taskProgress/<nuggetKey>/<uid>/<taskIndex>. The returned task tracks only the status update,
     * not the pushed event.
     */
    public static Task<DatabaseReference> markTaskAsStarted(Context context, final Nugget nugget, int taskIndex) {

        final TaskCompletionSource<DatabaseReference> taskCompletionSource = new TaskCompletionSource<>();
        HashMap<String, Object> nuggetValues = new HashMap<>();
        nuggetValues.put("status", "In Progress");
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("event", "started");
        // The device clock is used here, not the server timestamp, so event times follow the
        // phone's clock.
        eventValues.put("createdAt", System.currentTimeMillis());
        String organization = DataUtils.getOrganization(context);
        // push() gives each start its own child, so repeated starts of the same task add events
        // rather than replace one.
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(taskIndex)).child("events").push().setValue(eventValues);
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(taskIndex))
                .updateChildren(nuggetValues, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            taskCompletionSource.setError(databaseError.toException());
                        } else {
                            taskCompletionSource.setResult(databaseReference);
                        }
                    }
                });

        return taskCompletionSource.getTask();
    }

    /**
     * Writes one progress node per task, indexed 0 to size-1. An empty task list writes nothing.
     */
    public static void markTaskListAsSeen(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        for (int j = 0; j < nugget.getPayload().getTasks().size(); j++) {
            HashMap<String, Object> nuggetValues = new HashMap<>();
            nuggetValues.put("createdAt", System.currentTimeMillis());
            // updateChildren replaces the status field, so a task already marked "In Progress" is
            // set back to "Seen" by this loop.
            nuggetValues.put("status", "Seen");
            clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(j)).updateChildren(nuggetValues);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string. It is 32 characters long, two per digest byte.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, so non-ASCII input hashes
            // according to that charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so byte -1 gives "ff"
                // instead of a sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single digits so every byte takes two characters. For example, byte 0x0A
                // gives "a", which becomes "0a".
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    /**
     * Writes the code and phone as a request, then waits for credentials written under the same
     * push key in the response branch.
     */
    public static Task<KNInstanceCredentials> postAuthRequest(String code, String phone) {

        final TaskCompletionSource<KNInstanceCredentials> taskCompletionSource = new TaskCompletionSource<>();
        HashMap<String, String> values = new HashMap<>();
        values.put("code", code);
        values.put("phone", phone);

        // The push key is generated on the client, so it is known before anything is sent and can
        // be reused to watch for the matching response.
        String requestKey = FirebaseDatabase.getInstance().getReference().child("authRequest").child("request").push().getKey(); //generate unique key for the request
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("authRequest").child("request").child(requestKey);
        reference.setValue(values);

        // the response is written under the same key as the request
        FirebaseDatabase.getInstance().getReference().child("authRequest").child("response").child(requestKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty snapshot is ignored, so the task stays pending until the response node
                // holds a value.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    KNInstanceCredentials knInstanceCredentials = dataSnapshot.getValue(KNInstanceCredentials.class);
                    taskCompletionSource.setResult(knInstanceCredentials);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // trySetError leaves an already completed task unchanged instead of throwing.
                taskCompletionSource.trySetError(databaseError.toException());
            }
        });

        return taskCompletionSource.getTask();
    }

    public static Task<DatabaseReference> postComment(Context context, Nugget nugget, String comment) {

        return postComment(context, nugget, comment, false);
    }

    /**
     * Skips recording when there is no nugget or no current user, on top of the app-instance
     * check.
     */
    public static void recordAcknowledge(Context context, Nugget nugget) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        if (nugget != null && Helper.getUser(context) != null) {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
            HashMap<String, Object> values = new HashMap<>();
            values.put("nuggetId", nugget.getKey());
            values.put("userId", getUserUid(context));
            values.put("event", "agreed");
            values.put("timestamp", ServerValue.TIMESTAMP);
            values.put("nuggetType", nugget.getClassificationType());
            values.put("subType", nugget.getType());
            values.put("organization", DataUtils.getOrganization(context));
            mDatabase.child("analyticsRequest").push().setValue(values);
        }
    }

    /**
     * Same record as recordConsumptionEvent plus parentId taken from nugget.getId(). It does not
     * call markNuggetAsConsumed.
     */
    public static void recordChildConsumptionEvent(Context context, Nugget nugget) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        Date date = new Date();
        String organization = DataUtils.getOrganization(context);
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("parentId", nugget.getId());
        values.put("userId", getUserUid(context));
        values.put("event", "consumed");
        // ServerValue.TIMESTAMP is filled in by the server when the write is applied, so it does
        // not depend on the device clock.
        values.put("timestamp", ServerValue.TIMESTAMP);
        values.put("nuggetType", nugget.getClassificationType());
        values.put("organization", organization);
        values.put("subType", nugget.getType());

        mDatabase.child("analyticsRequest").push().setValue(values);
        Log.d("analyticsRequest", "consumption" + values);
    }


    public static void recordConsumptionEvent(Context context, Nugget nugget) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        Date date = new Date();
        String organization = DataUtils.getOrganization(context);
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("userId", getUserUid(context));
        values.put("event", "consumed");
        values.put("timestamp", ServerValue.TIMESTAMP);
        values.put("nuggetType", nugget.getClassificationType());
        values.put("organization", organization);
        values.put("subType", nugget.getType());
        mDatabase.child("analyticsRequest").push().setValue(values);
        // Runs after the analytics request is issued. Of the consumption recorders, only this one
        // calls it.
        markNuggetAsConsumed(context, nugget);
        Log.d("analyticsRequest", "consumption" + values);
    }

    /**
     * Same record as recordConsumptionEvent, but stamped with the device clock and without calling
     * markNuggetAsConsumed.
     */
    public static void recordConsumptionEventWithoutSession(Context context, Nugget nugget) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        Date date = new Date();
        String organization = DataUtils.getOrganization(context);
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("userId", getUserUid(context));
        values.put("event", "consumed");
        values.put("timestamp", date.getTime());
        values.put("nuggetType", nugget.getClassificationType());
        values.put("organization", organization);
        values.put("subType", nugget.getType());
        mDatabase.child("analyticsRequest").push().setValue(values);
    }

    /**
     * Writes the same pause record three times, indexed by nugget, by user and by organization, so
     * each can be read without a query.
     */
    public static void recordMediaPauseEvent(Context context, String nuggetId, int pausedAt) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("pausedAt", pausedAt);
        values.put("createdAt", System.currentTimeMillis());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("pauseEvents").child("nuggets").child(nuggetId).child(getUserUid(context)).push().setValue(values);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("pauseEvents").child("users").child(getUserUid(context)).child(nuggetId).push().setValue(values);

        // The ids are added for the organization record, since its path contains neither id.
        values.put("nuggetId", nuggetId);
        values.put("userId", getUserUid(context));
        String organization = "";
        // The in-memory user takes precedence, and the shared-preferences user is read only when
        // that is null.
        if (user != null) {
            organization = user.getOrganization();
        } else if (getUserFromSharedPrefs(context) != null) {
            organization = getUserFromSharedPrefs(context).getOrganization();
        }
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("pauseEvents").child("organizations").child(organization).push().setValue(values);
    }

    public static void recordMediaPlayEvent(Context context, String nuggetId, int playedFrom) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("playedFrom", playedFrom);
        values.put("createdAt", System.currentTimeMillis());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("playEvents").child("nuggets").child(nuggetId).child(getUserUid(context)).push().setValue(values);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("playEvents").child("users").child(getUserUid(context)).child(nuggetId).push().setValue(values);

        values.put("nuggetId", nuggetId);
        values.put("userId", getUserUid(context));
        String organization = "";
        if (user != null) {
            organization = user.getOrganization();
        } else if (getUserFromSharedPrefs(context) != null) {
            organization = getUserFromSharedPrefs(context).getOrganization();
        }
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("playEvents").child("organizations").child(organization).push().setValue(values);
    }

    public static void recordMediaStopEvent(Context context, String nuggetId, int stoppedAt) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("stoppedAt", stoppedAt);
        values.put("createdAt", System.currentTimeMillis());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("stopEvents").child("nuggets").child(nuggetId).child(getUserUid(context)).push().setValue(values);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("stopEvents").child("users").child(getUserUid(context)).child(nuggetId).push().setValue(values);

        values.put("nuggetId", nuggetId);
        values.put("userId", getUserUid(context));
        String organization = "";
        if (user != null) {
            organization = user.getOrganization();
        } else if (getUserFromSharedPrefs(context) != null) {
            organization = getUserFromSharedPrefs(context).getOrganization();
        }
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("stopEvents").child("organizations").child(organization).push().setValue(values);
    }

    /**
     * When the uid equals "foo", no database records are written. The Analytics log call and its
     * return value happen either way.
     */
    public static String recordNuggetOpenEvent(Context context, String nuggetId, String source) {
        final Analytics analytics = new Analytics(context);
        if (!getUserUid(context).equals("foo")) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("createdAt", System.currentTimeMillis());
            values.put("source", source);

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("nuggetOpenEvents").child("nuggets").child(nuggetId).child(getUserUid(context)).push().setValue(values);
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("nuggetOpenEvents").child("users").child(getUserUid(context)).child(nuggetId).push().setValue(values);

            values.put("nuggetId", nuggetId);
            values.put("userId", getUserUid(context));
        }

        return analytics.logNuggetOpenEvent(nuggetId, source);
    }

    /**
     * Uses the device clock, unlike recordConsumptionEvent and recordAcknowledge, which use the
     * server timestamp.
     */
    public static void recordReceptionEvent(Context context, Nugget nugget) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        Date date = new Date();
        String organization = DataUtils.getOrganization(context);
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("userId", getUserUid(context));
        values.put("event", "received");
        values.put("timestamp", date.getTime());
        values.put("organization", organization);
        values.put("subType", nugget.getType());
        values.put("nuggetType", nugget.getClassificationType());
        mDatabase.child("analyticsRequest").push().setValue(values);
    }

    public static void recordReceptionEventForFeed(Context context, Nugget nugget) {
        Log.d("onNewNuggetShared", "record recep in");
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        Date date = new Date();
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("userId", getUserUid(context));
        values.put("event", "received");
        values.put("timestamp", date.getTime());
        values.put("subType", nugget.getType());
        values.put("nuggetType", nugget.getClassificationType());
        values.put("organization", DataUtils.getOrganization(context));
        // The listener only logs, and a failed write produces no callback here.
        mDatabase.child("analyticsRequest").push().setValue(values).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("onNewNuggetShared", "record recep success");
            }
        });
    }

    public static void recordSlideshowOpenEvent(Context context, String nuggetId, int openedAt) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("openedAt", openedAt);
        values.put("createdAt", System.currentTimeMillis());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("slideshowOpenEvents").child("nuggets").child(nuggetId).child(getUserUid(context)).push().setValue(values);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("slideshowOpenEvents").child("users").child(getUserUid(context)).child(nuggetId).push().setValue(values);

        values.put("nuggetId", nuggetId);
        values.put("userId", getUserUid(context));
        String organization = "";
        if (user != null) {
            organization = user.getOrganization();
        } else if (getUserFromSharedPrefs(context) != null) {
            organization = getUserFromSharedPrefs(context).getOrganization();
        }
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("slideshowOpenEvents").child("organizations").child(organization).push().setValue(values);
    }

    public static void recordStartAnalytics(Context context, Nugget nugget) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        Date date = new Date();
        String organization = DataUtils.getOrganization(context);
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("userId", getUserUid(context));
        values.put("event", "started");
        values.put("timestamp", date.getTime());
        values.put("nuggetType", nugget.getClassificationType());
        values.put("organization", organization);
        values.put("subType", nugget.getType());
        // parentId is attached only when the nugget belongs to a course, meaning its courseId is
        // non-null and non-empty.
        if (nugget.getCourseId() != null && !nugget.getCourseId().isEmpty()) {
            values.put("parentId", nugget.getCourseId());
        }
        mDatabase.child("analyticsRequest").push().setValue(values);
        Log.d("startAnalytics", "" + values);
    }

    /**
     * The nugget id is sent under the field name "taskId".
     */
    public static void recordTaskCompletionEvent(Context context, String nuggetId) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("taskId", nuggetId);
        values.put("userId", getUserUid(context));
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("taskCompletionRequest").push().setValue(values);
    }

    /**
     * Queues a removal request rather than deleting the bookmark node directly. The returned task
     * completes when the request is stored.
     */
    public static Task<DatabaseReference> removeBookmark(Context context, Nugget nugget) {

        final TaskCompletionSource<DatabaseReference> taskCompletionSource = new TaskCompletionSource<>();
        HashMap<String, Object> values = new HashMap<>();
        values.put("nuggetId", nugget.getKey());
        values.put("userId", getUserUid(context));
        values.put("task", "removeBookmark");

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("bookmarkRequest").push().setValue(values,
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            taskCompletionSource.setError(databaseError.toException());
                        } else {
                            taskCompletionSource.setResult(databaseReference);
                        }
                    }
                });
        return taskCompletionSource.getTask();
    }

    public static void removeChatPref(Context context) {
        try {
            // Mode 0 is MODE_PRIVATE.
            SharedPreferences settings = context.getSharedPreferences("CHAT_DRAFT_MESSAGE", 0);

            SharedPreferences.Editor editor = settings.edit();
            // Clears the whole draft file, not just one key.
            editor.clear();
            editor.apply();
            // Also removes a key of the same name from the preferences used by SharePrefUtils.
            SharePrefUtils.remove(context, "CHAT_DRAFT_MESSAGE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeFinishedNewTaskFromCompletedList(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("finishedNewTasks").child(getUserUid(context)).child(nugget.getKey()).removeValue();
    }

    public static void removeGamificationPoint(Context context) {
        try {
            // The gamification point is kept in a preferences file named by the current database
            // key plus "Knownuggets". For example, key "abc" gives file "abcKnownuggets".
            String currentKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
            Log.d("sharedPref", "gettingKey");
            SharedPreferences settings = context.getSharedPreferences(currentKey + "Knownuggets", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("gamification_point");
            editor.apply();

            // The same key is also removed from the preferences used by SharePrefUtils.
            SharePrefUtils.remove(context, "gamification_point");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeNugget(Context context,
                                    Nugget nugget, String categoryKey) {
        // Without a key there is no single nugget node to target, so nothing is deleted.
        if (nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("nuggets").child(categoryKey).child(nugget.getKey()).removeValue();
    }

    public static void removeNuggetFromFeed(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        // Feed entries are grouped by classification type, so that value is used as the category
        // key.
        String categoryKey = nugget.getClassificationType();

        clientOrgRef(context).child(organization).child("userFeed").child(Helper.getUserUid(context)).child(categoryKey).child(nugget.getKey()).removeValue();
    }

    public static void removeTaskFromCompletedList(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("completedTasks").child(getUserUid(context)).child(nugget.getKey()).removeValue();
    }

    /**
     * Loads the user record and the organization details for the given uid into the static fields,
     * and saves each through its own helper.
     */
    public static void resolve(Context context, String uid) {
        String org = DataUtils.getOrganization(context);
        // Nothing is read without an organization or an app instance.
        if (org == null) {
            return;
        }

        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }

        DatabaseReference orgRef = clientOrgRef(context).child(org);
        Query query = orgRef.child("users").child(uid);
        // keepSynced keeps this node cached locally, so later reads can be served from the local
        // cache.
        query.keepSynced(true);
        // This listener stays attached, but only the first snapshot seen while user is null fills
        // the cache. Later changes are ignored until user is cleared.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (user == null) {
                        user = dataSnapshot.getValue(User.class);
                        user.setKey(dataSnapshot.getKey());
                        // Keeps the raw map next to the mapped object, so fields that User does
                        // not map are still reachable.
                        user.setUserMap((HashMap<String, Object>) dataSnapshot.getValue());
                        if (user != null) {
                            loadUserInto(context, user);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The organization details are read once, from the database root of the SDK's app
        // instance.
        Query queryOrg = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(org).child("details");
        queryOrg.keepSynced(true);
        queryOrg.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Overwrites the cached organization on every successful read, and saves it
                    // only when the mapping gives a non-null value.
                    userOrganization = dataSnapshot.getValue(Organization.class);
                    if (userOrganization != null) {
                        saveUserOrganization(context, userOrganization);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
