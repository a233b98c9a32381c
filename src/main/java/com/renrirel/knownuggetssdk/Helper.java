package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import app.nugget.stats.NuggetStats;
import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.BadgeResponse;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.CompletedTaskIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.Hotword;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardResponse;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetAlias;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.OverallLeaderboardResponse;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.RelatedNuggetsResponse;
import com.renrirel.knownuggetssdk.modelClasses.SharedHistoryRemarkWrapper;
import com.renrirel.knownuggetssdk.modelClasses.SharedTaskProgress;
import com.renrirel.knownuggetssdk.modelClasses.Tag;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChat;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers around Firebase Realtime Database reads and writes. Results are returned as bolts
 * Tasks that listener callbacks complete.
 *
 * Static Firebase read helpers. Each one wraps a database read in a Bolts Task that completes
 * once. Most paths sit under the client org node for the current organization, but some read from
 * the database root.
 *
 * Static lookups that turn one-shot Firebase reads, or request/response exchanges through the
 * database, into Bolts Tasks.
 *
 * Static helpers that read the organization's realtime database under clientOrgRef and wrap each
 * single-value listener in a bolts Task, so callers can chain on the result.
 *
 * Static helpers that write task progress, analytics events and request records to the Realtime
 * Database. Most writes are issued without waiting, and only the methods that return a bolts Task
 * report whether the write was stored.
 */
public class Helper {
    /**
     * Concurrent set, so ids can be added and checked from several threads without extra locking.
     * Holds the ids of users whose nodes have already been marked keepSynced.
     */
    private static final Set<String> syncedUserIds = ConcurrentHashMap.newKeySet();
    /**
     * Cached current user, which may be null. Several methods fall back to the copy kept in shared
     * prefs when it is. Process-wide cache: it is filled by resolve, and the media and slideshow
     * event methods read its organization before falling back to the user saved in shared
     * preferences; getUploadTask and postComment load it from shared preferences when still null.
     */
    public static User user;
    /**
     * Organization details cached by resolve, which reads clientOrganizations/<org>/details once
     * and also stores them in KN_PREFS through saveUserOrganization. The field stays null until
     * that read returns, and it also stays null if the node is absent or does not decode.
     */
    public static Organization userOrganization;
    /**
     * Last log command taken by handleCommand from the first command in a nugget's payload:
     * START_LOG, STOP_LOG or SEND_LOG, with any other command mapped to STOP_LOG. It stays null
     * until handleCommand has processed a nugget that has commands.
     */
    public static String logStatus;

    /**
     * Serializes the profile with Gson and stores it under the key USER in a preference file named
     * by the current_db_key value followed by KN_PREFS. getUserFromSharedPrefs reads the same
     * name, so each stored database key keeps its own cached user. A null user is written as the
     * JSON literal null, which reads back as null.
     */
    private static void saveUserToSharedPrefs(Context context, User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        SharePrefUtils.set(context, SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "") + "KN_PREFS", "USER", json);
    }

    /**
     * Leaves the feed untouched and only queues a request: a record with task addBookmark, the
     * nugget key and the current uid is pushed under bookmarkRequest. The returned task completes
     * with the new request's reference once the database acknowledges the write, or faults with
     * the DatabaseError converted to an exception. removeBookmark pushes the matching
     * removeBookmark record to the same queue.
     */
    public static Task<DatabaseReference> addBookmark(Context context, Nugget nugget) {
        final TaskCompletionSource<DatabaseReference> taskCompletionSource = new TaskCompletionSource<>();
        Map<String, Object> task = new HashMap<>();
        task.put("nuggetId", nugget.getKey());
        task.put("userId", Helper.getUserUid(context));
        task.put("task", "addBookmark");

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference().child("bookmarkRequest").push()
                .setValue(task, new DatabaseReference.CompletionListener() {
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
     * Starts one getUploadTask per byte array, all in parallel, and joins them with whenAllResult.
     * The URL list therefore follows the order of imageBytesList, not the order in which uploads
     * finish: three arrays give three URLs, the first belonging to the first array. The joined
     * task completes only after every upload task has completed, and an empty input list yields an
     * already completed task holding an empty list.
     */
    public static Task<List<String>> addImages(Context context, Nugget nugget, List<byte[]> imageBytesList) {
        List<Task<String>> taskList = new ArrayList<>();
        for (byte[] imageBytes : imageBytesList) {
            Task<String> task = getUploadTask(context, nugget, imageBytes);
            taskList.add(task);
        }
        return Task.whenAllResult(taskList);
    }

    /**
     * Records a finished task nugget in one of two places. A nugget with a location-role id goes
     * to locationRoleCompletedFeed/<roleId>/tasks/<key>, and its entry in locationRoleFeed is
     * removed in the same call. Every other nugget goes to finishedNewTasks/<uid>/<key>. The
     * writes and the removal are fire-and-forget and report nothing to the caller.
     */
    public static void addNewTaskToCompletedList(final Context context, final Nugget nugget) {
        String org_ = DataUtils.getOrganization(context);

        DatabaseReference ref;

        // An empty role id is treated like a missing one, so such a nugget falls through to the
        // per-user finishedNewTasks list.
        if (nugget.getKnLocationRoleId() != null && !nugget.getKnLocationRoleId().isEmpty()) {
            ref = clientOrgRef(context).child(org_).child("locationRoleCompletedFeed").child(nugget.getKnLocationRoleId()).child("tasks").child(nugget.getKey());
            clientOrgRef(context).child(org_).child("locationRoleFeed").child(nugget.getKnLocationRoleId()).child("tasks").child(nugget.getKey()).removeValue();

        } else {
            ref = clientOrgRef(context).child(org_).child("finishedNewTasks").child(Helper.getUserUid(context)).child(nugget.getKey());
        }
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("author", nugget.getAuthor());
        task.put("classificationType", "tasks");
        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // clock when it applies the write, so createdAt and consumedAt do not depend on the device
        // clock. classificationType is fixed to tasks, whatever the nugget itself holds.
        task.put("createdAt", ServerValue.TIMESTAMP);
        task.put("consumedAt", ServerValue.TIMESTAMP);
        ref.setValue(task);
    }

    /**
     * Appends one entry to the step's remark history under
     * taskProgress/<nugget>/<uid>/<segment>/historyRemarks. push() produces a new, time-ordered
     * key, so earlier remarks are kept and getRemarks can list them newest first just by reversing
     * key order. createdAt comes from the device clock in milliseconds, not from the server.
     */
    public static Task<Boolean> addRemark(Context context, Nugget nugget, int segmentNumber, String progress, String remarks) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();

        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("taskProgress").child(nugget.getKey()).child(Helper.getUserUid(context)).child(Integer.toString(segmentNumber)).child("historyRemarks").push();

        Map<String, Object> task = new HashMap<>();
        task.put("progress", progress);
        task.put("remarks", remarks);
        task.put("createdAt", new Date().getTime());
        task.put("userId", Helper.getUserUid(context));

        ref.setValue(task).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                taskCompletionSource.setResult(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskCompletionSource.setResult(true);

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Writes the same history entry as addRemark but returns nothing, for callers that must not
     * wait on the network. The database client applies the write to its local cache at once and
     * sends it to the server when a connection is available, so local reads show the entry even
     * while offline.
     */
    public static void addRemarkWithoutInternet(Context context, Nugget nugget, int segmentNumber, String progress, String remarks) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("taskProgress").child(nugget.getKey()).child(Helper.getUserUid(context)).child(Integer.toString(segmentNumber)).child("historyRemarks").push();

        Map<String, Object> task = new HashMap<>();
        task.put("progress", progress);
        task.put("remarks", remarks);
        task.put("createdAt", new Date().getTime());
        task.put("userId", Helper.getUserUid(context));

        ref.setValue(task).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                taskCompletionSource.setResult(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskCompletionSource.setResult(true);

            }
        });
    }

    /**
     * Stores a labor snapshot for a shared task step at
     * sharedTaskProgress/<nugget>/<segment>/historyLabor/<timestamp>. There is no uid level in the
     * path, so every user sharing the task writes into the same history. setValue replaces the
     * whole node, so a second call with the same timestamp overwrites the earlier snapshot. A
     * failed write faults the task with that error.
     */
    public static Task<Boolean> addSharedTaskLaborDetails(Context context, Nugget nugget, int segmentNumber, String timestamp, List<TaskLaborType> taskLaborTypes) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(segmentNumber)).child("historyLabor").child(timestamp);

        Map<String, Object> task = new HashMap<>();
        task.put("lastUpdatedAt", new Date().getTime());
        task.put("updatedBy", Helper.getUserUid(context));

        // Counts are stored as strings keyed by the labor type key: a type with key k1 and count 3
        // becomes k1 mapped to the string 3. getSharedTaskLaborDetails parses them back with
        // Integer.valueOf. Two entries with the same key collapse into one, and the later count
        // wins.
        Map<String, String> taskLaborMap = new HashMap<>();
        for (TaskLaborType taskLabor : taskLaborTypes) {
            taskLaborMap.put(taskLabor.getKey(), String.valueOf(taskLabor.getCount()));
        }
        task.put("values", taskLaborMap);

        ref.setValue(task).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                taskCompletionSource.setResult(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskCompletionSource.setError(e);

            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Appends a remark to the step's shared history at
     * sharedTaskProgress/<nugget>/<segment>/historyRemarks. Each entry gets a push id and is
     * tagged with the author's uid, so getSharedHistoryRemarks can attribute remarks and images to
     * users.
     */
    public static Task<Boolean> addSharedTaskRemark(Context context, Nugget nugget, int segmentNumber, String progress, String remarks) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(segmentNumber)).child("historyRemarks").push();

        Map<String, Object> task = new HashMap<>();
        // A null progress is simply not stored, so an entry can carry a remark alone. remarks must
        // not be null because isEmpty is called on it; an empty string leaves the remarks field
        // out of the entry.
        if (progress != null) {
            task.put("progress", progress);
        }
        if (!remarks.isEmpty()) {
            task.put("remarks", remarks);
        }
        task.put("createdAt", new Date().getTime());
        task.put("userId", Helper.getUserUid(context));

        ref.setValue(task).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                taskCompletionSource.setResult(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskCompletionSource.setResult(true);

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Per-user counterpart of addSharedTaskLaborDetails. The snapshot goes under
     * taskProgress/<nugget>/<uid>/<segment>/historyLabor/<timestamp> and is read back by
     * getTaskLaborDetails. Counts are again stored as strings, a repeated timestamp replaces the
     * earlier snapshot, and a failed write faults the returned task.
     */
    public static Task<Boolean> addTaskLaborDetails(Context context, Nugget nugget, int segmentNumber, String timestamp, List<TaskLaborType> taskLaborTypes) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("taskProgress").child(nugget.getKey()).child(Helper.getUserUid(context)).child(Integer.toString(segmentNumber)).child("historyLabor").child(timestamp);

        Map<String, Object> task = new HashMap<>();
        task.put("lastUpdatedAt", new Date().getTime());
        task.put("updatedBy", Helper.getUserUid(context));

        Map<String, String> taskLaborMap = new HashMap<>();
        for (TaskLaborType taskLabor : taskLaborTypes) {
            taskLaborMap.put(taskLabor.getKey(), String.valueOf(taskLabor.getCount()));
        }
        task.put("values", taskLaborMap);
        ref.setValue(task).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                taskCompletionSource.setResult(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskCompletionSource.setError(e);

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Marks a task nugget complete for the current user at completedTasks/<uid>/<key> under the
     * organization, replacing any earlier entry for the same nugget. getCompletedTaskIds reads
     * this node and keeps only entries that have an author, so a nugget whose author is null is
     * stored here but skipped later. removeTaskFromCompletedList deletes the same node.
     */
    public static void addTaskToCompletedList(Context context, Nugget nugget) {
        String org_ = DataUtils.getOrganization(context);

        DatabaseReference ref = clientOrgRef(context).child(org_).child("completedTasks").child(Helper.getUserUid(context)).child(nugget.getKey());
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("author", nugget.getAuthor());
        task.put("classificationType", nugget.getClassificationType());
        // All three timestamps are server placeholders, so the stored values come from the server
        // clock even when the device clock is off.
        task.put("createdAt", ServerValue.TIMESTAMP);
        task.put("refreshedAt", ServerValue.TIMESTAMP);
        task.put("consumedAt", ServerValue.TIMESTAMP);
        ref.setValue(task);
    }

    /**
     * Issues three independent writes at the database root instead of one update: the task list
     * under payload/tasks, published set to true, and type set to tasklist. The List is stored as
     * a node with children 0, 1, 2 and so on. Because the writes are separate, a listener on the
     * nugget receives an event for each of them in turn.
     */
    public static void addTasksToNugget(Context context, String nuggetKey, List<String> taskList) {
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("payload").child("tasks").setValue(taskList);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("published").setValue(true);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("type").setValue("tasklist");
    }

    /**
     * Asks for the current user to be added to a group by pushing a record with the group key and
     * a one-element users list under addUsersToGroup. No Context is needed: the uid comes from the
     * no-argument getUserUid, which is tied to the SDK's own Firebase app.
     */
    public static void addUserToGroup(String group) {
        Map<String, Object> addUsersToGroup = new HashMap<>();
        List<String> users = new ArrayList();
        String uid = getUserUid();
        users.add(uid);
        addUsersToGroup.put("group", group);
        addUsersToGroup.put("users", users);
        // Nothing is written while the SDK has no Firebase app yet; the uid has already been
        // looked up by then and falls back to foo in that case.
        if (KnowNuggetsSDK.getInstance().getFirebaseApp() == null)
            return;
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getReference()
                .child("addUsersToGroup").push().setValue(addUsersToGroup);
    }

    /**
     * Forwards to setLikeIcon, which picks the active or inactive like drawable from likedByUser.
     */
    static void updateImageAndText(Context context, ImageView imageView, TextView textView, boolean likedByUser) {
        setLikeIcon(context, imageView, textView, likedByUser);
    }

    /**
     * Forwards to setHeartIcon, which shows the primary-colour heart when likedByUser is true and
     * the grey heart otherwise.
     */
    static void updateImage(Context context, ImageView imageView, boolean likedByUser) {
        setHeartIcon(context, imageView, likedByUser);
    }

    /**
     * Uploads a check-in photo and then records a checkIn attendance event. The event's push key
     * is reserved first so the photo file can be named after it; this links the image at
     * <org>/<uid>/<key>.jpg in the storage bucket to the event at attendanceEvents/<uid>/<key>.
     * Upload failures fault the returned task.
     */
    public static Task<String> checkIn(final Context context, double latitude, double longitude, String address, final byte[] imgBytes) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // push() generates the event key locally without writing anything; the event itself is
        // written only in the upload's success path.
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(Helper.getUserUid(context)).push();
        final String imgKey = databaseReference.getKey();

        // The organization for the storage path comes from the cached user, which is loaded from
        // shared preferences when still null. A stored or cached user is required here.
        if (user == null) {
            user = getUserFromSharedPrefs(context);
        }

        // The storage path is <org>/<uid>/<pushKey>.jpg inside the app's default bucket, so the
        // file name alone identifies the attendance event the photo belongs to.
        StorageReference allUsersRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(imgKey + ".jpg");

        allUsersRef.putBytes(imgBytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                taskCompletionSource.setError(exception);
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return getDownloadTask(taskSnapshot);
            }

            com.google.android.gms.tasks.Task<Uri> getDownloadTask(UploadTask.TaskSnapshot taskSnapshot) {
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String imgUrl = uri.toString();
                Date currentDate = new Date();
                // The event records the coordinates and address, the image's bucket, content type,
                // byte size and URL, and createdAt from the device clock. The write is not
                // awaited: the task completes with the image URL as soon as the write has been
                // issued.
                Map<String, Object> checkInEvent = new HashMap<>();
                Map<String, Object> eventLocation = new HashMap<>();
                Map<String, Object> eventImage = new HashMap<>();
                eventLocation.put("latitude", latitude);
                eventLocation.put("longitude", longitude);
                eventLocation.put("address", address);
                eventImage.put("bucket", options.getStorageBucket());
                eventImage.put("contentType", "image/jpeg");
                eventImage.put("size", imgBytes.length);
                eventImage.put("url", imgUrl);
                checkInEvent.put("event", "checkIn");
                checkInEvent.put("location", eventLocation);
                checkInEvent.put("createdAt", currentDate.getTime());
                checkInEvent.put("image", eventImage);
                databaseReference.setValue(checkInEvent);
                taskCompletionSource.setResult(imgUrl);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                taskCompletionSource.trySetError(exception);
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Older check-in variant that also records the project and beacon data and stamps createdAt
     * with the server timestamp. The photo is stored under the same <org>/<uid>/<pushKey>.jpg
     * naming as in checkIn. On a successful upload, the event stores the real download URL and the
     * task resolves with it.
     */
    public static Task<String> checkInOld(final Context context, double latitude, double longitude, String address, final byte[] imgBytes, final String project, final ArrayList<String> beacons, final KBeacon nearestBeacon, final boolean isInaccurate) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(Helper.getUserUid(context)).push();
        final String imgKey = databaseReference.getKey();

        final StorageReference allUsersRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(imgKey + ".jpg");
        // Keeping the StorageTask lets the success and failure listeners both attach to the single
        // upload.
        final StorageTask<UploadTask.TaskSnapshot> taskSnapshot = allUsersRef.putBytes(imgBytes);

        taskSnapshot.addOnSuccessListener((new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                allUsersRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String imgUrl = uri.toString();
                        Date currentDate = new Date();
                        Map<String, Object> checkInEvent = new HashMap<>();
                        Map<String, Object> eventLocation = new HashMap<>();
                        Map<String, Object> eventImage = new HashMap<>();
                        Map<String, Object> nearestBeaconInfo = new HashMap<>();
                        eventLocation.put("latitude", latitude);
                        eventLocation.put("longitude", longitude);
                        eventLocation.put("address", address);
                        // The inaccurate flag is written only when true, so an accurate fix leaves
                        // the field absent rather than false.
                        if (isInaccurate) {
                            eventLocation.put("inaccurate", true);
                        }
                        eventImage.put("bucket", options.getStorageBucket());
                        eventImage.put("contentType", "image/jpeg");
                        eventImage.put("size", imgBytes.length);
                        eventImage.put("url", imgUrl);
                        // Three beacon cases shape the event. With ranged beacons and a nearest
                        // one, beaconNearMe holds that beacon's name, place and id. With ranged
                        // beacons but no nearest one, beaconNearMe is the string None. With no
                        // ranged beacons, beaconsRanging itself is None. beacons must not be null,
                        // since size() is called on it.
                        if (beacons.size() > 0 && nearestBeacon != null) {
                            nearestBeaconInfo.put("beaconName", nearestBeacon.getName());
                            nearestBeaconInfo.put("beaconPlace", nearestBeacon.getPlaceName());
                            nearestBeaconInfo.put("beaconID", nearestBeacon.getId());
                            checkInEvent.put("beaconNearMe", nearestBeaconInfo);
                            checkInEvent.put("beaconsRanging", beacons);
                            checkInEvent.put("event", "checkIn");
                            checkInEvent.put("project", project);
                            checkInEvent.put("location", eventLocation);
                            checkInEvent.put("createdAt", ServerValue.TIMESTAMP);
                            checkInEvent.put("image", eventImage);
                        } else if (beacons.size() > 0 && nearestBeacon == null) {
                            checkInEvent.put("beaconNearMe", "None");
                            checkInEvent.put("beaconsRanging", beacons);
                            checkInEvent.put("event", "checkIn");
                            checkInEvent.put("project", project);
                            checkInEvent.put("location", eventLocation);
                            checkInEvent.put("createdAt", ServerValue.TIMESTAMP);
                            checkInEvent.put("image", eventImage);
                        } else {
                            checkInEvent.put("beaconsRanging", "None");
                            checkInEvent.put("event", "checkIn");
                            checkInEvent.put("project", project);
                            checkInEvent.put("location", eventLocation);
                            checkInEvent.put("createdAt", ServerValue.TIMESTAMP);
                        }

                        databaseReference.setValue(checkInEvent);
                        taskCompletionSource.setResult(imgUrl);
                    }
                });
            }
        })).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The check-in is still recorded, with a placeholder image
                Date currentDate = new Date();
                Map<String, Object> checkInEvent = new HashMap<>();
                Map<String, Object> eventLocation = new HashMap<>();
                Map<String, Object> eventImage = new HashMap<>();
                Map<String, Object> nearestBeaconInfo = new HashMap<>();
                eventLocation.put("latitude", latitude);
                eventLocation.put("longitude", longitude);
                eventLocation.put("address", address);
                if (isInaccurate) {
                    eventLocation.put("inaccurate", true);
                }
                eventImage.put("error", "Failed to upload image");
                eventImage.put("url", "https://firebasestorage.googleapis.com/v0/b/storage-bucket.example/o/asset%2FPhotofailed.png?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER");
                if (beacons.size() > 0 && nearestBeacon != null) {
                    nearestBeaconInfo.put("beaconName", nearestBeacon.getName());
                    nearestBeaconInfo.put("beaconPlace", nearestBeacon.getPlaceName());
                    nearestBeaconInfo.put("beaconID", nearestBeacon.getId());
                    checkInEvent.put("beaconNearMe", nearestBeaconInfo);
                    checkInEvent.put("beaconsRanging", beacons);
                    checkInEvent.put("event", "checkIn");
                    checkInEvent.put("project", project);
                    checkInEvent.put("location", eventLocation);
                    checkInEvent.put("createdAt", ServerValue.TIMESTAMP);
                    checkInEvent.put("image", eventImage);
                } else if (beacons.size() > 0 && nearestBeacon == null) {
                    checkInEvent.put("beaconNearMe", "None");
                    checkInEvent.put("beaconsRanging", beacons);
                    checkInEvent.put("event", "checkIn");
                    checkInEvent.put("project", project);
                    checkInEvent.put("location", eventLocation);
                    checkInEvent.put("createdAt", ServerValue.TIMESTAMP);
                    checkInEvent.put("image", eventImage);
                } else {
                    checkInEvent.put("beaconsRanging", "None");
                    checkInEvent.put("event", "checkIn");
                    checkInEvent.put("project", project);
                    checkInEvent.put("location", eventLocation);
                    checkInEvent.put("createdAt", ServerValue.TIMESTAMP);
                    checkInEvent.put("image", eventImage);
                }

                databaseReference.setValue(checkInEvent);
                taskCompletionSource.setError(e);
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Writes a checkOut attendance event with coordinates, address and a device-clock createdAt
     * under attendanceEvents/<uid>. No photo is recorded and completion is not reported.
     * isCheckedIn reads the newest entry by createdAt, so once this event is the newest,
     * isCheckedIn reports 0.
     */
    public static void checkOut(final Context context, double latitude, double longitude, String address) {
        Date currentDate = new Date();
        Map<String, Object> checkOutEvent = new HashMap<>();
        Map<String, Object> eventLocation = new HashMap<>();

        eventLocation.put("latitude", latitude);
        eventLocation.put("longitude", longitude);
        eventLocation.put("address", address);

        checkOutEvent.put("event", "checkOut");
        checkOutEvent.put("location", eventLocation);
        checkOutEvent.put("createdAt", currentDate.getTime());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(Helper.getUserUid(context)).push().setValue(checkOutEvent);
    }

    /**
     * Resolves true when sharedTaskProgress/<nugget>/<segment>/<uid> exists, that is, when the
     * current user has any shared-progress entry for the step, such as one written by the
     * markSharedTask methods. It resolves false otherwise.
     */
    public static Task<Boolean> checkSharedTaskIsShared(Context context, Nugget nugget, int segmentNumber) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        clientOrgRef(context).child(org_).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(segmentNumber)).child(Helper.getUserUid(context)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    taskCompletionSource.setResult(true);
                } else {
                    taskCompletionSource.setResult(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Resolves true when taskProgress/<nugget>/<uid> exists, meaning the current user has progress
     * for at least one step of the nugget, written for instance by markTaskListAsSeen or
     * markTaskAsStarted. It resolves false otherwise, and a cancelled read faults the task.
     */
    public static Task<Boolean> checkTaskIsShared(Context context, Nugget nugget) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        clientOrgRef(context).child(org_).child("taskProgress").child(nugget.getKey()).child(Helper.getUserUid(context)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                taskCompletionSource.trySetError(error.toException());
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    taskCompletionSource.setResult(true);
                } else {
                    taskCompletionSource.setResult(false);
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Root of the organization-scoped data in the app database for this Context. Callers append
     * the organization id themselves, normally taken from DataUtils.getOrganization, so every
     * organization path has the form clientOrganizations/<org>/... .
     */
    public static DatabaseReference clientOrgRef(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations");
    }

    /**
     * Counts the words (runs of letters) in the given string.
     */
    public static int countWords(String str) {
        // prev records that the scan is inside a run of letters. A word is counted when a
        // non-letter ends a run, or when the last character is a letter, which covers a word that
        // runs to the end of the string.
        boolean prev = false;
        String s = str;
        int cnt = 0;
        int sLen = s.length() - 1;
        // Trace for "hi there": h and i set prev; the space counts the first word and clears prev;
        // t, h, e and r set prev again; the final e is a letter at the last index and counts the
        // second word, giving 2. Digits and punctuation split words, so "abc123def" gives 2. An
        // empty string gives 0, and null throws.
        for (int count = 0; count < s.length(); count++) {
            if (Character.isLetter(s.charAt(count)) && count != sLen) {
                prev = true;
            } else if (!Character.isLetter(s.charAt(count)) && prev) {
                cnt++;
                prev = false;
            } else if (Character.isLetter(s.charAt(count)) && count == sLen) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Creates a nugget at the database root under nuggets with a client-generated push key. The
     * task resolves with that key once the server accepts the write, or faults with the write
     * error. The tags are also pushed to tagUpdateRequest as a separate fire-and-forget write, so
     * that request is issued whether or not the nugget write succeeds.
     */
    public static Task<String> createNugget(final Context context, final String name, final String notes, final String type, final boolean privateBool, final List<String> tags) {

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        //get the current time
        Date now = new Date();

        //Create map to push nugget to
        final HashMap<String, Object> nuggetMap = new HashMap<>();
        // Every nugget created here starts with comments disabled.
        HashMap<String, Object> prefs = new HashMap<>();
        prefs.put("allowComments", false);


        nuggetMap.put("author", Helper.getUserUid(context));
        if (user != null) {
            nuggetMap.put("authorName",
                    user.getFirstName(false) + " " +
                            user.getLastName(false));
        }
        nuggetMap.put("createdAt", now.getTime());
        nuggetMap.put("isReply", false);
        nuggetMap.put("likes", 0);
        nuggetMap.put("name", name);
        nuggetMap.put("notes", notes);
        nuggetMap.put("type", type);
        nuggetMap.put("private", privateBool);
        nuggetMap.put("tags", tags);
        nuggetMap.put("preferences", prefs);
        // Only a text-only nugget with non-empty notes is marked published at creation; every
        // other type is written without a published field. For tasklists, addTasksToNugget sets
        // published later.
        if (type.equals("text-only") && notes.length() > 0) {
            nuggetMap.put("published", true);
        }
        // Tasklists get a classificationType equal to their type, the fixed task thumbnails and a
        // deadline from TimeUtils.endOfDayTime(). Every other type gets the announcement
        // thumbnails and no classificationType.
        if (type.equals("tasklist")) {
            nuggetMap.put("classificationType", type);
            nuggetMap.put("miniThumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FTasks.png?alt=media&token=STORAGE_TOKEN%22");
            nuggetMap.put("thumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FTasks.png?alt=media&token=STORAGE_TOKEN%22");
            nuggetMap.put("deadline", TimeUtils.endOfDayTime());
        } else {
            nuggetMap.put("miniThumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FAnnouncements.png?alt=media&token=STORAGE_TOKEN%E2%80%9C");
            nuggetMap.put("thumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FAnnouncements.png?alt=media&token=STORAGE_TOKEN%E2%80%9C");
        }
        // Author name and organization come from the cached user or, failing that, from the copy
        // in shared preferences, which is parsed again on each getUserFromSharedPrefs call. When
        // neither holds a user, the nugget is saved with no authorName and no organization.
        if (user != null) {
            nuggetMap.put("authorName",
                    user.getFirstName(false) + " " +
                            user.getLastName(false));
            nuggetMap.put("organization",
                    user.getOrganization());
        } else {
            if (getUserFromSharedPrefs(context) != null) {
                nuggetMap.put("authorName",
                        getUserFromSharedPrefs(context).getFirstName(false) + " " +
                                getUserFromSharedPrefs(context).getLastName(false));
                nuggetMap.put("organization",
                        getUserFromSharedPrefs(context).getOrganization());
            }
        }

        //send tags for processing
        HashMap<String, Object> tagsObject = new HashMap<>();
        tagsObject.put("tags", tags);
        tagsObject.put("createdAt", now.getTime());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("tagUpdateRequest").push().setValue(tagsObject);

        // push() creates the key on the device, so the key is known before the write completes and
        // can be returned through the completion listener.
        DatabaseReference nuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").push();
        final String key = nuggetRef.getKey();

        nuggetRef.setValue(nuggetMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    tcs.setError(databaseError.toException());
                } else {
                    tcs.setResult(key);
                }
            }
        });
        return tcs.getTask();
    }


    /**
     * Adds a nugget to the current user's feed at userFeed/<uid>/<type>/<nuggetKey>. The entry
     * holds the author, the type as classificationType, a device-clock createdAt and a fresh
     * shareId. The task completes with null once the write succeeds.
     */
    public static Task<Void> createUserFeed(final Context context, final String nuggetKey, final String type) {

        String org = DataUtils.getOrganization(context);
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        // With no signed-in Firebase user, nothing is written and the task is returned without
        // being completed.
        if (Helper.getUser(context) == null) {
            return tcs.getTask();
        }
        DatabaseReference userTasks = Helper.clientOrgRef(context)
                .child(org)
                .child("userFeed")
                .child(getUserUid(context))
                .child(type)
                .child(nuggetKey);

        HashMap<String, Object> taskMap = new HashMap<>();
        taskMap.put("createdAt", System.currentTimeMillis());
        taskMap.put("author", getUserUid(context));
        taskMap.put("classificationType", type);
        // generateRandomString supplies the shareId, so adding the same nugget again replaces the
        // entry and gives it a new shareId.
        taskMap.put("shareId", generateRandomString());
        userTasks.setValue(taskMap)
                .addOnSuccessListener(unused -> tcs.setResult(null));
        return tcs.getTask();
    }

    /**
     * Forwards to recordLike, which stores the like, queues a like request and raises the count
     * shown in likeTextView.
     */
    static void loadNuggetInto(Context context, Nugget nugget, TextView likeTextView) {
        recordLike(context, nugget, likeTextView);
    }

    /**
     * Queues a removeSavedOffline request for the nugget under saveOfflineRequest;
     * incrementSavedOfflineCount sends the addSavedOffline counterpart. No count is changed here
     * directly, and completion is not reported.
     */
    public static void decrementSavedOfflineCount(Context context, String nuggetId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("nuggetId", nuggetId);
        data.put("userId", Helper.getUserUid(context));
        data.put("task", "removeSavedOffline");
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("saveOfflineRequest").push().setValue(data);
    }

    /**
     * Forwards to saveUserToSharedPrefs, which caches the given profile as JSON for the current
     * database key.
     */
    static void loadUserInto(Context context, com.renrirel.knownuggetssdk.modelClasses.User userName) {
        saveUserToSharedPrefs(context, userName);
    }

    /**
     * Forwards to unlikeNugget, which deletes the like, queues an unlike request and lowers the
     * count shown in likeTextView.
     */
    static void renderNugget(Context context, Nugget nugget, TextView likeTextView) {
        unlikeNugget(context, nugget, likeTextView);
    }

    /**
     * Turns getGCPKey into a value that can be used and persisted in every case. Cancellation, a
     * fault or a null result all become the literal know. Whatever value is chosen is also stored
     * under knGcpKey by saveGCPkeyInPref, so getGCPkeyInPref can read it later without the
     * network. Every branch completes the returned task, and none of them faults it.
     */
    public static Task<String> fetchGcpKey(Context context) {
        TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        Helper.getGCPKey(context).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {

                if (task.isCancelled()) {
                    tcs.setResult("know");
                    saveGCPkeyInPref(context, "know");
                } else if (task.isFaulted()) {
                    if (task.getError() != null && task.getError().getMessage() != null) {
                        task.getError().getMessage();
                    }
                    tcs.setResult("know");
                    saveGCPkeyInPref(context, "know");
                } else {
                    if (task.getResult() != null) {
                        tcs.setResult(task.getResult());
                        saveGCPkeyInPref(context, task.getResult());
                    } else {
                        tcs.setResult("know");
                        saveGCPkeyInPref(context, "know");
                    }
                }
                return null;
            }
        });

        return tcs.getTask();
    }

    /**
     * function to convert timestamp to hh:mm:ss format
     */
    public static String formatMillis(final long millis) {
        // Splits the duration into whole hours, minutes and seconds and drops any leftover
        // milliseconds. For 3,723,500 ms: hours = 1; minutes = 123,500 / 60,000 = 2; seconds =
        // 3,500 / 1,000 = 3; the result is 1:02:03. Hours are not wrapped at 24, so 90,000,000 ms
        // prints as 25:00:00.
        final StringBuilder buf = new StringBuilder(20);
        String sign = "";
        long hours, minutes, seconds;

        // Negative input is formatted from its absolute value behind a minus sign, so -61,000 ms
        // becomes -0:01:01.
        if (millis < 0) {
            sign = "-";
            hours = Math.abs(millis) / DateUtils.HOUR_IN_MILLIS;
            minutes = Math.abs(millis) % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
            seconds = Math.abs(millis) % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;
        } else {
            hours = millis / DateUtils.HOUR_IN_MILLIS;
            minutes = millis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
            seconds = millis % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;
        }

        // Hours have a minimum width of 0 and so are never zero-padded; minutes and seconds are
        // padded to two digits by appendPadded.
        appendPadded(buf, sign, 0, hours);
        appendPadded(buf, ":", 2, minutes);
        appendPadded(buf, ":", 2, seconds);
        return buf.toString();
    }

    /**
     * Function used to generate unique shareIds for user feed
     */
    public static String generateRandomString() {
        // Each 64-bit half of a random UUID is written in base 36, and the two halves are joined
        // with a hyphen. Long.toString keeps the sign. The low half of a random UUID carries the
        // variant bits 10 at the top, so it is negative and is written with a leading minus sign;
        // the high half is negative about half the time. The string therefore has two or three
        // hyphens, and its length varies.
        UUID uuid = UUID.randomUUID();
        String myRandom = Long.toString(uuid.getMostSignificantBits(), 36) + "-" + Long.toString(uuid.getLeastSignificantBits(), 36);
        return myRandom;
    }

    /**
     * Returns the admin group ACL of the current user.
     */
    public static Task<ArrayList<String>> getACLgroups(final Context context) {
        // Reads adminGroupAcl for the current user under the organization's users node. It
        // resolves with the node's entries, or with an empty list when the node is absent.
        TaskCompletionSource<ArrayList<String>> tcs = new TaskCompletionSource<>();
        final ArrayList<String> orgAdminAcls = new ArrayList<>();

        String org = DataUtils.getOrganization(context);
        DatabaseReference userAclRef = clientOrgRef(context)
                .child(org)
                .child("users")
                .child(getUserUid(context))
                .child("adminGroupAcl");
        // keepSynced keeps this node in the local cache. The value listener removes itself on its
        // first callback, so it behaves as a single read.
        userAclRef.keepSynced(true);
        userAclRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                userAclRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    // The database returns a List only when the children are keyed by sequential
                    // integers, the way an array is stored; the elements are then copied into
                    // orgAdminAcls.
                    if (dataSnapshot.getValue() instanceof ArrayList) {
                        orgAdminAcls.addAll((ArrayList<String>) dataSnapshot.getValue());
                        tcs.setResult(orgAdminAcls);
                    }
                } else {
                    tcs.setResult(orgAdminAcls);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                userAclRef.removeEventListener(this);
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * Reads the whole feed/<uid> list at the database root through the SDK's own Firebase app,
     * with no Context needed. It resolves with the decoded items in ascending createdAt order.
     */
    public static Task<List<FeedItem>> getAllFeedItems() {
        final List<FeedItem> items = new ArrayList<>();
        TaskCompletionSource<List<FeedItem>> tcs = new TaskCompletionSource<>();
        // With no Firebase app, the task completes at once with an empty list and no query is
        // made; an absent feed also yields an empty list.
        if (KnowNuggetsSDK.getInstance().getFirebaseApp() == null) {
            tcs.setResult(items);
            return tcs.getTask();
        }
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getReference()
                .child("feed")
                .child(getUserUid());
        query.keepSynced(true);
        query.orderByChild("createdAt").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // Children stored as plain booleans are skipped before decoding, since
                        // they cannot become a FeedItem. Items without a classification type are
                        // also left out, and each kept item receives its database key.
                        if (d.getValue() != null && d.getValue().getClass() != Boolean.class) {
                            FeedItem item = d.getValue(FeedItem.class);
                            if (item != null && item.getClassificationType() != null) {
                                item.setKey(d.getKey());
                                items.add(item);
                            }
                        }
                    }
                    tcs.setResult(items);
                } else {
                    //if no feed item found
                    tcs.setResult(items);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return tcs.getTask();
    }

    /**
     * Same read as getAllFeedItems, except that the database comes from the Context's app instance
     * while the uid still comes from the no-argument getUserUid.
     */
    public static Task<List<FeedItem>> getAllFeedItemsWithCancellationToken(Context context, CancellationToken ct) {

        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("feed")
                .child(getUserUid());

        final TaskCompletionSource<List<FeedItem>> tcs = new TaskCompletionSource<>();
        List<FeedItem> items = new ArrayList<>();
        query.keepSynced(true);
        query.orderByChild("createdAt").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    // Cancellation is checked only after a non-empty snapshot arrives; a requested
                    // cancellation then cancels the task instead of delivering items. An empty
                    // feed still resolves with an empty list.
                    if ((ct != null) && ct.isCancellationRequested()) {
                        tcs.setCancelled();
                        return;
                    }
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        if (d.getValue() != null && d.getValue().getClass() != Boolean.class) {
                            FeedItem item = d.getValue(FeedItem.class);
                            if (item != null && item.getClassificationType() != null) {
                                item.setKey(d.getKey());
                                items.add(item);
                            }
                        }
                    }
                    tcs.setResult(items);
                } else {
                    //if no feed item found
                    tcs.setResult(items);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return tcs.getTask();
    }

    /**
     * Request/response lookup. The organization and date are pushed under
     * getAdminAttendanceRequest/request, and getAdminAttendanceRequest/response is then watched
     * under the same push key; the task resolves with the first non-null response map.
     */
    public static Task<Map<String, Object>> getAttendanceReportList(final Context context, final double currentDate) {

        TaskCompletionSource<Map<String, Object>> tcs = new TaskCompletionSource<>();

        // The organization comes from the cached user, which is loaded from shared preferences
        // when still null; a user must be available.
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        // push() only creates the key locally; that same key names the response node watched
        // below.
        DatabaseReference request = databaseReference.child("getAdminAttendanceRequest").child("request").push();
        String url = request.getKey();

        HashMap<String, Object> map = new HashMap<>();
        map.put("org", user.getOrganization());
        map.put("date", currentDate);

        request.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                task.isSuccessful();
            }
        });

        // The response usually does not exist yet, so the first callback sees null and is ignored.
        // The listener stays attached until a response is written and is removed just before the
        // result is set, so later changes to the response do not complete the task again.
        DatabaseReference response = databaseReference.child("getAdminAttendanceRequest").child("response").child(url);
        response.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {

                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    response.removeEventListener(this);
                    tcs.setResult(map);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return tcs.getTask();
    }

    /**
     * Reads a badge definition from badges/<badgeId> at the database root. A missing badge faults
     * the task with No badge found rather than resolving with null.
     */
    public static Task<Badge> getBadge(Context context, String badgeId) {
        TaskCompletionSource<Badge> tcs = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("badges")
                .child(badgeId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        tcs.trySetError(databaseError.toException());
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Badge badge = dataSnapshot.getValue(Badge.class);
                            tcs.setResult(badge);
                        } else {
                            tcs.setError(new Exception("No badge found"));
                        }
                    }
                });

        return tcs.getTask();
    }

    /**
     * Reads the user's score for one leaderboard at leaderboards/<itemId>/<uid> at the database
     * root. The stored value must be convertible to Integer.
     */
    public static Task<Integer> getBadgeScore(Context context, String itemId) {
        TaskCompletionSource<Integer> tcs = new TaskCompletionSource<>();

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("leaderboards")
                .child(itemId)
                .child(Helper.getUserUid(context))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        tcs.trySetError(databaseError.toException());
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A user with no leaderboard entry gets a score of 0.
                        if (dataSnapshot.getValue() != null) {
                            tcs.setResult(dataSnapshot.getValue(Integer.class));
                        } else {
                            tcs.setResult(0);
                        }
                    }
                });
        return tcs.getTask();
    }

    /**
     * Request/response lookup for the user's badges. A request holding the organization, the uid
     * and createdAt is pushed under badgeRequest/request, and badgeRequest/response/<key> is
     * watched until a BadgeResponse appears; its results become the task's value.
     */
    public static Task<List<com.renrirel.knownuggetssdk.modelClasses.Badge>> getBadges(Context context) {

        TaskCompletionSource<List<com.renrirel.knownuggetssdk.modelClasses.Badge>> tcs = new TaskCompletionSource<>();
        HashMap<String, Object> map = new HashMap<>();
        // The organization is left out of the request when neither the cached user nor the stored
        // profile is available.
        if (user != null) {
            map.put("organization", user.getOrganization());
        } else {
            if (getUserFromSharedPrefs(context) != null) {
                map.put("organization", getUserFromSharedPrefs(context).getOrganization());
            }
        }
        map.put("user", Helper.getUserUid(context));
        map.put("createdAt", System.currentTimeMillis());
        DatabaseReference request =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                        .child("badgeRequest")
                        .child("request")
                        .push();
        String badgeUrl = request.getKey();
        request.setValue(map);

        DatabaseReference response = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("badgeRequest")
                .child("response")
                .child(badgeUrl);

        // A null snapshot means the response has not been written yet and is ignored; the result
        // is set on the first callback that decodes to a BadgeResponse.
        response.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    BadgeResponse badgeResponse = dataSnapshot.getValue(BadgeResponse.class);
                    if (badgeResponse != null) {
                        tcs.setResult(badgeResponse.getResults());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return tcs.getTask();
    }

    /**
     * Reads every entry of feed/<uid> at the database root whose bookmarked child equals true and
     * resolves with them as FeedItems, each given its database key. keepSynced keeps the matching
     * entries cached locally. getBookmarksQuery builds the identical query, so a change to the
     * path or the filter has to be made in both places.
     */
    public static Task<ArrayList<FeedItem>> getBookmarkedItems(Context context) {
        Query bookmarksQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("feed")
                .child(getUserUid(context))
                .orderByChild("bookmarked")
                .equalTo(true);

        bookmarksQuery.keepSynced(true);

        final TaskCompletionSource<ArrayList<FeedItem>> tcs = new TaskCompletionSource<>();

        bookmarksQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {
                    Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    ArrayList<FeedItem> feedItems = new ArrayList<>();
                    for (DataSnapshot child : children) {
                        FeedItem feedItem = child.getValue(FeedItem.class);
                        feedItem.setKey(child.getKey());
                        feedItems.add(feedItem);
                    }
                    tcs.setResult(feedItems);
                } else {
                    tcs.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * Returns the bookmark query without attaching a listener, for callers that attach their own.
     * It matches the query used by getBookmarkedItems.
     */
    public static Query getBookmarksQuery(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("feed")
                .child(getUserUid(context))
                .orderByChild("bookmarked")
                .equalTo(true);
    }

    /**
     * Pairs comments and users by position: comment i gets element i of sdkUsers.
     * getCommentedUsers produces such a list by loading one user per comment in the same order. A
     * shorter sdkUsers list throws IndexOutOfBoundsException, and extra users are ignored.
     */
    public static ArrayList<CommentListItem> getCommentListItems(ArrayList<Comment> comments, ArrayList<User> sdkUsers) {
        ArrayList<CommentListItem> commentListItems = new ArrayList<>();
        int listPosition = 0;
        for (Comment comment : comments) {
            // The index advances with each comment, so a skipped or reordered user shifts every
            // later pairing.
            commentListItems.add(new CommentListItem(comment, sdkUsers.get(listPosition)));
            listPosition = listPosition + 1;
        }
        return commentListItems;
    }

    /**
     * Starts one user lookup per comment with getUser(Context, String) and joins them with
     * whenAllResult, so the result keeps the comments' order and has one entry per comment,
     * duplicates included. That overload resolves with an empty User instead of faulting, so one
     * missing author does not fail the whole list.
     */
    public static Task<List<User>> getCommentedUsers(Context context, ArrayList<Comment> comments) {
        List<Task<User>> tasks = new ArrayList<>();
        for (Comment comment : comments) {
            tasks.add(Helper.getUser(context, comment.getUserId()));
        }
        return Task.whenAllResult(tasks);
    }

    /**
     * Reads one page of comments under comments/<itemKey> in the organization, ordered by
     * createdAt with the oldest first within the page.
     */
    public static Task<ArrayList<Comment>> getComments(Context context, String itemKey, int limit, long endKey) {
        final TaskCompletionSource<ArrayList<Comment>> tcs = new TaskCompletionSource<>();
        ArrayList<Comment> commentArrayList = new ArrayList<>();

        String org = DataUtils.getOrganization(context);

        Query databaseReference = clientOrgRef(context)
                .child(org)
                .child("comments")
                .child(itemKey);
        Query query;

        // When endKey is the createdAt of a comment already shown, endAt is inclusive and returns
        // that comment again as the last item of the page; asking for limit + 1 leaves room for
        // it. With limit 10, such a page holds up to 11 comments, one of which was already shown.
        if (endKey > 0) {
            query = databaseReference.orderByChild("createdAt").endAt(endKey).limitToLast(limit + 1);
        } else {
            // Without an end bound, the first page takes the newest limit comments.
            query = databaseReference.orderByChild("createdAt").limitToLast(limit);
        }
        query.keepSynced(true);
        // Read once: the first snapshot completes the task, and the isCompleted guard keeps it
        // from being completed a second time.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d("commentData", dataSnapshot.getValue() + "");

                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    Comment c = d.getValue(Comment.class);
                    if (c != null) {
                        c.setKey(d.getKey());
                        commentArrayList.add(c);
                    }
                }
                if (!tcs.getTask().isCompleted()) {
                    tcs.setResult(commentArrayList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (!tcs.getTask().isCompleted()) {
                    tcs.trySetError(databaseError.toException());
                }
            }
        });
        return tcs.getTask();
    }

    /**
     * Counts comments by downloading every comment of the item and counting the children that
     * decode, so the cost grows with the size of the thread. The stored counter under
     * nuggets/<type>/<key>/comments, which setCommentListener shows, is a separate value.
     */
    public static Task<Integer> getCommentsCount(Context context, String itemkey) {
        final TaskCompletionSource<Integer> tcs = new TaskCompletionSource<>();
        ArrayList<Comment> commentArrayList = new ArrayList<>();

        String org = DataUtils.getOrganization(context);

        Query query = clientOrgRef(context)
                .child(org)
                .child("comments")
                .child(itemkey);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        Comment c = d.getValue(Comment.class);
                        if (c != null) {
                            c.setKey(d.getKey());
                            commentArrayList.add(c);
                        }
                    }
                }
                tcs.setResult(commentArrayList.size());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * Reads completedTasks/<uid> under the organization, the node addTaskToCompletedList writes,
     * and splits it into two parallel lists: nuggetIds[i] is the key of an entry and authorIds[i]
     * is its author.
     */
    public static Task<CompletedTaskIds> getCompletedTaskIds(final Context context) {
        final TaskCompletionSource<CompletedTaskIds> receivingTask = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);
        final DatabaseReference mRef = Helper.clientOrgRef(context)
                .child(org)
                .child("completedTasks")
                .child(getUserUid(context));

        LogUtils.LOGE("Helper", "DBRef - getCompletedTaskIds() : " + mRef.toString());

        mRef.keepSynced(true);
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> nuggetIds = new ArrayList<>();
                ArrayList<String> authorIds = new ArrayList<>();

                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Only map entries with a non-null author are kept. For children n1
                        // holding author u1 and n2 holding just true, the result is nuggetIds [n1]
                        // and authorIds [u1].
                        if (snapshot.getValue() != null
                            && snapshot.getValue().getClass() == HashMap.class
                            && snapshot.getValue() != null
                            && ((HashMap) snapshot.getValue()).containsKey("author")
                            && ((HashMap) snapshot.getValue()).get("author") != null) {
                            nuggetIds.add(snapshot.getKey());
                            authorIds.add((String) ((HashMap) snapshot.getValue()).get("author"));
                        }
                    }
                    CompletedTaskIds ids = new CompletedTaskIds();
                    ids.setNuggetIds(nuggetIds);
                    ids.setAuthorIds(authorIds);
                    receivingTask.setResult(ids);
                } else {
                    // An empty node resolves with null, not with an empty CompletedTaskIds, so
                    // callers must handle null.
                    receivingTask.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                receivingTask.trySetError(firebaseError.toException());
            }
        });
        return receivingTask.getTask();
    }


    /**
     * Reads completedTasks/<uid> at the database root, not under the organization. For each child
     * it loads the nugget with classification general and then that nugget's author. Each child
     * resolves in its own chain, so entries are added to the list in completion order, not in
     * database order.
     */
    public static Task<List<NuggetData>> getCompletedTasks(final Context context) {
        final TaskCompletionSource<List<NuggetData>> receivingTask = new TaskCompletionSource<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference mRef =
                firebaseDatabase.getReference().child("completedTasks").child(getUserUid(context));
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<NuggetData> nuggetDataList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    // counts the entries whose author could not be loaded or that fail validation
                    final int[] dropOffCount = {0};
                    for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final NuggetData nuggetData = new NuggetData();
                        Helper.getNugget(context, snapshot.getKey(), "general").continueWithTask(new Continuation<Nugget, Task<User>>() {
                            @Override
                            public Task<User> then(Task<Nugget> getNugget) throws Exception {
                                // nuggetData starts empty, and a nugget whose type is the empty
                                // string is not attached to it.
                                if (!getNugget.getResult().getType().equals("")) {
                                    nuggetData.setNugget(getNugget.getResult());
                                }
                                if (!getNugget.getResult().getAuthor().equals("")) {
                                    return Helper.getUser(getNugget.getResult().getAuthor(), context);
                                } else {
                                    // Returning null instead of a task makes Bolts finish this
                                    // step with a null result, which the next step counts as a
                                    // drop-off.
                                    return null;
                                }
                            }
                        }).continueWith(new Continuation<User, Object>() {
                            @Override
                            public Object then(Task<User> getUser) throws Exception {

                                if (getUser.getResult() != null) {
                                    nuggetData.setAuthor(getUser.getResult());
                                    if (ValidationUtils.isValidNugget(nuggetData.getNugget()) && ValidationUtils.isValidUser(nuggetData.getAuthor())) {
                                        nuggetDataList.add(nuggetData);
                                    } else {
                                        dropOffCount[0]++;
                                    }
                                } else {
                                    // An entry without a loadable author counts as a drop-off.
                                    dropOffCount[0]++;
                                }
                                // The list completes only when its size equals the child count
                                // minus the drop-offs. For example, with 5 children and 1
                                // entry left out, the result is set once all 5 have reported.
                                // Each entry arrives in its own callback, so whichever callback
                                // reports last delivers the list.
                                if (nuggetDataList.size() == (dataSnapshot.getChildrenCount() - dropOffCount[0])) {
                                    receivingTask.setResult(nuggetDataList);
                                }
                                return null;
                            }
                        });
                    }
                } else {
                    receivingTask.setResult(nuggetDataList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return receivingTask.getTask();
    }

    /**
     * Reads the course nugget at nuggets/course/<userFeedKey> under the organization. It resolves
     * with the nugget as MyCourses, keyed by the node key, when ValidationUtils.isValidCourse
     * accepts it. An absent node, a failed validation and a decode exception all resolve with null
     * instead of faulting.
     */
    public static Task<MyCourses> getCourseUnderUserFeedWithCancellationToken(final Context context, String userFeedKey, String nuggetKey, final CancellationToken ct) {
        String org = DataUtils.getOrganization(context);
        final DatabaseReference mRef = clientOrgRef(context).child(org).child("nuggets").child("course").child(userFeedKey);
        LogUtils.LOGE("Helper", "DBRef - getCourseUnderUserFeedWithCancellationToken() : " + mRef.toString());
        final TaskCompletionSource<MyCourses> myCoursesTaskCompletionSource1 = new TaskCompletionSource<>();
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When cancellation has been requested, the callback returns before touching the
                // task, so the task stays incomplete rather than becoming cancelled.
                if (ct != null && ct.isCancellationRequested()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    try {
                        MyCourses myCourse = dataSnapshot.getValue(MyCourses.class);
                        if (ValidationUtils.isValidCourse(myCourse)) {
                            myCourse.setKey(dataSnapshot.getKey());
                            myCoursesTaskCompletionSource1.setResult(myCourse);
                        } else {
                            myCoursesTaskCompletionSource1.setResult(null);
                        }
                    } catch (Exception e) {
                        myCoursesTaskCompletionSource1.setResult(null);
                    }
                } else {
                    myCoursesTaskCompletionSource1.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    myCoursesTaskCompletionSource1.trySetError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return myCoursesTaskCompletionSource1.getTask();
    }

    /**
     * Loads the full course at nuggets/course/<key> for a MyCourses entry and attaches that entry
     * to the Course, so callers receive the course content together with the user's own feed
     * record. Missing data and decode errors resolve with null, and a cancellation request leaves
     * the task incomplete.
     */
    public static Task<Course> getCoursesFromNugget(final Context context, final MyCourses myCourses,
                                                    final CancellationToken ct) {
        final TaskCompletionSource<Course> courseTaskCompletionSource = new TaskCompletionSource<>();
        // Without a key there is no node to read, so the task is returned incomplete.
        if (myCourses == null || myCourses.getKey() == null || myCourses.getKey().isEmpty()) {
            return courseTaskCompletionSource.getTask();
        }

        String org = DataUtils.getOrganization(context);
        final DatabaseReference mRef = clientOrgRef(context)
                .child(org).child("nuggets").child("course").child(myCourses.getKey());

        mRef.keepSynced(true);

        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mRef.removeEventListener(this);
                if (ct != null && ct.isCancellationRequested()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    try {
                        Course course = dataSnapshot.getValue(Course.class);
                        if (course != null) {
                            course.setKey(dataSnapshot.getKey());
                            course.setMyCourses(myCourses);
                            courseTaskCompletionSource.setResult(course);
                        } else {
                            courseTaskCompletionSource.setResult(null);
                        }
                    } catch (Exception e) {
                        courseTaskCompletionSource.setResult(null);
                    }
                } else {
                    courseTaskCompletionSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    courseTaskCompletionSource.trySetError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });

        return courseTaskCompletionSource.getTask();
    }

    /**
     * Root reference of the database in the SDK's app instance for this Context.
     */
    public static DatabaseReference getDbRef(Context context) {
        return FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
    }

    /**
     * Reads one entry of the user's feed under the organization at userFeed/<uid>/<type>/<key>.
     * keepSynced keeps the entry cached, and the listener removes itself on its first event, so
     * the read happens once. Unlike getFeedItems, this method does not set the key on the returned
     * item.
     */
    public static Task<FeedItem> getFeedItem(Context context, String mFeedItemKey, String mClassificationType) {
        String org = DataUtils.getOrganization(context);
        final DatabaseReference mRef = clientOrgRef(context).child(org).child("userFeed")
                .child(getUserUid(context)).child(mClassificationType).child(mFeedItemKey);
        mRef.keepSynced(true);

        final TaskCompletionSource<FeedItem> receivingTask = new TaskCompletionSource<>();

        mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        FeedItem value = dataSnapshot.getValue(FeedItem.class);
                        receivingTask.setResult(value);

                    } catch (DatabaseException e) {
                        receivingTask.setError(e);
                    } catch (NullPointerException e) {
                        receivingTask.setError(e);
                    }

                } else {
                    receivingTask.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                try {
                    receivingTask.trySetError(firebaseError.toException());
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        });

        return receivingTask.getTask();
    }

    /**
     * Reads a page of feed/<uid> at the database root, ordered by createdAt: the newest listSize
     * entries up to lastKey, in ascending createdAt order within the page.
     */
    public static Task<ArrayList<FeedItem>> getFeedItems(Context context, int listSize, long lastKey) {

        final TaskCompletionSource<ArrayList<FeedItem>> receivingTask = new TaskCompletionSource<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        Query mQuery;
        Query mRef =
                firebaseDatabase.getReference().child("feed")
                        .child(getUserUid(context))
                        .orderByChild("createdAt");

        mRef.keepSynced(true);
        // A positive lastKey ends the page at that createdAt inclusively, so the item with exactly
        // that value comes back again; the limit is not raised to make room for it. Items dropped
        // below also count against listSize, so a page can hold fewer than listSize items even
        // when older ones exist.
        if (lastKey > 0) {
            mQuery = mRef.endAt(lastKey).limitToLast(listSize);
        } else {
            mQuery = mRef.limitToLast(listSize);
        }

        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    Iterable<DataSnapshot> mIterable = dataSnapshot.getChildren();
                    ArrayList<FeedItem> mFeedList = new ArrayList<>();
                    for (DataSnapshot snapshot : mIterable) {
                        FeedItem val = snapshot.getValue(FeedItem.class);
                        if (val != null) {
                            val.setKey(snapshot.getKey());  //assigning keys to the items
                            if (val.getClassificationType() != null) {  //skip items without a classification type
                                mFeedList.add(val);
                            }
                        }
                    }
                    receivingTask.setResult(mFeedList);
                } else {
                    receivingTask.setResult(new ArrayList<FeedItem>());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                receivingTask.trySetError(databaseError.toException());
            }
        });

        return receivingTask.getTask();
    }

    /**
     * Reads details/generalPreferences/isForceRelease for the organization. An absent flag
     * resolves false, and a present value must be a boolean because it is cast directly.
     */
    public static Task<Boolean> getForceUpdate(final Context context) {
        final TaskCompletionSource<Boolean> receivingTask = new TaskCompletionSource<>();
        String org = DataUtils.getOrganization(context);
        clientOrgRef(context)
                .child(org)
                .child("details")
                .child("generalPreferences")
                .child("isForceRelease")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Boolean forceUpdate = (Boolean) dataSnapshot.getValue();
                            receivingTask.setResult(forceUpdate);
                        } else {
                            receivingTask.setResult(false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        receivingTask.trySetError(firebaseError.toException());
                    }
                });

        return receivingTask.getTask();
    }

    /**
     * Reads config/GCP_API_KEY from the database root, not from the organization. The organization
     * only acts as a gate: without a user from DataUtils.getUser, or with an empty organization,
     * no read is made.
     */
    public static Task<String> getGCPKey(Context context) {
        final TaskCompletionSource<String> receivingTask = new TaskCompletionSource<>();
        User user = DataUtils.getUser(context);
        if (user != null) {
            String organization = user.getOrganization();
            if (organization != null && !organization.isEmpty()) {
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
                Query mQuery = firebaseDatabase
                        .getReference()
                        .child("config")
                        .child("GCP_API_KEY");

                mQuery.keepSynced(true);
                mQuery.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            try {
                                String apiKey;
                                // A non-string value, a missing node, an exception and a cancelled
                                // read all resolve with the literal know, so this task does not
                                // fault.
                                if (dataSnapshot.getValue() instanceof String) {
                                    apiKey = (String) dataSnapshot.getValue();
                                } else {
                                    apiKey = "know";
                                }
                                receivingTask.setResult(apiKey);
                            } catch (Exception e) {
                                receivingTask.setResult("know");
                            }

                        } else {
                            receivingTask.setResult("know");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        receivingTask.trySetResult("know");
                    }
                });
            } else {
                receivingTask.setResult("know");
            }
        } else {
            receivingTask.setResult("know");
        }
        return receivingTask.getTask();
    }

    /**
     * Reads the value that saveGCPkeyInPref stored under knGcpKey in the plain KN_PREFS file,
     * which, unlike the user cache, has no database-key prefix. It returns an empty string when
     * nothing has been saved yet.
     */
    public static String getGCPkeyInPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences("KN_PREFS", Context.MODE_PRIVATE);

        if (pref != null) {
            return pref.getString("knGcpKey", "");
        }

        return "know";
    }

    /**
     * Reads the JSON that storeGamificationPoint saved in the preference file named by
     * current_db_key plus a fixed suffix, and parses it into a HashMap. Gson reads JSON numbers
     * into an untyped map as Double, so a stored 5 comes back as 5.0. When nothing is stored, Gson
     * returns null for the empty string, and any exception also gives null.
     */
    public static HashMap getGamificationPoint(Context context) {
        try {
            String key = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
            Log.d("sharedPref", "gettingKey");
            String value = SharePrefUtils.getString(context, key + "Knownuggets", "gamification_point", "");
            Gson gamificationPoint = new GsonBuilder().create();
            HashMap hashMap = gamificationPoint.fromJson(value, HashMap.class);
            return hashMap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads details/generalPreferences once and copies a fixed set of flags into a new map, so
     * callers get predictable keys even when the node is only partly filled.
     */
    public static Task<HashMap<String, Object>> getGeneralPreferences(Context context) {
        String org = DataUtils.getOrganization(context);

        final HashMap<String, Object> hashMap = new HashMap<>();
        final TaskCompletionSource<HashMap<String, Object>> receivingTask = new TaskCompletionSource<>();
        final DatabaseReference databaseReference = clientOrgRef(context)
                .child(org)
                .child("details")
                .child("generalPreferences");
        databaseReference.keepSynced(true);
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                databaseReference.removeEventListener(this);
                HashMap<String, Object> response = new HashMap<>();

                if (dataSnapshot.getValue() != null && dataSnapshot.getChildren() != null) {
                    response = (HashMap<String, Object>) dataSnapshot.getValue();

                    // beaconEnabled, hideAttendanceAddress and allowFetchingDeviceTime default to
                    // false when absent, while isSelfies defaults to null, so an unset selfie
                    // preference can be told apart from one turned off. Values pass through
                    // DataUtils.convertObjectToBoolean.
                    hashMap.put("beaconEnabled", response.containsKey("beaconEnabled") ? DataUtils.convertObjectToBoolean(response.get("beaconEnabled")) : false);
                    hashMap.put("isSelfies", response.containsKey("isSelfies") ? DataUtils.convertObjectToBoolean(response.get("isSelfies")) : null);
                    hashMap.put("hideAttendanceAddress", response.containsKey("hideAttendanceAddress") ? DataUtils.convertObjectToBoolean(response.get("hideAttendanceAddress")) : false);
                    hashMap.put("allowFetchingDeviceTime", response.containsKey("allowFetchingDeviceTime") ? DataUtils.convertObjectToBoolean(response.get("allowFetchingDeviceTime")) : false);

                    // Only the placeholder text of allowAttendanceSpecialField is copied; the rest
                    // of that map is dropped.
                    if (response.containsKey("allowAttendanceSpecialField")) {
                        HashMap<String, String> spMap = (HashMap<String, String>) response.get("allowAttendanceSpecialField");
                        if ((spMap != null) && (spMap.containsKey("placeholder"))) {
                            hashMap.put("placeholder", spMap.get("placeholder"));
                        }
                    }
                    receivingTask.setResult(hashMap);

                } else {
                    // With no preferences node the map stays empty, so lookups return null rather
                    // than the false defaults above.
                    receivingTask.setResult(hashMap);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });

        return receivingTask.getTask();
    }

    /**
     * Reads one group under the organization and resolves with it only when it is not archived and
     * ValidationUtils.isGroupValid accepts it. Archived, invalid and absent groups all resolve
     * with null, while a decode exception faults the task.
     */
    public static Task<Group> getGroup(Context context, String groupKey) {
        final TaskCompletionSource<Group> receivingTask = new TaskCompletionSource<>();
        String org = DataUtils.getOrganization(context);

        final DatabaseReference mRef = clientOrgRef(context)
                .child(org)
                .child("groups")
                .child(groupKey);

        mRef.keepSynced(true);

        mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        Group group = dataSnapshot.getValue(Group.class);

                        if (group != null) {
                            if (!group.isArchived()) {
                                group.setKey(dataSnapshot.getKey());

                                if (ValidationUtils.isGroupValid(group)) {
                                    receivingTask.setResult(group);
                                } else {
                                    receivingTask.setResult(null);
                                }
                            } else {
                                receivingTask.setResult(null);
                            }
                        } else {
                            receivingTask.setResult(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        receivingTask.trySetError(e);
                    }
                } else {
                    receivingTask.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError tError) {
                mRef.removeEventListener(this);
                receivingTask.trySetError(tError.toException());
            }
        });

        return receivingTask.getTask();
    }

    /**
     * Watches groupMembers/<taggedGroupId> under the organization with a GroupMembersListener. The
     * listener receives the timer array, the list to fill and the completion source; when the task
     * completes and what it holds is decided there.
     */
    public static Task<ArrayList<String>> getGroupMembers(Context context, String taggedGroupId) {
        String org = DataUtils.getOrganization(context);
        final Timer[] t = {new Timer()};
        final TaskCompletionSource<ArrayList<String>> taskCompletionSource = new TaskCompletionSource<>();
        final ArrayList<String> groupMembers = new ArrayList<>();

        Query query = Helper.clientOrgRef(context).child(org).child("groupMembers").child(taggedGroupId);
        query.keepSynced(true);
        ValueEventListener valueListener = new GroupMembersListener(t, groupMembers, taskCompletionSource);
        query.addValueEventListener(valueListener);
        return taskCompletionSource.getTask();
    }

    /**
     * Reads all groups of the organization and keeps those that are not archived and pass
     * ValidationUtils.isGroupValid, each with its key set. An empty organization node yields an
     * empty list.
     */
    public static Task<List<Group>> getGroups(Context context) {
        final TaskCompletionSource<List<Group>> receivingTask = new TaskCompletionSource<>();
        final List<Group> groupList = new ArrayList<>();
        String org = DataUtils.getOrganization(context);

        final DatabaseReference mRef = clientOrgRef(context)
                .child(org)
                .child("groups");

        mRef.keepSynced(true);

        mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Decoding is guarded per child, so one malformed group is logged and
                        // skipped instead of failing the whole list.
                        try {
                            Group group = snapshot.getValue(Group.class);

                            if (group != null && !group.isArchived()) {
                                group.setKey(snapshot.getKey());
                                if (ValidationUtils.isGroupValid(group)) {
                                    groupList.add(group);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    receivingTask.setResult(groupList);
                } else {
                    receivingTask.setResult(groupList);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbError) {
                mRef.removeEventListener(this);
                receivingTask.trySetError(dbError.toException());
            }
        });

        return receivingTask.getTask();
    }

    /**
     * Reads hotwords/<parentKey>/<uid> under the organization and puts every child, decoded as
     * Hotword, into a HotwordCollection. An absent node gives a collection with an empty list, and
     * a cancelled read faults the task.
     */
    public static Task<HotwordCollection> getHotWords(Context context, String hotwordCollectionParentKey) {
        final TaskCompletionSource<HotwordCollection> receivingTask = new TaskCompletionSource<>();
        final HotwordCollection hotwordCollection = new HotwordCollection();
        final List<Hotword> hotwordList = new ArrayList<>();
        String org = DataUtils.getOrganization(context);

        DatabaseReference mRef = clientOrgRef(context)
                .child(org)
                .child("hotwords")
                .child(hotwordCollectionParentKey)
                .child(getUserUid(context));

        Query mRefQuery;
        mRefQuery = mRef;
        mRefQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Hotword hotword = snapshot.getValue(Hotword.class);
                        hotwordList.add(hotword);
                    }
                }
                hotwordCollection.setHotwords(hotwordList);
                receivingTask.setResult(hotwordCollection);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                receivingTask.trySetError(databaseError.toException());
            }
        });

        return receivingTask.getTask();
    }

    /**
     * Lists the labor types of the nugget's labour category from labourCategory/<category> at the
     * database root. Each child becomes a TaskLaborType whose key is the child key and whose
     * laborType is its value; these keys are the ones the labor-details methods store counts
     * under.
     */
    public static Task<ArrayList<TaskLaborType>> getLaborCategories(Context context, Nugget nugget) {
        final TaskCompletionSource<ArrayList<TaskLaborType>> receivingTask = new TaskCompletionSource<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        Query mQuery = firebaseDatabase.getReference().child("labourCategory").child(nugget.getLabourCategory());
        mQuery.keepSynced(true);
        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<TaskLaborType> mQueryList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    Iterable<DataSnapshot> mIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : mIterable) {
                        TaskLaborType item = new TaskLaborType();
                        item.setKey(snapshot.getKey());
                        // Each value must be a string, since it is cast directly.
                        item.setLaborType((String) snapshot.getValue());
                        mQueryList.add(item);
                    }
                    receivingTask.setResult(mQueryList);
                } else {
                    receivingTask.setResult(mQueryList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                receivingTask.trySetError(databaseError.toException());

            }
        });

        return receivingTask.getTask();
    }

    /**
     * Returns a list holding the latest attendance event of the given user, or of the current user
     * when user is null; the latest event is the last entry by createdAt. The list is empty when
     * the user has no events.
     */
    public static Task<ArrayList<AttendanceEvent>> getLastAttendanceEvent(Context context, User user) {

        String userKey;
        if (user == null) {
            userKey = getUserUid(context);
        } else {
            userKey = user.getKey();
        }
        final TaskCompletionSource<ArrayList<AttendanceEvent>> receivingTask = new TaskCompletionSource<>();
        ArrayList<AttendanceEvent> attendanceEvents = new ArrayList<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));

        Query mQuery = firebaseDatabase.getReference().child("attendanceEvents").child(userKey).orderByChild("createdAt").limitToLast(1);
        mQuery.keepSynced(true);

        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    // iterating through the records
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        AttendanceEvent attendanceEvent = snapshot.getValue(AttendanceEvent.class);
                        if (attendanceEvent != null) {
                            attendanceEvents.add(attendanceEvent);
                        }
                    }
                }
                receivingTask.setResult(attendanceEvents);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                receivingTask.trySetError(databaseError.toException());
            }
        });
        return receivingTask.getTask();
    }

    /**
     * Like getLastAttendanceEvent, but the list also tells whether that latest event is a
     * check-in. No events gives an empty list, a latest checkIn gives a list holding that event,
     * and any other latest event gives a list holding one null.
     */
    public static Task<ArrayList<AttendanceEvent>> getLastCheckInEvent(final Context context, User user) {
        String userId = (user == null) ? getUserUid(context) : user.getKey();
        final TaskCompletionSource<ArrayList<AttendanceEvent>> source = new TaskCompletionSource<>();

        ArrayList<AttendanceEvent> eventList = new ArrayList<>();
        Query dbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(userId).orderByChild("createdAt").limitToLast(1);
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        AttendanceEvent event = snapshot.getValue(AttendanceEvent.class);
                        if (event != null) {
                            if (event.getEvent().equals("checkIn")) {
                                eventList.add(event);
                            } else {
                                eventList.add(null);
                            }
                        }
                    }
                }
                source.setResult(eventList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Request/response lookup for one page of a badge's leaderboard: skip and length select the
     * slice, and the organization comes from DataUtils. The result is the results list of the
     * first non-null response decoded as LeaderboardResponse.
     */
    public static Task<List<LeaderboardItem>> getLeaderboard(final Context context, String badge, int skip, int length) {
        final TaskCompletionSource<List<LeaderboardItem>> source = new TaskCompletionSource<>();
        Map<String, Object> params = new HashMap<>();
        params.put("createdAt", System.currentTimeMillis());
        params.put("badge", badge);
        params.put("skip", skip);
        params.put("length", length);
        params.put("organization", DataUtils.getOrganization(context));
        DatabaseReference requestDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("leaderboardRequest").child("request").push();
        String key = requestDbr.getKey();
        requestDbr.setValue(params);

        // the answer to the pushed request arrives under response/<key>
        DatabaseReference responseDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("leaderboardRequest").child("response").child(key);
        // The listener on leaderboardRequest/response/<key> stays attached; a null snapshot only
        // means the response has not been written yet.
        responseDbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    LeaderboardResponse response = dataSnapshot.getValue(LeaderboardResponse.class);
                    if(response != null) {
                        source.setResult(response.getResults());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Reads every group of the organization and keeps those whose members child lists the current
     * uid as a key. Archived groups are not filtered out here.
     */
    public static Task<List<Group>> getMyGroups(final Context context) {
        final TaskCompletionSource<List<Group>> source = new TaskCompletionSource<>();
        final List<Group> groups = new ArrayList<>();

        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("groups");
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Group group = snapshot.getValue(Group.class);
                        if (group != null) {
                            group.setKey(snapshot.getKey());
                            // Member ids are the keys under members. A group with members u1 and
                            // u2 gets memberIds [u1, u2] and is kept when the current uid is u2.
                            List<String> memberIds = new ArrayList<>();
                            DataSnapshot dataSnapshot1 = snapshot.child("members");
                            for(DataSnapshot snapshot1 : dataSnapshot1.getChildren()) {
                                memberIds.add(snapshot1.getKey());
                            }
                            group.setMemberIds(memberIds);
                            if (group.getMemberIds().contains(getUserUid(context))) {
                                groups.add(group);
                            }
                        }
                    }
                    source.setResult(groups);
                } else {
                    source.setResult(groups);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Reads one nugget under nuggets/<classificationType>/<nuggetId> in the organization and
     * resolves with it, key set, or with null when the node is absent. setPayloadMap copies the
     * raw payload map onto the nugget and ignores a null nugget, so payload data the model class
     * does not map is kept.
     */
    public static Task<Nugget> getNugget(final Context context, final String nuggetId, final String classificationType) {

        String organization = DataUtils.getOrganization(context);
        DatabaseReference reference = clientOrgRef(context).child(organization).child("nuggets").child(classificationType).child(nuggetId);
        reference.keepSynced(true);

        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();
        Log.d("Helper", "" + reference.toString());
        Logger.addRecordToLog("Helper" + reference.toString());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        setPayloadMap((HashMap<String, Object>) dataSnapshot.getValue(), nugget);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                        }
                        source.setResult(nugget);
                    } catch (DatabaseException e) {
                        source.setError(e);
                    } catch (NullPointerException e) {
                        source.setError(e);
                    }
                } else {
                    source.setCancelled();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    source.trySetError(databaseError.toException());
                } catch (IllegalStateException ignore) {

                }
            }
        });
        return source.getTask();
    }
    /**
     * Looks up nuggetAlias/<alias> under the organization. It resolves with the NuggetAlias
     * record, or with null when the node is absent, when the read is cancelled, or when the alias
     * is empty.
     */
    public static Task<NuggetAlias> getNuggetId(final Context context, String nuggetAlias) {

        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<NuggetAlias> source = new TaskCompletionSource<>();

        final DatabaseReference reference = clientOrgRef(context).child(organization).child("nuggetAlias").child(nuggetAlias);
        reference.keepSynced(true);
        if (nuggetAlias == null || nuggetAlias.isEmpty()) {
            source.setResult(null);
            return source.getTask();
        }
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildren() != null) {
                    NuggetAlias nuggetAlias1 = dataSnapshot.getValue(NuggetAlias.class);
                    if (!source.getTask().isCancelled()) {
                        source.setResult(nuggetAlias1);
                    }
                } else {
                    if (!source.getTask().isCancelled()) {
                        source.setResult(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (!source.getTask().isCancelled()) {
                    source.trySetResult(null);
                }
            }
        });
        return source.getTask();
    }
    /**
     * Same path as getNugget, without the payload-map copy. An absent node and any decode
     * exception resolve with null instead of faulting.
     */
    public static Task<Nugget> getNuggetWithCancellationToken(final Context context, final String nuggetId, final String classificationType, final CancellationToken cancellationToken) {
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference reference = clientOrgRef(context).child(organization).child("nuggets").child(classificationType).child(nuggetId);
        reference.keepSynced(true);
        LogUtils.LOGE("Helper", "DBRef - getNuggetWithCancellationToken() : " + reference.toString());

        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                // After a cancellation request the snapshot is ignored and the task stays
                // incomplete.
                if (cancellationToken == null || !cancellationToken.isCancellationRequested()) {

                    if (dataSnapshot.getValue() != null) {
                        try {
                            Nugget nugget = dataSnapshot.getValue(Nugget.class);
                            if (nugget != null) {
                                nugget.setKey(dataSnapshot.getKey());
                            }
                            source.setResult(nugget);
                        } catch (Exception ex) {
                            source.setResult(null);
                        }
                    } else {
                        source.setResult(null);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    source.trySetError(databaseError.toException());
                } catch (IllegalStateException ignore) {

                }
            }
        });
        return source.getTask();
    }
    /**
     * Loads each hit with getNugget, using the hit's own classification type, and joins the reads
     * with whenAllResult, so the list follows the order of nuggetIds. The joined task faults if
     * any single read faults.
     */
    public static Task<List<Nugget>> getNuggets(final Context context, ArrayList<Hit> nuggetIds) {

        Log.d("Helper", "getNuggets: Count = " + String.valueOf(nuggetIds.size()));
        Logger.addRecordToLog("Helper" + String.valueOf(nuggetIds.size()));
        List<Task<Nugget>> nuggetTaskList = new ArrayList<>();
        for (Hit id : nuggetIds) {
            Log.d("Helper", "getNuggets: nuggetId = " + id.get_id());
            Logger.addRecordToLog("HelpergetNuggets: nuggetId = " + id.get_id());
            nuggetTaskList.add(getNugget(context, id.get_id(), id.getClassificationType()));
        }
        return Task.whenAllResult(nuggetTaskList);
    }
    /**
     * Reads the details node of the current organization as an Organization; an absent node
     * resolves with null.
     */
    public static Task<Organization> getOrganization(final Context context) {
        final TaskCompletionSource<Organization> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("details").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Organization org = dataSnapshot.getValue(Organization.class);
                source.setResult(org);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Request/response lookup: playlistId and organization are pushed under getPlaylist/request,
     * and getPlaylist/response/<key> is watched for the answer.
     */
    public static Task<PlaylistResponse> getPlaylist(final Context context, String playlistId, final CancellationToken cancellationToken) {
        final TaskCompletionSource<PlaylistResponse> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Map<String, Object> params = new HashMap<>();
        params.put("playlistId", playlistId);
        params.put("organization", organization);
        DatabaseReference requestDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("getPlaylist").child("request").push();
        String key = requestDbr.getKey();
        requestDbr.setValue(params);

        DatabaseReference responseDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("getPlaylist").child("response").child(key);
        responseDbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (cancellationToken == null || !cancellationToken.isCancellationRequested()) {
                    // The isCompleted check makes the still-attached listener ignore any later
                    // change to the response after the first result. Once cancellation has been
                    // requested, every callback does nothing.
                    if (dataSnapshot != null && dataSnapshot.getValue() != null && !source.getTask().isCompleted()) {
                        source.setResult(dataSnapshot.getValue(PlaylistResponse.class));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return source.getTask();
    }
    /**
     * Reads users/<uid>/preferences under the organization; absent preferences resolve with null.
     * setPreferredLanguage writes prefLang inside this same node.
     */
    public static Task<Preferences> getPreferences(final Context context) {
        final TaskCompletionSource<Preferences> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("users").child(getUserUid(context)).child("preferences");
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Preferences preferences = dataSnapshot.getValue(Preferences.class);
                    source.setResult(preferences);
                } else {
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Lists the progress images that uploadImageToSubTask records under
     * taskProgress/<shareId>/<uid>/<index>/images. Only each image's URL and createdAt are copied
     * into a TaskImage, and absent images give an empty list.
     */
    public static Task<ArrayList<TaskImage>> getProgressImagesOfSubTask(final Context context, String shareId, int index) {

        final TaskCompletionSource<ArrayList<TaskImage>> source = new TaskCompletionSource<>();
        final ArrayList<TaskImage> imageList = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("taskProgress").child(shareId).child(getUserUid(context)).child(Integer.toString(index)).child("images");
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        ImageItem imageItem = snapshot.getValue(ImageItem.class);
                        if (imageItem != null) {
                            TaskImage image = new TaskImage();
                            image.setUrl(imageItem.getUrl());
                            image.setCreatedAt(imageItem.getCreatedAt());
                            imageList.add(image);
                        }
                    }
                }
                source.setResult(imageList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Lists the names of the organization's projects that are not flagged deleted, in key order.
     * The listener detaches on its first event, and a requested cancellation cancels the task.
     */
    public static Task<List<String>> getProjectNames(final Context context, final CancellationToken cancellationToken) {
        final TaskCompletionSource<List<String>> source = new TaskCompletionSource<>();
        final List<String> projects = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference reference = clientOrgRef(context).child(organization).child("projects");
        reference.keepSynced(true);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    source.setCancelled();
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Project project = child.getValue(Project.class);
                        if (project != null && !project.isIsDeleted()) {
                            projects.add(project.getName());
                        }
                    }
                }
                source.setResult(projects);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Same read as getProjectNames, but returns the Project objects themselves.
     */
    public static Task<List<Project>> getProjects(final Context context, final CancellationToken cancellationToken) {
        final TaskCompletionSource<List<Project>> source = new TaskCompletionSource<>();
        final List<Project> projects = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference reference = clientOrgRef(context).child(organization).child("projects");
        reference.keepSynced(true);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    source.setCancelled();
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Decoding is guarded per project, so a malformed entry is logged and
                        // skipped instead of failing the list.
                        try {
                            Project project = child.getValue(Project.class);
                            if (project != null && !project.isIsDeleted()) {
                                projects.add(project);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                source.setResult(projects);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * Reads one recent-contact entry at chat/recentContacts/<uid>/<recentId> under the
     * organization; an absent entry resolves with null.
     */
    public static Task<RecentChat> getRecentChatMessage(Context context, String recentId) {

        final TaskCompletionSource<RecentChat> source = new TaskCompletionSource<>();
        String userId = getUserUid(context);
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("chat").child("recentContacts").child(userId).child(recentId);
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    RecentChat recent = dataSnapshot.getValue(RecentChat.class);
                    source.setResult(recent);
                } else {
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return source.getTask();
    }
    /**
     * Loads a user under the organization and wraps it as a RecentChatData of type user when the
     * phone test passes. Other outcomes, including an absent node or an exception, resolve with an
     * empty RecentChatData, so only a cancelled read faults the task.
     */
    public static Task<RecentChatData> getRecentChatUser(Context context, String recentId) {
        final TaskCompletionSource<RecentChatData> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("users").child(recentId);
        // syncedUserIds.add returns true only the first time an id is added, so keepSynced is
        // requested once per user id per process. The set is shared with the other user lookups
        // that use it.
        if (syncedUserIds.add(recentId)) {
            dbr.keepSynced(true);
        }
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        User user = dataSnapshot.getValue(User.class);
                        // && binds tighter than ||, so the test reads as (user present and phone
                        // not empty) or hasPhone. A user with an empty phone but hasPhone true is
                        // therefore still accepted.
                        if (user != null && !user.getPhone().isEmpty() || user.isHasPhone()) {
                            user.setKey(dataSnapshot.getKey());
                            RecentChatData recentChatData = new RecentChatData();
                            recentChatData.setUser(user);
                            recentChatData.setType("user");
                            recentChatData.setRecentChatId(user.getKey());
                            source.setResult(recentChatData);
                        } else {
                            RecentChatData recentChatData = new RecentChatData();
                            source.setResult(recentChatData);
                        }
                    } catch (Exception e) {
                        RecentChatData recentChatData = new RecentChatData();
                        source.setResult(recentChatData);
                        e.printStackTrace();
                    }
                } else {
                    RecentChatData recentChatData = new RecentChatData();
                    source.setResult(recentChatData);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (!source.getTask().isCompleted()) {
                    source.trySetError(databaseError.toException());
                }
            }
        });
        return source.getTask();
    }
    /**
     * Request/response lookup for nuggets related to nuggetId. The response is read as
     * RelatedNuggetsResponse, and each nugget is paired with the author at the same index.
     */
    public static Task<List<FeedListItem>> getRelatedNuggets(final Context context, String nuggetId) {
        final TaskCompletionSource<List<FeedListItem>> source = new TaskCompletionSource<>();
        Map<String, Object> params = new HashMap<>();
        params.put("nuggetId", nuggetId);
        params.put("userId", getUserUid(context));
        DatabaseReference requestDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("relatedNuggets").child("request").push();
        String key = requestDbr.getKey();
        
        DatabaseReference responseDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("relatedNuggets").child("response").child(key);
        responseDbr.keepSynced(true);
        final List<FeedListItem> nuggetList = new ArrayList<>();
        // The response listener is attached before the request is written at the end of the
        // method.
        responseDbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    RelatedNuggetsResponse response = dataSnapshot.getValue(RelatedNuggetsResponse.class);
                    if (response != null) {
                        if(response.getCount() > 0) {
                            List<Nugget> nuggets = response.getNuggets();
                            List<User> authors = response.getAuthors();
                            int i = 0;
                            for (Nugget nugget : nuggets) {
                                FeedListItem item = new FeedListItem();
                                item.setNugget(nugget);
                                // authors must be at least as long as nuggets, or get(i) throws.
                                item.setAuthor(authors.get(i));
                                i++;
                                nuggetList.add(item);
                            }
                        }
                    }
                    source.setResult(nuggetList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        requestDbr.setValue(params);
        return source.getTask();
    }
    /**
     * Reads a step's whole progress node, taskProgress/<nugget>/<uid>/<index>, decoded as
     * TaskRemark.
     */
    public static Task<TaskRemark> getRemark(Context context, Nugget nugget, int index) {
        final TaskCompletionSource<TaskRemark> source = new TaskCompletionSource<>();
        String taskId = nugget.getKey();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("taskProgress").child(taskId).child(getUserUid(context)).child(Integer.toString(index));
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    TaskRemark remark = dataSnapshot.getValue(TaskRemark.class);
                    source.setResult(remark);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Reads the step's remark history written by addRemark. It resolves with null, not an empty
     * list, when there are no remarks.
     */
    public static Task<ArrayList<HistoryRemark>> getRemarks(Context context, Nugget nugget, int position) {
        final TaskCompletionSource<ArrayList<HistoryRemark>> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("taskProgress")
                .child(nugget.getKey())
                .child(getUserUid(context))
                .child(String.valueOf(position))
                .child("historyRemarks");
        q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    ArrayList<HistoryRemark> list = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        HistoryRemark remark = snapshot.getValue(HistoryRemark.class);
                        list.add(remark);
                    }
                    // Children arrive in push-key order, which is oldest first, so reversing the
                    // list puts the newest remark first.
                    Collections.reverse(list);
                    source.setResult(list);
                } else {
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Builds placeholder FeedItems from the nugget ids kept in the local DBHelper database, each
     * holding only its key. No network is involved, and the task is already complete when
     * returned.
     */
    public static Task<ArrayList<FeedItem>> getSavedOfflineItems(Context context)
    {
        final TaskCompletionSource<ArrayList<FeedItem>> source= new TaskCompletionSource<>();
        DBHelper dbHelper = new DBHelper(context);

        List<String> data= dbHelper.getNuggetIds();
        List<FeedItem> feeditems = new ArrayList<>();
        for(int i=0; i<data.size(); i++)
        {
            FeedItem feedItemData = new FeedItem();
            String nuggetId = data.get(i);
            feedItemData.setKey(nuggetId);
            feeditems.add(feedItemData);
        }
        source.setResult((ArrayList<FeedItem>) feeditems);
        return source.getTask();
    }

    /**
     * Reads the shared remark history of one step, written by addSharedTaskRemark, and splits it
     * into four lists inside a SharedHistoryRemarkWrapper. It resolves with null when there are no
     * remarks.
     */
    public static Task<SharedHistoryRemarkWrapper> getSharedHistoryRemarks(Context context, Nugget nugget, int position) {
        final TaskCompletionSource<SharedHistoryRemarkWrapper> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("sharedTaskProgress")
                .child(nugget.getKey())
                .child(String.valueOf(position))
                .child("historyRemarks");
        q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {

                    ArrayList<HistoryRemark> historyRemarks = new ArrayList<>();
                    ArrayList<TaskImage> taskImages = new ArrayList<>();
                    ArrayList<String> remarkUserIds = new ArrayList<>();
                    ArrayList<String> imageUserIds = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        HistoryRemark remark = snapshot.getValue(HistoryRemark.class);
                        if (remark != null) {
                            remark.setKey(snapshot.getKey());
                        }
                        if (remark != null) {
                            remarkUserIds.add(remark.getUserID());
                            historyRemarks.add(remark);
                            if (remark.getImages() != null && !remark.getImages().isEmpty()) {
                                for (int i = 0; i < remark.getImages().size(); i++) {
                                    TaskImage taskImage = new TaskImage();
                                    taskImage.setUrl(remark.getImages().get(i));
                                    taskImage.setCreatedAt(remark.getCreatedAt());
                                    taskImage.setUserId(remark.getUserID());
                                    taskImages.add(taskImage);
                                    imageUserIds.add(remark.getUserID());
                                }
                            }
                        }
                    }
                    // Only the remarks and their author ids are reversed, and they are reversed
                    // together, so they stay aligned with the newest first. Images and their user
                    // ids keep the original oldest-first order and stay aligned with each other.
                    // For r1 by u1 with two images, then r2 by u2 with none: remarks [r2, r1],
                    // remark users [u2, u1], images [i1, i2], image users [u1, u1].
                    Collections.reverse(historyRemarks);
                    Collections.reverse(remarkUserIds);
                    SharedHistoryRemarkWrapper sharedHistoryRemarkWrapper = new SharedHistoryRemarkWrapper();
                    sharedHistoryRemarkWrapper.setSharedHistoryRemarks(historyRemarks);
                    sharedHistoryRemarkWrapper.setTaskImages(taskImages);
                    sharedHistoryRemarkWrapper.setUserIds(imageUserIds);
                    sharedHistoryRemarkWrapper.setRemarkUserIds(remarkUserIds);
                    source.setResult(sharedHistoryRemarkWrapper);
                } else {
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Reads one labor snapshot saved by addSharedTaskLaborDetails at historyLabor/<key>/values and
     * turns each entry back into a TaskLaborType.
     */
    public static Task<ArrayList<TaskLaborType>> getSharedTaskLaborDetails(Context context, Nugget nugget, int i, String key) {
        final TaskCompletionSource<ArrayList<TaskLaborType>> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("sharedTaskProgress")
                .child(nugget.getKey())
                .child(String.valueOf(i))
                .child("historyLabor")
                .child(key)
                .child("values");
        q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<TaskLaborType> taskLaborList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        TaskLaborType taskLaborType = new TaskLaborType();
                        taskLaborType.setKey(snapshot.getKey());
                        // Counts are stored as strings, so each one is parsed with
                        // Integer.valueOf; a non-numeric or non-string value throws inside the
                        // callback.
                        taskLaborType.setCount(Integer.valueOf((String) snapshot.getValue()));
                        taskLaborList.add(taskLaborType);
                    }
                    source.setResult(taskLaborList);
                } else {
                    source.setResult(taskLaborList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return source.getTask();
    }

    /**
     * Reads the progress of step 0 only, at sharedTaskProgress/<key>/0/progress, as the overall
     * progress of a shared task. The stored value must be a string.
     */
    public static Task<SharedTaskProgress> getSharedTaskProgress(Context context, String key) {
        final TaskCompletionSource<SharedTaskProgress> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("sharedTaskProgress")
                .child(key)
                .child(String.valueOf(0))
                .child("progress");
        q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    SharedTaskProgress sharedTaskProgress = new SharedTaskProgress();
                    if (dataSnapshot.getValue() != null) {
                        sharedTaskProgress.setProgress((String) dataSnapshot.getValue());
                        sharedTaskProgress.setKey(key);
                    } else {
                        sharedTaskProgress.setProgress("0"); // Just a default value for safety.
                        sharedTaskProgress.setKey(key);
                    }
                    source.setResult(sharedTaskProgress);
                } else {
                    // even if we get no data from the snapshot, return a shared task progress object with progress "0".
                    SharedTaskProgress sharedTaskProgress = new SharedTaskProgress(key, "0");
                    source.setResult(sharedTaskProgress);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return source.getTask();
    }

    /**
     * Runs one getSharedTaskProgress per key and joins them with whenAllResult. A HashSet has no
     * fixed iteration order, so the result is not in insertion order; each item carries its own
     * key for matching.
     */
    public static Task<List<SharedTaskProgress>> getSharedTaskProgresses(Context context, HashSet<String> keys) {
        List<Task<SharedTaskProgress>> taskProgressTasks = new ArrayList<>();
        for (String key : keys) {
            taskProgressTasks.add(getSharedTaskProgress(context, key));
        }
        return Task.whenAllResult(taskProgressTasks);
    }

    /**
     * Reads the current user's own status entry for one shared step, as written by the
     * markSharedTask methods, and returns it in a list of zero or one elements.
     */
    public static Task<List<TaskStatus>> getSharedTaskStatus(Context context, Nugget nugget, int i) {
        final TaskCompletionSource<List<TaskStatus>> source = new TaskCompletionSource<>();
        List<TaskStatus> taskStatusList = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("sharedTaskProgress")
                .child(nugget.getKey())
                .child(String.valueOf(i))
                .child(getUserUid(context));
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    TaskStatus taskStatus = dataSnapshot.getValue(TaskStatus.class);
                    taskStatusList.add(taskStatus);
                    source.setResult(taskStatusList);
                } else {
                    source.setResult(taskStatusList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Lists the text of every tag under tags at the database root. An absent node faults with No
     * tags found instead of resolving with an empty list.
     */
    public static Task<List<String>> getTags(Context context) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        final TaskCompletionSource<List<String>> source = new TaskCompletionSource<>();
        final ArrayList<String> tags = new ArrayList<>();
        databaseReference.child("tags").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Tag tag = postSnapshot.getValue(Tag.class);
                        tags.add(tag.getText());
                    }
                    source.setResult(tags);
                } else {
                    source.setError(new Exception("No tags found"));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Per-user counterpart of getSharedTaskLaborDetails. It reads the snapshot saved by
     * addTaskLaborDetails, and counts are parsed from strings the same way.
     */
    public static Task<ArrayList<TaskLaborType>> getTaskLaborDetails(Context context, Nugget nugget, int i, String key) {
        final TaskCompletionSource<ArrayList<TaskLaborType>> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("taskProgress")
                .child(nugget.getKey())
                .child(getUserUid(context))
                .child(String.valueOf(i))
                .child("historyLabor")
                .child(key)
                .child("values");
        q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<TaskLaborType> taskLaborList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {


                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        TaskLaborType taskLaborType = new TaskLaborType();
                        taskLaborType.setKey(snapshot.getKey());
                        taskLaborType.setCount(Integer.valueOf((String) snapshot.getValue()));
                        taskLaborList.add(taskLaborType);
                    }
                    source.setResult(taskLaborList);
                } else {
                    source.setResult(taskLaborList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return source.getTask();
    }

    /**
     * Reads every step node under taskProgress/<key>/<uid>, each decoded as TaskStatus. The
     * database sorts keys that look like integers numerically, so steps come back as 0, 1, 2 … 10
     * rather than in string order.
     */
    public static Task<List<TaskStatus>> getTaskStatus(Context context, String key) {
        final TaskCompletionSource<List<TaskStatus>> source = new TaskCompletionSource<>();
        List<TaskStatus> taskStatusList = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        Query q = clientOrgRef(context)
                .child(organization)
                .child("taskProgress")
                .child(key)
                .child(getUserUid(context));
        q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        TaskStatus taskStatus = postSnapshot.getValue(TaskStatus.class);
                        taskStatusList.add(taskStatus);
                    }
                    source.setResult(taskStatusList);
                } else {
                    source.setResult(taskStatusList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Counts the user's notifications whose read child equals false. markNotificationAsRead sets
     * read to true, which removes an item from this count. Entries with no read child do not match
     * the filter and are not counted.
     */
    public static Task<Integer> getUnreadNotificationCount(Context context) {
        final TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context)
                .child(organization)
                .child("notifications")
                .child(getUserUid(context))
                .orderByChild("read").equalTo(false)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {

                            List<Notification> notifications = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                Notification notification = snapshot.getValue(Notification.class);
                                notifications.add(notification);
                            }
                            int unread = notifications.size();
                            source.setResult(unread);
                        } else {
                            source.setResult(0);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        return source.getTask();
    }

    /**
     * Uploads one image and resolves with a URL string. When MediaUploadConfig selects the
     * multipart path, the bytes go through MediaFileUplaodApi, and the result is the url field of
     * its response, or an empty string when that field is missing or not a string.
     */
    public static Task<String> getUploadTask(Context context, Nugget nugget, byte[] data) {

        final TaskCompletionSource<String> source = new TaskCompletionSource<>();

        FirebaseOptions options = KnowNuggetsSDK.getInstance()
                .getAppInstance(context)
                .getOptions();
        // The cached user supplies the organization for the storage path and is loaded from shared
        // preferences when still null.
        if (user == null) {
            user = getUserFromSharedPrefs(context);
        }
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, 0, data, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap dataBody) {
                    String url = "";
                    if (dataBody.containsKey("url") && dataBody.get("url") instanceof String) {
                        url = (String) dataBody.get("url");
                    }
                    source.setResult(url);

                }
            }, ".jpeg", "image", "image/jpeg");
            return source.getTask();
        }
        // Otherwise the file goes to Firebase Storage at
        // <org>/<uid>/<nuggetKey>shared_task_progress_<uuid>.jpeg. The random UUID keeps several
        // images for the same nugget from overwriting each other, and the task resolves with the
        // download URL.
        StorageReference storageReference = FirebaseStorage
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization())
                .child(getUserUid(context))
                .child(nugget.getKey() +
                        "shared_task_progress_" +
                        UUID.randomUUID().toString() +
                        ".jpeg");
        UploadTask uploadTask = storageReference.putBytes(data);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        if (uri != null) {
                            source.setResult(uri.toString());
                        }
                    }
                });
            }
        });
        return source.getTask();
    }

    /**
     * Current Firebase user of the SDK's own app, or null when there is no app or nobody is signed
     * in; no Context is needed.
     */
    public static FirebaseUser getUser() {
        if (KnowNuggetsSDK.getInstance().getFirebaseApp() != null
                && FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getCurrentUser() != null) {
            return FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getCurrentUser();
        } else {
            return null;
        }
    }

    /**
     * Loads a user under the organization and resolves with it, key set. An absent node, a decode
     * exception or a cancelled read all give an empty User, so this task does not fault.
     */
    public static Task<User> getUserCompletedTask(Context context, String key) {
        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<User> source = new TaskCompletionSource<>();
        if (key == null || key.isEmpty()) {
            // For an empty key, the empty User is delivered 100 ms later through a Handler on the
            // calling thread's Looper. This method must therefore be called from a thread that has
            // a Looper, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    User user = new User();
                    source.setResult(user);
                }
            }, 100);

            return source.getTask();
        }

        Query q = clientOrgRef(context)
                .child(organization)
                .child("users")
                .child(key);
        if (syncedUserIds.add(key)) q.keepSynced(true);
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null) {
                            user.setKey(dataSnapshot.getKey());
                        }
                        source.setResult(user);
                    } catch (Exception e) {
                        User user = new User();
                        source.setResult(user);
                    }
                } else {
                    User user = new User();
                    source.setResult(user);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    User user = new User();
                    source.trySetResult(user);
                } catch (IllegalStateException es) {
                    User user = new User();
                    source.trySetResult(user);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Reads the profile that saveUserToSharedPrefs stored for the current database key. When
     * nothing has been stored, the string is empty and Gson returns null, so callers get null
     * rather than an empty User.
     */
    public static User getUserFromSharedPrefs(Context context) {
        String dbName = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
        Gson gson = new Gson();
        return gson.fromJson(SharePrefUtils.getString(context, dbName + "KN_PREFS", "USER", ""), User.class);
    }

    /**
     * Reads the organization that saveUserOrganization stored as JSON under USERORGANIZATION in
     * the plain KN_PREFS file; it returns null when nothing has been saved.
     */
    public static Organization getUserOrganizationFromSharedPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("KN_PREFS", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Organization type = gson.fromJson(prefs.getString("USERORGANIZATION", ""), Organization.class);
        return type;
    }

    /**
     * Loads the current user's profile under the organization and faults with No user found when
     * the node is absent. The uid comes from the no-argument getUserUid, tied to the SDK's own
     * app, while the database comes from the Context's app.
     */
    public static Task<User> getUserProfile(Context context) {
        String organization = DataUtils.getOrganization(context);
        String key = getUserUid();
        Query q = clientOrgRef(context)
                .child(organization)
                .child("users")
                .child(key);
        if (syncedUserIds.add(key)) q.keepSynced(true);
        final TaskCompletionSource<User> source = new TaskCompletionSource<>();
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null) {
                            user.setKey(dataSnapshot.getKey());
                        }
                        source.setResult(user);
                    } catch (Exception e) {
                        source.setError(e);
                    }
                } else source.setError(new Exception("No user found"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    source.trySetError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });
        return source.getTask();
    }

    /**
     * Uid of the user signed in to the SDK's own app. With no app, no signed-in user, or any
     * exception, it returns the literal foo, so paths built from it point at a foo node instead of
     * failing. recordNuggetOpenEvent checks for this value.
     */
    public static String getUserUid() {
        try {
            if (KnowNuggetsSDK.getInstance().getFirebaseApp() != null
                    && FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getCurrentUser() != null)
                return FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getCurrentUser().getUid();
            else return "foo";
        } catch (Exception e) {
            e.printStackTrace();
            return "foo";
        }
    }

    /**
     * Loads a user under the organization. An absent node cancels the task, as does a cancellation
     * request once data is there; decode errors fault it. keepSynced is requested only for ids not
     * yet in syncedUserIds.
     */
    public static Task<User> getUserWithCancellationToken(Context context, String key, CancellationToken cancellationToken) {
        String organization = DataUtils.getOrganization(context);
        Log.d("orgIdTest", "id " + organization);
        final DatabaseReference userRef = clientOrgRef(context)
                .child(organization)
                .child("users")
                .child(key);
        if (syncedUserIds.add(key)) userRef.keepSynced(true);
        final TaskCompletionSource<User> source = new TaskCompletionSource<>();
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    userRef.removeEventListener(this);
                    if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                        source.setCancelled();
                        return;
                    }
                    try {
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null) {
                            user.setKey(dataSnapshot.getKey());
                        }
                        source.setResult(user);
                    } catch (DatabaseException e) {
                        source.setError(e);
                    } catch (NullPointerException e) {
                        source.setError(e);
                    }

                } else source.setCancelled();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return source.getTask();
    }

    /**
     * Runs one getUser(Context, String) per key and joins them with whenAllResult, so the list
     * follows the order of keys. That overload resolves missing users with an empty User, which
     * keeps the list the same length as keys.
     */
    public static Task<List<User>> getUsers(Context context, ArrayList<String> keys) {
        Log.d("Helper", "getUsers: Count = " + String.valueOf(keys.size()));
        Logger.addRecordToLog("HelpergetUsers: Count = " + String.valueOf(keys.size()));
        ArrayList<Task<User>> userTasks = new ArrayList<>();
        for (String key : keys) {
            Logger.addRecordToLog("HelpergetUsers: userId = " + key);
            userTasks.add(getUser(context, key));
        }
        return Task.whenAllResult(userTasks);
    }

    /**
     * Same as getUsers but through getUserCompletedTask, which also answers empty keys with an
     * empty User after a short delay.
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
     * Runs one getRecentChatUser per id, in order. Users that fail the phone test appear as empty
     * RecentChatData entries rather than being dropped.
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

    

    /**
     * Reacts to a command nugget. Only the first payload command is read and turned into
     * logStatus; afterwards the nugget is deleted from feed/<uid> at the database root, so it no
     * longer appears in that feed. Nuggets without commands are left untouched.
     */
    public static void handleCommand(Context context, Nugget nugget) {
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
            DatabaseReference feedRef = myRef.child("feed").child(getUserUid(context)).child(nugget.getKey());
            feedRef.removeValue();
        }
    }

    /**
     * Queues an addSavedOffline request for the nugget under saveOfflineRequest, the counterpart
     * of decrementSavedOfflineCount. It is a bare push and reports no completion.
     */
    public static void incrementSavedOfflineCount(Context context, String nuggetId){
        Map nuggetInfo = new HashMap();
        nuggetInfo.put("nuggetId",nuggetId);
        nuggetInfo.put("userId", getUserUid(context));
        nuggetInfo.put("task","addSavedOffline");
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference().child("saveOfflineRequest");
        DatabaseReference likedUserIdReference = myRef.push();
        likedUserIdReference.setValue(nuggetInfo);
    }


    /**
     * Reads likes/<nugget>/<uid> at the database root once and shows the liked state when the node
     * exists, the unliked state otherwise. recordLike creates this node and unlikeNugget deletes
     * it.
     */
    public static void initLikeButtonV2(final Context context, final ImageView imageView, final TextView textView, final Nugget nugget) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference();
        myRef.child("likes").child(nugget.getKey()).child(getUserUid(context)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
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


    /**
     * Reads users/<uid>/isSupervisor under the organization, with the uid from the no-argument
     * getUserUid. An absent value means false, and a present value must be a boolean.
     */
    public static Task<Boolean> isAdmin(final Context context) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("users").child(getUserUid()).child("isSupervisor").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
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

    /**
     * True only when the Context's app instance exists and has a signed-in user; any exception
     * during the check counts as not signed in.
     */
    public static boolean isAuthenticated(Context context) {
        try {
            if(KnowNuggetsSDK.getInstance().getAppInstance(context)!=null && FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser()!=null)
                return true;
        }
        catch (Exception e){
        }
        return false;
    }


    /**
     * Reads details/generalPreferences/beaconEnabled. An absent value gives false, and a present
     * value must be a boolean. getGeneralPreferences exposes the same flag, converted through
     * DataUtils.
     */
    public static Task<Boolean> isBeaconNeeded(final Context context) {
        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
        Query isBeaconScanNeededRef = clientOrgRef(context).child(organization).child("details").child("generalPreferences").child("beaconEnabled");

        isBeaconScanNeededRef.keepSynced(true);
        isBeaconScanNeededRef.addListenerForSingleValueEvent(new ValueEventListener() {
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

    /**
     * Resolves with the createdAt of the latest attendance event when that event is a checkIn, and
     * with 0 otherwise. With a checkIn at time 1000 as the last event it gives 1000; if a checkOut
     * came after it, it gives 0; with no events it gives 0.
     */
    public static Task<Long> isCheckedIn(final Context context) {
        final TaskCompletionSource<Long> taskCompletionSource = new TaskCompletionSource<>();
        // limitToLast(1) on createdAt keeps only the newest event, and keepSynced lets the answer
        // come from the local cache while offline. Events stamped with the device clock and events
        // stamped with server timestamps are ordered together by this one field.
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

    /**
     * Reads details/androidPreferences/isDeveloperEnabled. An absent value gives false, and a
     * present value must be a boolean.
     */
    public static Task<Boolean> isDeveloperOptionCheckNeeded(final Context context) {
        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
        Query isDeveloperEnableCheckNeeded = clientOrgRef(context).child(organization).child("details").child("androidPreferences").child("isDeveloperEnabled");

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

    /**
     * Reads the user's feed entry for the nugget and resolves with its isReceived flag. An entry
     * whose isReceived is missing or not a boolean resolves false. Only an entry stored as a map
     * completes the task.
     */
    public static Task<Boolean> isFeedReceived(final Context context, final Nugget nugget) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("userFeed").child(getUserUid(context)).child(nugget.getClassificationType()).child(nugget.getKey());
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap hashMap = ((HashMap) dataSnapshot.getValue());
                    Boolean isReceived = false;
                    if (hashMap != null && hashMap.get("isReceived") != null && hashMap.get("isReceived") instanceof Boolean) {
                        isReceived = DataUtils.convertObjectToBoolean(hashMap.get("isReceived"));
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

    /**
     * Reads the user's feed entry for the nugget and resolves with a FeedItemData whose
     * availableInFeed flag tells whether a valid entry exists. Absent or invalid entries give a
     * fresh FeedItemData marked unavailable. Without a signed-in user the task is returned
     * incomplete.
     */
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
                        // When the entry fails to decode, a course nugget is still treated as
                        // present and any other type as absent.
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

    /**
     * Resolves true when the step has at least one history remark from addRemark, and false
     * otherwise.
     */
    public static Task<Boolean> isRemarkHistoryAvailable(final Context context, final Nugget nugget, final int cardStepNumber) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("historyRemarks");
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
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

    /**
     * Resolves with the step's stored progress string, or with null when none is stored; the
     * stored value must be a string. updateRemark writes this field.
     */
    public static Task<String> isTaskProgressAvailable(final Context context, final Nugget nugget, final int cardStepNumber) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("progress");
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                taskCompletionSource.setResult((String) dataSnapshot.getValue());


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mFeedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();
    }

    /**
     * Resolves with the step's stored remark string, or with null when none is stored; the stored
     * value must be a string. updateRemark writes this field.
     */
    public static Task<String> isTaskRemarkAvailable(final Context context, final Nugget nugget, final int cardStepNumber) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        DatabaseReference mFeedRef = clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(cardStepNumber)).child("remark");
        final ValueEventListener feedListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                taskCompletionSource.setResult((String) dataSnapshot.getValue());


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mFeedRef.addListenerForSingleValueEvent(feedListener);
        return taskCompletionSource.getTask();
    }

    /**
     * Toggles the current user's like on a nugget. The like node is read once: if it is present,
     * the nugget is unliked and the unliked icon is shown; if it is absent, the nugget is liked
     * and the liked icon is shown. recordLike or unlikeNugget changes the count text locally
     * without waiting for the server.
     */
    public static void likeButtonListener(final Context context, final ImageView imageView, final TextView textView, final Nugget nugget) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference();
        Query checkUserRef = myRef.child("likes").child(nugget.getKey()).child(getUserUid(context));
        checkUserRef.keepSynced(true);
        ValueEventListener checkUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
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

    /**
     * Marks one piece of course content as consumed at
     * userFeed/<uid>/course/<courseNuggetId>/progress/<contentKey>/consumed under the
     * organization. Nothing is written when the SDK has no app instance for this Context.
     */
    public static void markCourseContentAsConsumed(final Context context, final Nugget contentNugget, String courseNuggetId) {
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




    /**
     * Sets read to true on one notification of the current user, which removes it from
     * getUnreadNotificationCount. The write is skipped when no user is signed in, or when the key
     * is null or empty.
     */
    public static void markNotificationAsRead(Context context, String notificationKey) {
        String organization = DataUtils.getOrganization(context);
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

    /**
     * Sets nuggetConsumed on the user's feed entry for the nugget; recordConsumptionEvent calls
     * this after queuing its analytics record.
     */
    public static void markNuggetAsConsumed(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference myRef = mFirebaseDatabase.getReference();
        myRef.child("clientOrganizations").child(organization).child("userFeed").child(getUserUid(context)).child(nugget.getClassificationType()).child(nugget.getKey()).child("nuggetConsumed").setValue(true);

    }

    /**
     * Records that the current user finished a shared step: a completed event is appended under
     * events, and the status becomes Done. The event push is fire-and-forget; the returned task
     * reflects only the status update.
     */
    public static Task<DatabaseReference> markSharedTaskAsDone(final Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Done");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "completed");
        eventData.put("createdAt", Long.valueOf(System.currentTimeMillis()));

        String organization = DataUtils.getOrganization(context);
        // The event is pushed before the status update, as a separate write, so the event can be
        // stored even if the status update fails.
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

    /**
     * Same pattern as markSharedTaskAsDone, with a paused event and status Paused on the user's
     * shared step node.
     */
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

    /**
     * Same pattern with a started event and status Started. The per-user markTaskAsStarted uses In
     * Progress instead, so the two progress trees use different status strings for a started step.
     */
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

    /**
     * Per-user version of markSharedTaskAsDone: the completed event and the Done status go under
     * taskProgress/<nugget>/<uid>/<step>, and the task reflects the status update.
     */
    public static Task<DatabaseReference> markTaskAsDone(final Context context, final Nugget nugget, int cardStepNumber) {
        final TaskCompletionSource<DatabaseReference> completionSource = new TaskCompletionSource<>();

        Map<String, Object> taskProgressEventData = new HashMap<>();
        taskProgressEventData.put("status", "Done");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("event", "completed");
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

    /**
     * Per-user pause: a paused event is pushed and the status set to Paused under the user's step
     * node.
     */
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

    /**
     * Per-user start: a started event is pushed and the status set to In Progress. updateChildren
     * leaves the step's other fields in place.
     */
    public static Task<DatabaseReference> markTaskAsStarted(Context context, final Nugget nugget, int taskIndex) {

        final TaskCompletionSource<DatabaseReference> taskCompletionSource = new TaskCompletionSource<>();
        HashMap<String, Object> nuggetValues = new HashMap<>();
        nuggetValues.put("status", "In Progress");
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("event", "started");
        eventValues.put("createdAt", System.currentTimeMillis());
        String organization = DataUtils.getOrganization(context);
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
     * Sets every step of the nugget's task list to Seen with a device-clock createdAt, using one
     * update per index from 0 up to the task count minus 1.
     */
    public static void markTaskListAsSeen(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        for (int j = 0; j < nugget.getPayload().getTasks().size(); j++) {
            HashMap<String, Object> nuggetValues = new HashMap<>();
            nuggetValues.put("createdAt", System.currentTimeMillis());
            nuggetValues.put("status", "Seen");
            // updateChildren merges into the step node, so events, remarks and images already
            // stored under each step are kept.
            clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey()).child(getUserUid(context)).child(Integer.toString(j)).updateChildren(nuggetValues);
        }
    }

    /**
     * Returns the lowercase hex MD5 digest of s, 32 characters long. getBytes() uses the
     * platform's default charset, so the digest of non-ASCII text depends on that charset. Returns
     * an empty string if MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // 0xFF & widens the signed byte to the range 0 to 255, and the loop left-pads to
                // two digits: byte 0x0A gives a, padded to 0a, while 0xF3 gives f3.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Request/response exchange on the default Firebase app's database, not the SDK's app. code
     * and phone are written under authRequest/request/<key>, and the first non-null value at
     * authRequest/response/<key> is returned as KNInstanceCredentials.
     */
    public static Task<KNInstanceCredentials> postAuthRequest(String code, String phone) {

        final TaskCompletionSource<KNInstanceCredentials> taskCompletionSource = new TaskCompletionSource<>();
        HashMap<String, String> values = new HashMap<>();
        values.put("code", code);
        values.put("phone", phone);

        // push() here only generates the key; the record is written through a second reference to
        // the same child.
        String requestKey = FirebaseDatabase.getInstance().getReference().child("authRequest").child("request").push().getKey(); //generate unique key for the request
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("authRequest").child("request").child(requestKey);
        reference.setValue(values);

        // the response is written under the same key as the request
        FirebaseDatabase.getInstance().getReference().child("authRequest").child("response").child(requestKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    KNInstanceCredentials knInstanceCredentials = dataSnapshot.getValue(KNInstanceCredentials.class);
                    taskCompletionSource.setResult(knInstanceCredentials);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                taskCompletionSource.trySetError(databaseError.toException());
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Posts through the commentRequest queue rather than incrementing the counter directly.
     */
    public static Task<DatabaseReference> postComment(Context context, Nugget nugget, String comment) {

        return postComment(context, nugget, comment, false);
    }

    /**
     * Queues an agreed analytics record with a server timestamp under analyticsRequest. Nothing is
     * written when the SDK has no app instance, when nugget is null, or when no user is signed in.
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
     * Like recordConsumptionEvent, but records nugget.getId() as parentId and does not mark the
     * feed entry consumed.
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
        values.put("timestamp", ServerValue.TIMESTAMP);
        values.put("nuggetType", nugget.getClassificationType());
        values.put("organization", organization);
        values.put("subType", nugget.getType());

        mDatabase.child("analyticsRequest").push().setValue(values);
        Log.d("analyticsRequest", "consumption" + values);
    }


    /**
     * Queues a consumed analytics record with a server timestamp and then marks the nugget
     * consumed in the user's feed; both writes are fire-and-forget.
     */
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
        markNuggetAsConsumed(context, nugget);
        Log.d("analyticsRequest", "consumption" + values);
    }

    /**
     * Queues the same consumed record as recordConsumptionEvent, but stamps it with the device
     * clock and leaves the feed entry unchanged.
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
     * Writes one pause event into three analytics trees: by nugget then user, by user then nugget,
     * and by organization.
     */
    public static void recordMediaPauseEvent(Context context, String nuggetId, int pausedAt) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("pausedAt", pausedAt);
        values.put("createdAt", System.currentTimeMillis());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("pauseEvents").child("nuggets").child(nuggetId).child(getUserUid(context)).push().setValue(values);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("pauseEvents").child("users").child(getUserUid(context)).child(nuggetId).push().setValue(values);

        // setValue converts the map at the moment it is called, so the first two records hold only
        // pausedAt and createdAt. nuggetId and userId are added afterwards for the organization
        // record, whose path does not contain them.
        values.put("nuggetId", nuggetId);
        values.put("userId", getUserUid(context));
        String organization = "";
        // The organization comes from the cached user or the stored profile and stays empty when
        // neither is available.
        if (user != null) {
            organization = user.getOrganization();
        } else if (getUserFromSharedPrefs(context) != null) {
            organization = getUserFromSharedPrefs(context).getOrganization();
        }
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("analytics").child("pauseEvents").child("organizations").child(organization).push().setValue(values);
    }

    /**
     * Play counterpart of recordMediaPauseEvent: it records playedFrom in the same three trees,
     * with the same field order.
     */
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

    /**
     * Stop counterpart of recordMediaPauseEvent: it records stoppedAt in the same three trees.
     */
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
     * Writes a nugget-open record by nugget and by user when a real user is signed in, then
     * returns whatever Analytics.logNuggetOpenEvent returns. The check compares the uid with foo,
     * the value getUserUid falls back to, so opens without a signed-in user skip the database but
     * still go to Analytics.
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
     * Queues a received analytics record with a device-clock timestamp; nothing is written when
     * the SDK has no app instance.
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

    /**
     * Same record as recordReceptionEvent, with a log line when the write succeeds.
     */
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
        mDatabase.child("analyticsRequest").push().setValue(values).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("onNewNuggetShared", "record recep success");
            }
        });
    }

    /**
     * Slideshow counterpart of recordMediaPauseEvent: it records openedAt in the same three trees.
     */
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

    /**
     * Queues a started analytics record with a device-clock timestamp; nothing is written when the
     * SDK has no app instance.
     */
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
        // A nugget with a course id carries it as parentId; without one, the field is left out.
        if (nugget.getCourseId() != null && !nugget.getCourseId().isEmpty()) {
            values.put("parentId", nugget.getCourseId());
        }
        mDatabase.child("analyticsRequest").push().setValue(values);
        Log.d("startAnalytics", "" + values);
    }

    /**
     * Queues a completion request with the task id and uid under taskCompletionRequest; completion
     * is not reported.
     */
    public static void recordTaskCompletionEvent(Context context, String nuggetId) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("taskId", nuggetId);
        values.put("userId", getUserUid(context));
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("taskCompletionRequest").push().setValue(values);
    }

    /**
     * Pushes a removeBookmark request, the counterpart of addBookmark, and resolves with the
     * request's reference once the write is acknowledged.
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

    /**
     * Clears every saved chat draft: the whole CHAT_DRAFT_MESSAGE preference file is emptied, and
     * SharePrefUtils.remove is called with the same name. Errors are only logged.
     */
    public static void removeChatPref(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("CHAT_DRAFT_MESSAGE", 0);

            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.apply();
            SharePrefUtils.remove(context, "CHAT_DRAFT_MESSAGE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the per-user finishedNewTasks entry that addNewTaskToCompletedList writes for
     * nuggets without a location role; location-role entries are not touched.
     */
    public static void removeFinishedNewTaskFromCompletedList(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("finishedNewTasks").child(getUserUid(context)).child(nugget.getKey()).removeValue();
    }

    /**
     * Deletes the stored gamification points from the preference file named by current_db_key plus
     * a fixed suffix, removes the key through SharePrefUtils.remove as well, and only logs errors.
     */
    public static void removeGamificationPoint(Context context) {
        try {
            String currentKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
            Log.d("sharedPref", "gettingKey");
            SharedPreferences settings = context.getSharedPreferences(currentKey + "Knownuggets", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("gamification_point");
            // SharePrefUtils.set stores it under the encoded name.
            editor.remove(com.renrirel.knownuggetssdk.utils.PrefBase.toBase64("gamification_point".getBytes()));
            editor.apply();

            SharePrefUtils.remove(context, "gamification_point");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a nugget under nuggets/<categoryKey>/<key> in the organization. A nugget without a
     * key is ignored before any path is built.
     */
    public static void removeNugget(Context context,
                                    Nugget nugget, String categoryKey) {
        if (nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("nuggets").child(categoryKey).child(nugget.getKey()).removeValue();
    }

    /**
     * Deletes the nugget from the user's own feed, under its classification type.
     */
    public static void removeNuggetFromFeed(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        String categoryKey = nugget.getClassificationType();

        clientOrgRef(context).child(organization).child("userFeed").child(Helper.getUserUid(context)).child(categoryKey).child(nugget.getKey()).removeValue();
    }

    /**
     * Deletes the entry written by addTaskToCompletedList.
     */
    public static void removeTaskFromCompletedList(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("completedTasks").child(getUserUid(context)).child(nugget.getKey()).removeValue();
    }

    /**
     * Loads the signed-in user's profile and the organization details into the static caches and
     * into shared preferences. Nothing happens when there is no organization or no app instance.
     */
    public static void resolve(Context context, String uid) {
        String org = DataUtils.getOrganization(context);
        if (org == null) {
            return;
        }

        if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
            return;
        }

        DatabaseReference orgRef = clientOrgRef(context).child(org);
        Query query = orgRef.child("users").child(uid);
        query.keepSynced(true);
        // This listener stays attached but fills user only while it is still null, so later
        // profile changes do not replace the cached copy. The first snapshot that decodes is also
        // saved to shared preferences through loadUserInto.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // If the node is absent, setKey throws on the null user and the exception is
                    // swallowed, so user stays null and a later snapshot can still fill it.
                    if (user == null) {
                        user = dataSnapshot.getValue(User.class);
                        user.setKey(dataSnapshot.getKey());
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

        // The organization details are read once; they are cached in userOrganization and written
        // to KN_PREFS for getUserOrganizationFromSharedPrefs.
        Query queryOrg = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(org).child("details");
        queryOrg.keepSynced(true);
        queryOrg.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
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

    /**
     * Signed-in user of the Context's app instance, or null when nobody is signed in or the lookup
     * throws.
     */
    public static FirebaseUser getUser(Context context) {
        FirebaseUser firebaseUser = null;
        try {
            if (FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser() != null) {
                firebaseUser = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firebaseUser;
    }

    /**
     * Uid of the signed-in user of the Context's app instance, falling back to foo like the
     * no-argument version.
     */
    public static String getUserUid(Context context) {
        String uid = "foo";
        try {
            if (FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser() != null) {
                uid = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser().getUid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Variant that finds the Firebase app by its registered name instead of going through the SDK.
     */
    public static DatabaseReference clientOrgRef(String appKey) {
        return FirebaseDatabase.getInstance(FirebaseApp.getInstance(appKey)).getReference().child("clientOrganizations");
    }


    /**
     * Binds a feed card to live like data with two listeners that stay attached. One shows the
     * nugget's like counter; the other shows whether the current user likes the nugget and stores
     * that on the Feed.
     */
    public static void setLikeListener(Context context, final TextView likeCountText, final ImageView likeImage, Feed feed) {
        if (feed == null || feed.getNugget() == null) {
            return;
        }
        Nugget nugget = feed.getNugget();
        String organization = DataUtils.getOrganization(context);
        // Nugget Like
        clientOrgRef(context).child(organization)
                .child("nuggets").child(nugget.getClassificationType())
                .child(nugget.getKey()).child("likes")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The counter must be a number, since it is cast to long; a negative value
                        // is not shown.
                        if (likeCountText != null && dataSnapshot.getValue() != null && (long) dataSnapshot.getValue() >= 0) {
                            likeCountText.setText(dataSnapshot.getValue().toString());
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("likes");
        Query likeQuery = databaseReference.child(nugget.getKey()).child(getUserUid(context));
        likeQuery.keepSynced(true);
        // Unlike initLikeButtonV2, this listener keeps firing, so the heart and feed.isLiked
        // follow later likes and unlikes, including those made through recordLike and
        // unlikeNugget.
        likeQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d("liked", dataSnapshot.getValue() + "");

                if (dataSnapshot.getValue() != null) {
                    updateImage(context, likeImage, true);
                    feed.setLiked(true);
                } else {
                    updateImage(context, likeImage, false);
                    feed.setLiked(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }

    /**
     * Picks the active or inactive like drawable from isLiked.
     */
    private static void setLikeIcon(Context context, ImageView likeImage, TextView likeText, boolean isLiked) {
        if (isLiked) {
            likeImage.setImageResource(R.drawable.like_active);
        } else {
            likeImage.setImageResource(R.drawable.like_inactive);
        }
    }

    /**
     * Stores the organization as JSON under USERORGANIZATION in KN_PREFS. apply writes to disk
     * asynchronously, but a read right afterwards in the same process already sees the new value
     * in memory.
     */
    public static void saveUserOrganization(Context context, Organization userOrganization) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("KN_PREFS", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("USERORGANIZATION", gson.toJson(userOrganization));
        editor.apply();
    }


    /**
     * Stores the key under knGcpKey in KN_PREFS, where getGCPkeyInPref reads it.
     */
    public static void saveGCPkeyInPref(Context context, String NodeInfoString) {
        SharedPreferences prefs = context.getSharedPreferences("KN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("knGcpKey", NodeInfoString);
        editor.apply();
    }


    /**
     * Writes a comment under comments/<nugget>/<pushKey> and resolves with its reference once the
     * server accepts it. Before that write, the comment count is handled in one of two ways,
     * chosen by incrementCountDirectly.
     */
    public static Task<DatabaseReference> postComment(Context context, Nugget nugget, String comment, boolean incrementCountDirectly) {
        final TaskCompletionSource<DatabaseReference> ts = new TaskCompletionSource<>();
        String organisation = DataUtils.getOrganization(context);
        DatabaseReference commentsRef = clientOrgRef(context)
                .child(organisation)
                .child("comments")
                .child(nugget.getKey()).push();

        // The display name comes from the cached user or the stored profile; one of them must
        // exist.
        User myUser = user;
        if (myUser == null) {
            myUser = getUserFromSharedPrefs(context);
        }
        // false pushes an addComment request, with the user's name and the nugget details, under
        // commentRequest; true increments nuggets/<type>/<key>/comments directly.
        if (!incrementCountDirectly) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("nuggetId", nugget.getKey());
            map.put("userId", Helper.getUserUid(context));
            map.put("userName", myUser.getFirstName() + " " + myUser.getLastName());
            map.put("task", "addComment");
            map.put("organization", organisation);
            map.put("nuggetType", nugget.getClassificationType());

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("commentRequest").push().setValue(map);
        } else {
            Map<String, Object> comments = new HashMap<>();
            // ServerValue.increment(1) is applied by the server, so two users commenting at the
            // same moment both count: a counter at 4 ends at 6. The counter update is not awaited.
            comments.put("comments", ServerValue.increment(1));
            clientOrgRef(context)
                    .child(organisation)
                    .child("nuggets").child(nugget.getClassificationType())
                    .child(nugget.getKey()).updateChildren(comments);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserUid(context));
        map.put("userName", myUser.getFirstName() + " " + myUser.getLastName());
        map.put("comment", comment);
        map.put("createdAt", ServerValue.TIMESTAMP);
        map.put("nuggetType", nugget.getClassificationType());

        // The returned task reflects only this comment write; the count request or increment above
        // is not reported.
        commentsRef.setValue(map, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                ts.setError(databaseError.toException());
            } else {
                ts.setResult(databaseReference);
            }
        });

        return ts.getTask();

    }

    /**
     * Shows the live comment counter of a nugget in textView. The listener stays attached, and the
     * stored value must be a Long.
     */
    public static void setCommentListener(Context context, TextView textView, Nugget nugget) {
        String organisation = DataUtils.getOrganization(context);
        clientOrgRef(context)
                .child(organisation)
                .child("nuggets").child(nugget.getClassificationType())
                .child(nugget.getKey()).child("comments")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (textView != null && dataSnapshot.getValue() != null) {

                            textView.setText(((Long) dataSnapshot.getValue()).toString());
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    /**
     * Stores the language at users/<uid>/preferences/prefLang, inside the same preferences node
     * that getPreferences reads.
     */
    public static void setPreferredLanguage(Context context, String lang) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference mRef = clientOrgRef(context).child(organization)
                .child("users").child(getUserUid(context)).child("preferences").child("prefLang");
        mRef.setValue(lang);

    }

    /**
     * Copies the raw payload map from a nugget snapshot onto nugget.getPayload(), so data the
     * model class does not map is kept. Nothing happens when either argument is null or the
     * payload is not a map, and the nugget must already have a payload object.
     */
    public static void setPayloadMap(HashMap<String, Object> hashMap, Nugget nugget) {

        if (hashMap != null && nugget != null) {
            if (hashMap.containsKey("payload") && hashMap.get("payload") instanceof HashMap) {
                nugget.getPayload().setPayloadMap((HashMap) hashMap.get("payload"));
            }
        }
    }
    /**
     * Uploads a progress image for one step of a task and records it under
     * taskProgress/<taskId>/<uid>/<index>/images with the bucket, content type, size, URL and a
     * server createdAt; the task resolves with the download URL. getProgressImagesOfSubTask reads
     * these records.
     */
    @Deprecated
    public static Task<String> uploadImageToSubTask(
            final Context context,
            final String taskId,
            final byte[] imageData,
            final int taskIndex,
            final String contentType
    )
    {
        final TaskCompletionSource<String> ts = new TaskCompletionSource<>();
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // A content type containing gif keeps a .gif extension; everything else is named .jpeg.
        final String ext = (contentType.contains("gif")) ? ".gif" : ".jpeg";

        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        // The file name joins the task id, _progress_, the step index and a random UUID, so
        // repeated uploads for the same step do not overwrite each other.
        final StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization()).child(Helper.getUserUid(context))
                .child(taskId + "_progress_" + Integer.toString(taskIndex) + UUID.randomUUID().toString() + ext);


        // A failed upload also fails the onSuccessTask chain, so both failure listeners fire. The
        // first sets the error, and the second uses trySetError, which leaves the already set
        // error alone. A failure to get the download URL reaches only the second listener.
        storageReference.putBytes(imageData)
                .addOnFailureListener(ts::setError)
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return storageReference.getDownloadUrl();
                    }
                })
                .addOnFailureListener(ts::trySetError)
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String url = uri.toString();

                        Map<String, Object> info = new HashMap<>();
                        info.put("bucket", options.getStorageBucket());
                        info.put("contentType", contentType);
                        info.put("size", imageData.length);
                        info.put("url", url);
                        info.put("createdAt", ServerValue.TIMESTAMP);

                        String organization = DataUtils.getOrganization(context);
                        clientOrgRef(context).child(organization)
                                .child("taskProgress")
                                .child(taskId)
                                .child(getUserUid(context))
                                .child(Integer.toString(taskIndex))
                                .child("images")
                                .push()
                                .setValue(info);
                        ts.setResult(url);
                    }
                });
        return ts.getTask();
    }





    /**
     * Pushes the answers for one quiz section to newQuizResponseRequest with a server createdAt.
     * The task resolves with an empty string once the record is stored, or faults with the write
     * error.
     */
    public static Task<String> respondToQuestion(Context context, String surveyId, ArrayList<HashMap<String, Object>> answers, String greyLabel, String sectionId, String parentId) {

        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("newQuizResponseRequest");
        reference = reference.push();
        String ORG = DataUtils.getOrganization(context);
        final TaskCompletionSource<String> ts = new TaskCompletionSource<>();
        Map map = new HashMap();
        map.put("quizId", surveyId);
        map.put("user", getUserUid(context));

        map.put("answers", answers);
        map.put("organization", ORG);
        map.put("nuggetType", greyLabel);
        map.put("sectionID", sectionId);
        map.put("createdAt", ServerValue.TIMESTAMP);

        // A blank parentId becomes null, and a null value is not stored, so the record then
        // carries no parentId; a parentId that is already null is left out the same way.
        if (parentId != null) {
            parentId = parentId.trim().isEmpty() ? null : parentId;
            map.put("parentId", parentId);
        }

        reference.setValue(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        ts.setResult("");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ts.setError(e);
                    }
                });
        return ts.getTask();
    }

    /**
     * Pushes the answers for a whole quiz nugget to newQuizResponseRequest and adds the user's
     * selected language; parentId is handled as in respondToQuestion.
     */
    public static Task<String> respondToQuiz(Context context, Nugget nugget, ArrayList<HashMap<String, Object>> answers, String greyLabel, String parentId) {
        String surveyId = nugget.getKey();
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("newQuizResponseRequest");
        reference = reference.push();
        String ORG = DataUtils.getOrganization(context);
        final TaskCompletionSource<String> ts = new TaskCompletionSource<>();
        Map map = new HashMap();
        map.put("quizId", surveyId);
        map.put("user", getUserUid(context));

        map.put("organization", ORG);
        map.put("nuggetType", greyLabel);
        map.put("createdAt", ServerValue.TIMESTAMP);
        map.put("lang", nugget.getUserSelectedLang());
        map.put("answers", answers);

        if (parentId != null) {
            parentId = parentId.trim().isEmpty() ? null : parentId;
            map.put("parentId", parentId);
        }

        Log.d("surveyResponse", "" + map);

        reference.setValue(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        ts.setResult("");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ts.setError(e);
                    }
                });
        return ts.getTask();
    }


    /**
     * Pushes one question's selected responses to quizResponseRequest, a different queue from the
     * one the newer quiz methods use, without a createdAt. The uid comes from the no-argument
     * getUserUid.
     */
    public static Task<String> respondToMcqMultiQuestion(Context context, String surveyId, int question, ArrayList<String> responses, String greyLabel, String sectionId, String parentId) {
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("quizResponseRequest");
        reference = reference.push();
        String ORG = DataUtils.getOrganization(context);
        final TaskCompletionSource<String> ts = new TaskCompletionSource<>();
        Map map = new HashMap();
        map.put("quizId", surveyId);
        map.put("user", getUserUid());
        map.put("question", question);
        map.put("response", responses);
        map.put("organization", ORG);
        map.put("nuggetType", greyLabel);
        map.put("sectionID", sectionId);


        if (parentId != null) {
            parentId = parentId.trim().isEmpty() ? null : parentId;
            map.put("parentId", parentId);
        }

        reference.setValue(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        ts.setResult("");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ts.setError(e);
                    }
                });
        return ts.getTask();
    }

    /**
     * Saves the points as JSON in the preference file named by current_db_key plus a fixed suffix,
     * where getGamificationPoint reads them and removeGamificationPoint deletes them.
     */
    public static void storeGamificationPoint(Context context, HashMap<String, Object> gamificationPoints) {
        Gson map = new GsonBuilder().create();
        String json = map.toJson(gamificationPoints);
        String mDbKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
        Log.d("sharedPref", "gamificationPoint: " + json);
        SharePrefUtils.set(context, mDbKey + "Knownuggets", "gamification_point", json);
    }

    /**
     * Merges progress and remark into the step node with updateChildren, leaving other fields in
     * place; isTaskProgressAvailable and isTaskRemarkAvailable read these two fields. The task
     * resolves with the node's reference or faults with the write error.
     */
    public static Task<DatabaseReference> updateRemark(Context context, Nugget nugget, int taskIndex, String progressState, String remarks) {
        final TaskCompletionSource<DatabaseReference> ts = new TaskCompletionSource<>();
        Map<String, Object> updates = new HashMap<String, Object>();
        updates.put("progress", progressState);
        updates.put("remark", remarks);

        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey())
                .child(getUserUid(context))
                .child(Integer.toString(taskIndex))
                .updateChildren(updates, new DatabaseReference.CompletionListener() {
                    public void onComplete(DatabaseError e, DatabaseReference ref) {
                        if (e != null) {
                            ts.setError(e.toException());
                        } else {
                            ts.setResult(ref);
                        }
                    }
                });

        return ts.getTask();
    }

    /**
     * Same merge as updateRemark but without waiting: the local cache shows the change at once,
     * and the server receives it when a connection is available.
     */
    public static void updateRemarkWithoutInternet(Context context, Nugget nugget, int taskIndex, String progressState, String remarks) {
        final TaskCompletionSource<DatabaseReference> ts = new TaskCompletionSource<>();
        Map<String, Object> updates = new HashMap<String, Object>();
        updates.put("progress", progressState);
        updates.put("remark", remarks);

        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("taskProgress").child(nugget.getKey())
                .child(getUserUid(context)).child(Integer.toString(taskIndex))
                .updateChildren(updates);
    }

    /**
     * Writes the shared step's progress and, once that write succeeds, copies the value onto
     * nuggets/tasklist/<key>/progress so the nugget itself carries it.
     */
    public static Task<Boolean> updateSharedTaskProgress(Context context, Nugget nugget, int position, String progressState) {

        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);

        clientOrgRef(context)
                .child(organization)
                .child("sharedTaskProgress")
                .child(nugget.getKey())
                .child(Integer.toString(position))
                .child("progress")
                .setValue(progressState)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The copy runs only after the step write has succeeded and is not
                        // awaited, so the task can resolve before the copy is stored.
                        clientOrgRef(context)
                                .child(organization)
                                .child("nuggets")
                                .child("tasklist")
                                .child(nugget.getKey())
                                .child("progress")
                                .setValue(progressState);
                        source.setResult(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // a failed write still resolves the task with true
                        source.setResult(true);
                    }
                });

        return source.getTask();
    }

    /**
     * Uploads the images with addImages and, only if that whole task succeeds, passes the URL list
     * to a HistoryRemarkContinuation built from the step and remark data. Nothing is returned to
     * the caller.
     */
    public static void uploadSharedTaskRemarkImages(Context context, Nugget nugget, int taskIndex, String progressState, String remarks, List<byte[]> files, String extra) {
        addImages(context, nugget, files).onSuccessTask(new HistoryRemarkContinuation(context, nugget, taskIndex, progressState, remarks));
    }

    /**
     * Watches userFeed/all/<feedType>/<feedKey> under the organization with a listener that stays
     * attached. The first callback decides the task: a value resolves it, no value cancels it, and
     * a decode error faults it.
     */
    public static Task<FeedItem> setUserFeedListener(Context context, String feedType, String feedKey) {
        Log.d("Helper", "userFeedListener added");
        String myOrg = DataUtils.getOrganization(context);
        // The fixed child all sits where other userFeed paths put a uid.
        DatabaseReference mFeedListener = clientOrgRef(context).child(myOrg).child("userFeed").child("all").child(feedType).child(feedKey);
        mFeedListener.keepSynced(true);

        final TaskCompletionSource<FeedItem> taskCompletionSource = new TaskCompletionSource<>();
        mFeedListener.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && null != dataSnapshot.getValue()) {
                    try {
                        FeedItem feedItem = dataSnapshot.getValue(FeedItem.class);
                        // The isCompleted checks turn every later change into a no-op, since a
                        // completed task cannot be set again.
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(feedItem);
                        }
                    } catch (Exception e) {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setError(e);
                        }
                    }
                } else {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setCancelled();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                taskCompletionSource.setCancelled();
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Removes the user's like node, queues an unlikeRequest with a device-clock createdAt, and
     * lowers the displayed count at once without waiting for the server.
     */
    private static void unlikeNugget(Context context, Nugget nugget, TextView likeText) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        String myOrg = DataUtils.getOrganization(context);
        Map<String, Object> likeRequest = new HashMap<String, Object>();
        Date date = new Date();
        likeRequest.put("nuggetId", nugget.getKey());
        likeRequest.put("userId", getUserUid(context));
        likeRequest.put("createdAt", date.getTime());
        likeRequest.put("organization", myOrg);
        likeRequest.put("nuggetType", nugget.getClassificationType());

        mDatabase.child("likes").child(nugget.getKey()).child(getUserUid(context)).removeValue();

        mDatabase.child("unlikeRequest").push().setValue(likeRequest);
        int count = Integer.parseInt(likeText.getText().toString());
        // Math.max(1, count) - 1 keeps the shown count from going below zero: 5 becomes 4, and 0
        // stays 0. The text must hold an integer, or parseInt throws.
        likeText.setText(Integer.toString(Math.max(1, count) - 1));
    }

    /**
     * Uploads a log file to logs/<uid>/<millis>.log in storage and, once a download URL exists,
     * pushes its createdAt and URL under logRecords/<uid>. It uses the SDK's own Firebase app and
     * the no-argument uid, so no Context is needed.
     */
    public static void uploadLog(byte[] file) {
        FirebaseOptions options = FirebaseApp.getInstance("knownuggets").getOptions();
        Date date = new Date();

        if (KnowNuggetsSDK.getInstance().getFirebaseApp() == null) {
            return;
        }
        // The same millisecond timestamp names the file and becomes createdAt in the log record,
        // tying the two together.
        final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).
                getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child("logs").child(getUserUid()).child(Long.toString(date.getTime()) + ".log");

        mStorageRef.putBytes(file)
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {

                        return mStorageRef.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri url) {
                        String downloadUrl = url.toString();

                        Map<String, Object> logRecords = new HashMap<String, Object>();
                        logRecords.put("createdAt", date.getTime());
                        logRecords.put("downloadUrl", downloadUrl);
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getReference().child("logRecords").child(getUserUid()).push().setValue(logRecords);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                    }

                });

    }

    /**
     * Resolves true when groupMembers/<groupId>/<uid> exists under the organization, and false
     * otherwise. An empty organization resolves false without any read.
     */
    public static Task<Boolean> userPresentInGroup(Context context, String groupId) {

        final String myOrg = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

        if (myOrg == null || myOrg.isEmpty()) {
            tcs.setResult(false);
            return tcs.getTask();
        }

        final Query query = clientOrgRef(context)
                .child(myOrg).child("groupMembers")
                .child(groupId).child(Helper.getUserUid(context));
        query.keepSynced(true);
        // The listener stays attached; the isCompleted checks keep the first answer, so later
        // membership changes do not alter the result.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    if (!tcs.getTask().isCompleted()) {
                        tcs.setResult(false);
                    }
                } else {
                    if (!tcs.getTask().isCompleted()) {
                        tcs.setResult(true);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * Shows the primary-colour heart for a liked nugget and the grey heart otherwise.
     */
    private static void setHeartIcon(Context context, ImageView iv_heart, boolean isLiked) {
        if (isLiked) {
            iv_heart.setImageResource(R.drawable.kn_iv_heart_primarycolor);
        } else {
            iv_heart.setImageResource(R.drawable.kn_iv_heart_grey);
        }
    }

    /**
     * Stores the like at likes/<nugget>/<uid>/createdAt and queues a likeRequest with the nugget
     * and the organization. It then raises the shown count by one and passes the new count to the
     * nugget and to NuggetStats, without waiting for the server.
     */
    private static void recordLike(Context context, Nugget nugget, TextView tv_like_count) {
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        DatabaseReference dbRefAnalytics = FirebaseDatabase.getInstance(firebaseApp).getReference();

        String org = DataUtils.getOrganization(context);

        HashMap<String, Object> map = new HashMap<>();
        Date date = new Date();

        map.put("nuggetId", nugget.getKey());
        map.put("userId", getUserUid(context));
        map.put("createdAt", date.getTime());
        map.put("organization", org);
        map.put("nuggetType", nugget.getClassificationType());

        dbRefAnalytics.child("likes").child(nugget.getKey()).child(getUserUid(context)).child("createdAt").setValue(date.getTime());
        dbRefAnalytics.child("likeRequest").push().setValue(map);

        // The text must hold an integer: a view showing 7 becomes 8, and nugget.setLikes receives
        // 8 as well.
        int likes = Integer.parseInt(tv_like_count.getText().toString()) + 1;

        tv_like_count.setText(Integer.toString(likes));
        nugget.setLikes(likes);

        NuggetStats.updateNugget(nugget);
    }

    /**
     * Loads a user under the organization and does not fault: an empty id, an absent node, a
     * decode error and a cancelled read all give an empty User. The getUser(String, Context)
     * overload reads the same node but cancels or faults instead, so the argument order decides
     * which behaviour a caller gets.
     */
    public static Task<User> getUser(Context context, String userId) {
        TaskCompletionSource<User> userCompletionSource = new TaskCompletionSource<>();
        if (userId == null || userId.isEmpty()) {
            userCompletionSource.setResult(new User());
            return userCompletionSource.getTask();
        }
        String org = DataUtils.getOrganization(context);
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(org).child("users").child(userId);
        if (syncedUserIds.add(userId)) {
            dbRef.keepSynced(true);
        }
        // The listener removes itself on its first event, so only one snapshot is used.
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                dbRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {

                    try {
                        User userDB = dataSnapshot.getValue(User.class);
                        if (userDB != null) {
                            userDB.setKey(dataSnapshot.getKey());
                        }
                        userCompletionSource.setResult(userDB);
                    } catch (Exception e) {
                        userCompletionSource.setResult(new User());
                    }

                } else {
                    userCompletionSource.setResult(new User());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    if (!userCompletionSource.getTask().isCompleted()) {
                        userCompletionSource.setResult(new User());
                    }
                } catch (Exception e) {
                    if (!userCompletionSource.getTask().isCompleted()) {
                        userCompletionSource.setResult(new User());
                    }
                }
            }
        });

        return userCompletionSource.getTask();
    }

    /**
     * Reads the single node groups/<userId> under the organization and resolves with a list of
     * zero or one Group, keyed by that node.
     */
    public static Task<List<Group>> getMyGroups(Context context, String userId) {
        TaskCompletionSource<List<Group>> userCompletionSource = new TaskCompletionSource<>();

        final List<Group> groupList = new ArrayList<>();

        String org = DataUtils.getOrganization(context);
        // The userId argument is used as the group key, so this reads one group node rather than
        // searching group membership.
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(org).child("groups").child(userId);
        dbRef.keepSynced(true);

        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                dbRef.removeEventListener(this);

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {

                    Group group = dataSnapshot.getValue(Group.class);
                    group.setKey(dataSnapshot.getKey());
                    groupList.add(group);
                }
                userCompletionSource.setResult(groupList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                userCompletionSource.trySetError(databaseError.toException());
            }
        });

        return userCompletionSource.getTask();
    }

    /**
     * Writes a checkOut event with project, location and beacon data under attendanceEvents/<id>
     * with a server createdAt. The id is the given user's key, or the signed-in uid when user is
     * null. No photo is recorded.
     */
    public static void checkOut(Context context, double latitude, double longitude, String locationName, String project, ArrayList<String> beaconsForSending, KBeacon previousNearestBeacon, boolean inaccurate, User user) {
        String userId = user == null ? getUserUid(context) : user.getKey();

        Date date = new Date();

        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, Object> mapLocation = new HashMap<>();
        HashMap<String, Object> mapBeacon = new HashMap<>();
        mapLocation.put("latitude", latitude);
        mapLocation.put("longitude", longitude);
        mapLocation.put("address", locationName);
        if (inaccurate) {
            mapLocation.put("inaccurate", true);
        }


        // The beacon cases mirror checkInOld: a nearest beacon is stored as a map, ranged beacons
        // without a nearest one give beaconNearMe None, and no ranged beacons give beaconsRanging
        // None.
        if (beaconsForSending.size() > 0) {
            if (previousNearestBeacon != null) {
                mapBeacon.put("beaconName", previousNearestBeacon.getName());
                mapBeacon.put("beaconPlace", previousNearestBeacon.getPlaceName());
                mapBeacon.put("beaconID", previousNearestBeacon.getId());

                map.put("beaconNearMe", mapBeacon);
                map.put("beaconsRanging", beaconsForSending);
                map.put("event", "checkOut");
                map.put("project", project);
                map.put("location", mapLocation);
                map.put("createdAt", ServerValue.TIMESTAMP);
            } else {
                map.put("beaconNearMe", "None");
                map.put("beaconsRanging", beaconsForSending);
                map.put("event", "checkOut");
                map.put("project", project);
                map.put("location", mapLocation);
                map.put("createdAt", ServerValue.TIMESTAMP);
            }
        } else {
            map.put("beaconsRanging", "None");
            map.put("event", "checkOut");
            map.put("project", project);
            map.put("location", mapLocation);
            map.put("createdAt", ServerValue.TIMESTAMP);
        }

        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        DatabaseReference dbAttendance = FirebaseDatabase.getInstance(firebaseApp).getReference().child("attendanceEvents").child(userId).push();

        dbAttendance.setValue(map);
    }

    /**
     * Check-out with a photo, in two stages: the whole event is written first, then the photo is
     * uploaded and, once its download URL is known, only the event's image child is rewritten with
     * bucket, content type, size and URL. The task resolves with that URL or faults with the
     * upload error.
     */
    public static Task<String> checkOut(Context context, double latitude, double longitude, String locationName, byte[] imageBytes, String project, ArrayList<String> beaconsForSending, KBeacon previousNearestBeacon, boolean inaccurate, User user, String department) {

        // Helper.user is qualified because the user parameter shadows the static field; the static
        // one supplies the organization for the storage path.
        if (Helper.user == null) {
            Helper.user = getUserFromSharedPrefs(context);
        }

        // The event goes under the given user's key, while the photo file sits under the signed-in
        // user's uid and is named after the event's push key.
        String userId = user == null ? getUserUid(context) : user.getKey();
        TaskCompletionSource<String> userCompletionSource = new TaskCompletionSource<>();

        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        FirebaseOptions options = firebaseApp.getOptions();
        DatabaseReference attendanceEventsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(userId);
        DatabaseReference dbAttendance = attendanceEventsRef.push();

        String newPushId = dbAttendance.getKey();

        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, Object> mapLocation = new HashMap<>();
        HashMap<String, Object> mapImage = new HashMap<>();
        HashMap<String, Object> mapBeacon = new HashMap<>();
        mapLocation.put("latitude", latitude);
        mapLocation.put("longitude", longitude);
        mapLocation.put("address", locationName);
        if (inaccurate) {
            mapLocation.put("inaccurate", true);
        }

        // Placeholder image stored until the real upload replaces it
        mapImage.put("error", "Failed to upload image");
        mapImage.put("url", "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/asset%2FPhotofailed.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        mapImage.put("bucket", options.getStorageBucket());
        mapImage.put("contentType", "image/jpeg");

        if (beaconsForSending.size() > 0) {
            if (previousNearestBeacon != null) {
                mapBeacon.put("beaconName", previousNearestBeacon.getName());
                mapBeacon.put("beaconPlace", previousNearestBeacon.getPlaceName());
                mapBeacon.put("beaconID", previousNearestBeacon.getId());

                map.put("beaconNearMe", mapBeacon);
                map.put("beaconsRanging", beaconsForSending);
                map.put("event", "checkOut");
                map.put("project", project);
                map.put("location", mapLocation);
                map.put("createdAt", ServerValue.TIMESTAMP);
                map.put("image", mapImage);
                map.put("department", department);
            } else {
                map.put("beaconNearMe", "None");
                map.put("beaconsRanging", beaconsForSending);
                map.put("event", "checkOut");
                map.put("project", project);
                map.put("location", mapLocation);
                map.put("createdAt", ServerValue.TIMESTAMP);
                map.put("image", mapImage);
                map.put("department", department);
            }
        } else {
            map.put("beaconsRanging", "None");
            map.put("event", "checkOut");
            map.put("project", project);
            map.put("location", mapLocation);
            map.put("createdAt", ServerValue.TIMESTAMP);
            map.put("image", mapImage);
            map.put("department", department);
        }

        // Writing the event before the upload means the check-out is recorded even if the upload
        // never finishes.
        dbAttendance.setValue(map);

        StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket());
        StorageReference fileRef = storageReference.child(Helper.user.getOrganization()).child(getUserUid(context));

        final StorageReference imagesRef = fileRef.child(newPushId + ".jpg");
        UploadTask uploadTask = imagesRef.putBytes(imageBytes);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                imagesRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadPhotoUrl) {
                        String imageUrl = downloadPhotoUrl.toString();

                        HashMap<String, Object> actualImageMap = new HashMap<String, Object>();

                        actualImageMap.put("bucket", options.getStorageBucket());
                        actualImageMap.put("contentType", "image/jpeg");
                        actualImageMap.put("size", imageBytes.length);
                        actualImageMap.put("url", imageUrl);

                        // Only the image child is overwritten, so the event's other fields,
                        // including the server createdAt, stay as first written.
                        DatabaseReference dbAttendanceNewEvent = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(userId).child(newPushId).child("image");
                        dbAttendanceNewEvent.setValue(actualImageMap);

                        userCompletionSource.setResult(imageUrl);
                    }

                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                userCompletionSource.setError(e);
            }
        });

        return userCompletionSource.getTask();
    }

    /**
     * Reads the user's course entry from userFeed when tabName is myCourses, ignoring case, and
     * from completedFeed for any other tab. It resolves with the entry when
     * ValidationUtils.isValidCourse accepts it, and with null otherwise.
     */
    public static Task<MyCourses> getCourseUnderUserFeedWithCancellationToken(Context context, String courseId, String classificationType, CancellationToken cancellationToken, String tabName) {
        TaskCompletionSource<MyCourses> courseCompletionSource = new TaskCompletionSource<>();

        // Without a signed-in user the task is returned incomplete; after a cancellation request
        // the snapshot is ignored and the task also stays incomplete.
        if (getUser(context) == null) {
            return courseCompletionSource.getTask();
        }

        String org = DataUtils.getOrganization(context);
        final DatabaseReference dbCourse;
        if (tabName.equalsIgnoreCase("myCourses")) {

            dbCourse = Helper.clientOrgRef(context).child(org).child("userFeed").child(getUserUid(context))
                    .child("course").child(courseId);
            dbCourse.keepSynced(true);
        } else {
            dbCourse = Helper.clientOrgRef(context).child(org).child("completedFeed").child(getUserUid(context))
                    .child("course").child(courseId);
            dbCourse.keepSynced(true);
        }

        dbCourse.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                dbCourse.removeEventListener(this);
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    try {
                        MyCourses myCoursesModel = dataSnapshot.getValue(MyCourses.class);
                        if (ValidationUtils.isValidCourse(myCoursesModel)) {
                            myCoursesModel.setKey(dataSnapshot.getKey());
                            courseCompletionSource.setResult(myCoursesModel);
                        } else {
                            courseCompletionSource.setResult(null);
                        }
                    } catch (Exception e) {
                        courseCompletionSource.setResult(null);
                    }
                } else {
                    courseCompletionSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    courseCompletionSource.trySetError(databaseError.toException());
                } catch (IllegalStateException ignored) {
                    //no-op
                }
            }
        });
        return courseCompletionSource.getTask();
    }

    /**
     * Request/response lookup for a page of the overall leaderboard, chosen by skip and length.
     * The organization comes from the cached user or the stored profile and is left out when
     * neither exists; the task resolves with the first non-null OverallLeaderboardResponse's
     * results.
     */
    public static Task<List<User>> getLeaderboard(Context context, int skip, int length) {
        TaskCompletionSource<List<User>> usersCompletionList = new TaskCompletionSource<>();

        HashMap<String, Object> map = new HashMap<>();
        map.put("createdAt", System.currentTimeMillis());

        if (user != null) {
            map.put("organization", user.getOrganization());
        } else if (getUserFromSharedPrefs(context) != null) {
            map.put("organization", getUserFromSharedPrefs(context).getOrganization());
        }

        map.put("skip", skip);
        map.put("length", length);

        DatabaseReference dbRefLeaderboardRequest = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("leaderboardRequest").child("request").push();

        String leaderboardRequestId = dbRefLeaderboardRequest.getKey();
        dbRefLeaderboardRequest.setValue(map);

        DatabaseReference dbRefLeaderboardResponse = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("leaderboardRequest").child("response").child(leaderboardRequestId);
        dbRefLeaderboardResponse.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    OverallLeaderboardResponse overallLeaderboardResponse = dataSnapshot.getValue(OverallLeaderboardResponse.class);

                    if (overallLeaderboardResponse != null) {
                        usersCompletionList.setResult(overallLeaderboardResponse.getResults());
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (!usersCompletionList.getTask().isCompleted()) {
                    usersCompletionList.trySetError(databaseError.toException());
                }
            }
        });

        return usersCompletionList.getTask();
    }

    /**
     * Consumption inside a course: queues a consumed analytics record with parentId, then marks
     * the content completed in the course's progress and updates the course entry's refreshedAt.
     * The timestamps use the device clock.
     */
    public static void recordConsumptionEvent(Context context, Nugget nugget, String parentId) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
            DatabaseReference dbRefAnalytics = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
            Date date = new Date();
            String org = DataUtils.getOrganization(context);

            HashMap<String, Object> map = new HashMap<>();
            map.put("nuggetId", nugget.getKey());
            map.put("userId", getUserUid(context));
            map.put("event", "consumed");
            map.put("timestamp", date.getTime());
            map.put("nuggetType", nugget.getClassificationType());
            map.put("organization", org);
            map.put("parentId", parentId);
            map.put("subType", nugget.getType());

            dbRefAnalytics.child("analyticsRequest").push().setValue(map);
            Log.d("analyticsRequest", "consumption" + map);

            Helper.clientOrgRef(context).child(org).child("userFeed").child(getUserUid(context)).child("course")
                    .child(parentId).child("progress").child(nugget.getKey()).child("status").setValue("completed");
            Helper.clientOrgRef(context).child(org).child("userFeed").child(getUserUid(context)).child("course")
                    .child(parentId).child("refreshedAt").setValue(new Date().getTime());
        }
    }

    /**
     * Course version of recordAcknowledge: queues the agreed record with parentId and stores
     * agreedAt on the content's progress entry inside the course.
     */
    public static void recordAcknowledge(Context context, Nugget nugget, String parentId) {
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null && nugget != null) {
            DatabaseReference dbRefAnalytics = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();

            HashMap<String, Object> map = new HashMap<>();
            map.put("nuggetId", nugget.getKey());
            map.put("userId", getUserUid(context));
            map.put("event", "agreed");
            // The same ServerValue.TIMESTAMP placeholder is used in both writes; the server
            // resolves it separately for each write, so the two stored times can differ slightly.
            Map<String, String> timestamp = ServerValue.TIMESTAMP;
            map.put("timestamp", timestamp);
            map.put("nuggetType", nugget.getClassificationType());
            map.put("parentId", parentId);
            map.put("subType", nugget.getType());
            map.put("organization", DataUtils.getOrganization(context));

            dbRefAnalytics.child("analyticsRequest").push().setValue(map);

            String org = DataUtils.getOrganization(context);
            Helper.clientOrgRef(context).child(org).child("userFeed").child(getUserUid(context)).child("course")
                    .child(parentId).child("progress").child(nugget.getKey()).child("agreedAt").setValue(timestamp);
        }
    }

    /**
     * Variant of recordReceptionEventForFeed that records the event for userId when one is given,
     * and for the signed-in user when userId is null or empty.
     */
    public static void recordReceptionEventForFeed(Context context, Nugget nugget, String userId) {
        Log.d("onNewNuggetShared", "record recep in");
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
            DatabaseReference dbRefAnalytics = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
            Date date = new Date();

            HashMap<String, Object> map = new HashMap<>();
            map.put("nuggetId", nugget.getKey());
            if (userId != null && !userId.isEmpty()) {
                map.put("userId", userId);
            } else {
                map.put("userId", getUserUid(context));
            }
            map.put("event", "received");
            map.put("timestamp", date.getTime());
            map.put("subType", nugget.getType());
            map.put("nuggetType", nugget.getClassificationType());
            map.put("organization", DataUtils.getOrganization(context));

            dbRefAnalytics.child("analyticsRequest").push().setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Log.d("onNewNuggetShared", "record recep success");
                }
            });
        }
    }

    /**
     * Loads a user under the organization with a single read. An absent node cancels the task and
     * a decode error faults it, unlike getUser(Context, String). keepSynced and syncedUserIds are
     * not used here.
     */
    public static Task<User> getUser(String userId, Context context) {
        String org = DataUtils.getOrganization(context);
        final DatabaseReference dbRefUserId = Helper.clientOrgRef(context).child(org).child("users").child(userId);
        TaskCompletionSource<User> userCompletionSource = new TaskCompletionSource<>();

        dbRefUserId.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {

                        User userDB = dataSnapshot.getValue(User.class);
                        if (userDB != null) {
                            userDB.setKey(dataSnapshot.getKey());
                        }
                        userCompletionSource.setResult(userDB);

                    } catch (DatabaseException | NullPointerException e) {
                        userCompletionSource.setError(e);
                    }

                } else {
                    userCompletionSource.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    userCompletionSource.trySetError(databaseError.toException());
                } catch (IllegalStateException ignore) {
                    //no-op
                }
            }
        });

        return userCompletionSource.getTask();
    }

    // Appends the prefix, then the value left-padded with zeros to the given number of digits
    private static void appendPadded(StringBuilder builder, String prefix, int digits, long value) {
        builder.append(prefix);

        // A width of 0 or 1 skips padding, which is how hours stay unpadded.
        if (digits > 1) {
            int magnitude = 1;
            // magnitude counts the digits of value, capped at digits: 7 gives 1 and 45 gives 2,
            // while 123 stops at 2 when digits is 2, so no zeros are added and 123 is appended
            // whole.
            for (long placeValue = value; placeValue > 9 && magnitude < digits; placeValue /= 10) {
                magnitude++;
            }

            // One zero is added per missing digit: value 7 with digits 2 gets one zero, giving 07.
            for (int i = magnitude; i < digits; i++) {
                builder.append('0');
            }
        }

        builder.append(value);
    }
}
