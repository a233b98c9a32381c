package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.SharedHistoryRemarkWrapper;
import com.renrirel.knownuggetssdk.modelClasses.SharedTaskProgress;
import com.renrirel.knownuggetssdk.modelClasses.Tag;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskSymeLix;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import j$.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Static helpers that read the organization's realtime database under clientOrgRef and wrap each
 * single-value listener in a bolts Task, so callers can chain on the result.
 */
public class Helper {

    /**
     * Cached signed-in profile, loaded from shared preferences by getUploadTask when still null.
     */
    public static User user;

    // User ids whose database path has already been marked keepSynced
    private static final Set<String> syncedUserIds = ConcurrentHashMap.newKeySet();

    /**
     * Reads the current user's history remarks for one step position of a nugget. Resolves with
     * null, not an empty list, when there are no remarks.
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
        // keepSynced keeps this path in the local cache, so the single read below can still be
        // answered while offline.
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
                    // Children arrive in key order, so reversing puts the last key first.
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
     * Builds feed items that carry only a key, one per nugget id stored in the local database. The
     * task is already complete when returned.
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
        // The cast holds because feeditems is always created as an ArrayList above.
        source.setResult((ArrayList<FeedItem>) feeditems);
        return source.getTask();
    }

    /**
     * Reads the remarks shared across users for one step position. There is no user id in this
     * path, unlike getRemarks. Resolves with null when the node is empty.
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
                        // A child that does not map to a HistoryRemark is skipped entirely, so it
                        // adds no user id and no images.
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
                                    // One user id is added per image, so imageUserIds stays
                                    // index-aligned with taskImages. For example, a remark with 3
                                    // images adds 3 copies of its user id.
                                    imageUserIds.add(remark.getUserID());
                                }
                            }
                        }
                    }
                    // Both lists are reversed together so remarkUserIds stays index-aligned with
                    // historyRemarks. taskImages and imageUserIds keep the database order.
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
     * Reads the shared labor entries for one history labor key. Resolves with an empty list when
     * the node is absent.
     */
    public static Task<ArrayList<TaskSymeLix>> getSharedTaskLaborDetails(Context context, Nugget nugget, int i, String key) {
        final TaskCompletionSource<ArrayList<TaskSymeLix>> source = new TaskCompletionSource<>();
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
                ArrayList<TaskSymeLix> taskLaborList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        TaskSymeLix taskSymeLix = new TaskSymeLix();
                        taskSymeLix.setKey(snapshot.getKey());
                        // Each value must be stored as a decimal string: "3" gives a count of 3. A
                        // value stored as a number fails the String cast, and text such as "3.5"
                        // fails Integer.valueOf.
                        taskSymeLix.setCount(Integer.valueOf((String) snapshot.getValue()));
                        taskLaborList.add(taskSymeLix);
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
     * Reads the shared progress of a nugget, always at position 0. The task always resolves with
     * an object carrying the key, and progress is "0" when nothing is stored.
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
                        // Progress is stored as a string, so the value must be a String for this
                        // cast to hold.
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
     * Starts one progress read per key. The result list follows the task list, whose order is the
     * HashSet's iteration order. An empty set gives an empty list.
     */
    public static Task<List<SharedTaskProgress>> getSharedTaskProgresses(Context context, HashSet<String> keys) {
        List<Task<SharedTaskProgress>> taskProgressTasks = new ArrayList<>();
        for (String key : keys) {
            taskProgressTasks.add(getSharedTaskProgress(context, key));
        }
        return Task.whenAllResult(taskProgressTasks);
    }

    /**
     * Reads the current user's single status for step i, so the list holds zero or one element.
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
     * Reads the "tags" node at the database root, not under the organization. Unlike most reads
     * here, this task faults when the node is empty rather than resolving with an empty list.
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
     * Same as getSharedTaskLaborDetails but under the current user's own progress. Values must
     * also be decimal strings.
     */
    public static Task<ArrayList<TaskSymeLix>> getTaskLaborDetails(Context context, Nugget nugget, int i, String key) {
        final TaskCompletionSource<ArrayList<TaskSymeLix>> source = new TaskCompletionSource<>();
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

                ArrayList<TaskSymeLix> taskLaborList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {


                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        TaskSymeLix taskSymeLix = new TaskSymeLix();
                        taskSymeLix.setKey(snapshot.getKey());
                        taskSymeLix.setCount(Integer.valueOf((String) snapshot.getValue()));
                        taskLaborList.add(taskSymeLix);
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
     * Collects one TaskStatus per child of the current user's progress for this nugget key, in the
     * database's key order. An empty list means no progress is stored.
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
     * equalTo(false) matches only children whose "read" field is the boolean false. A missing
     * field or the string "false" is not counted.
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
                            // The count is simply the number of matching children.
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
     * Uploads image bytes by one of two routes, chosen by MediaUploadConfig. The task resolves
     * with the file URL.
     */
    public static Task<String> getUploadTask(Context context, Nugget nugget, byte[] data) {

        final TaskCompletionSource<String> source = new TaskCompletionSource<>();

        FirebaseOptions options = KnowNuggetsSDK.getInstance()
                .getAppInstance(context)
                .getOptions();
        // The storage route needs user.getOrganization() for its path, so the profile is loaded
        // from preferences first.
        if (user == null) {
            user = getUserFromSharedPrefs(context);
        }
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, 0, data, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap dataBody) {
                    // Resolves with "" when the response has no string "url" entry.
                    String url = "";
                    if (dataBody.containsKey("url") && dataBody.get("url") instanceof String) {
                        url = (String) dataBody.get("url");
                    }
                    source.setResult(url);

                }
            }, ".jpeg", "image", "image/jpeg");
            return null;
        }
        // The object name is the nugget key, then "shared_task_progress_", then a random UUID,
        // then ".jpeg", with no separator after the key. The UUID keeps repeated uploads for the
        // same nugget from overwriting each other.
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
                // The download URL is requested only after the upload succeeds, because the object
                // must exist before its URL can be fetched.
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
     * Returns null when the SDK's Firebase app is not set up or nobody is signed in.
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
     * Always resolves with a User and never faults. An empty User stands for an empty key, a
     * missing node, a mapping failure or a cancelled read.
     */
    public static Task<User> getUserCompletedTask(Context context, String key) {
        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<User> source = new TaskCompletionSource<>();
        if (key == null || key.isEmpty()) {
            // new Handler() binds to the calling thread's Looper. With an empty key this method
            // must therefore run on a thread that has one, and the result arrives about 100 ms
            // later.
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
        // add returns true only the first time an id is seen, so keepSynced runs once per user id
        // per process. The set is shared with getUserProfile and getUserWithCancellationToken.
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
     * The prefs file name comes from "current_db_key": a stored key "abc" means the user JSON is
     * read from file "abcKN_PREFS". With nothing stored, Gson gets an empty string and returns
     * null.
     */
    public static User getUserFromSharedPrefs(Context context) {
        String dbName = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
        Gson gson = new Gson();
        return gson.fromJson(SharePrefUtils.getString(context, dbName + "KN_PREFS", "USER", ""), User.class);
    }

    /**
     * Reads the plain "KN_PREFS" file with no db-key prefix, unlike getUserFromSharedPrefs.
     * Returns null when nothing is stored.
     */
    public static Organization getUserOrganizationFromSharedPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("KN_PREFS", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Organization type = gson.fromJson(prefs.getString("USERORGANIZATION", ""), Organization.class);
        return type;
    }

    /**
     * Uses the no-argument getUserUid, so with no signed-in user the path ends in "foo".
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
                        source.setError(null);
                    }
                } else source.setError(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    source.trySetError(null);
                } catch (IllegalStateException e) {
                }
            }
        });
        return source.getTask();
    }

    /**
     * Falls back to the fixed id "foo" when there is no Firebase app, no signed-in user, or any
     * exception. Callers then build paths under "foo".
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
     * The token is checked only after data arrives, so cancelling does not stop the read itself. A
     * missing user node also ends the task as cancelled rather than faulted.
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
     * Starts one lookup per key. whenAllResult returns results in the same order as keys, and an
     * empty list of keys gives an empty result.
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

}
