package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskSymeLix;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Helper {
    /**
     * Concurrent set, so ids can be added and checked from several threads without extra locking.
     */
    private static final Set<String> syncedUserIds = ConcurrentHashMap.newKeySet();
    public static User user;
    public static Organization userOrganization;
    public static String logStatus;

    /**
     * The preferences file name is the current database key followed by "KN_PREFS", for example
     * "db1" gives "db1KN_PREFS", so each database key keeps its own stored user.
     */
    private static void saveUserToSharedPrefs(Context context, User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        SharePrefUtils.set(context, SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "") + "KN_PREFS", "USER", json);
    }

    /**
     * Queues a bookmark request under a pushed key instead of writing the bookmark itself. The
     * task fails with the database error converted to an exception, or resolves with the new
     * request's reference.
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
     * Starts one upload per byte array all at once. whenAllResult gives the results in the same
     * order as the input and fails if any upload fails. An empty list completes at once with an
     * empty result.
     */
    public static Task<List<String>> addImages(Context context, Nugget nugget, List<byte[]> imageBytesList) {
        List<Task<String>> taskList = new ArrayList<>();
        for (byte[] imageBytes : imageBytesList) {
            Task<String> task = getUploadTask(context, nugget, imageBytes);
            taskList.add(task);
        }
        return Task.whenAllResult(taskList);
    }

    public static void addNewTaskToCompletedList(final Context context, final Nugget nugget) {
        String org_ = DataUtils.getOrganization(context);

        DatabaseReference ref;

        // Tasks with a location role id move from the role's open feed to its completed feed. All
        // others are recorded in the current user's finishedNewTasks. The removal and the write
        // are separate requests, and neither is awaited.
        if (nugget.getKnLocationRoleId() != null && !nugget.getKnLocationRoleId().isEmpty()) {
            ref = clientOrgRef(context).child(org_).child("locationRoleCompletedFeed").child(nugget.getKnLocationRoleId()).child("tasks").child(nugget.getKey());
            clientOrgRef(context).child(org_).child("locationRoleFeed").child(nugget.getKnLocationRoleId()).child("tasks").child(nugget.getKey()).removeValue();

        } else {
            ref = clientOrgRef(context).child(org_).child("finishedNewTasks").child(Helper.getUserUid(context)).child(nugget.getKey());
        }
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("author", nugget.getAuthor());
        // Always "tasks" here, while addTaskToCompletedList copies the nugget's own
        // classificationType.
        task.put("classificationType", "tasks");
        // Both timestamps are resolved on the server, so createdAt and consumedAt get the same
        // server time.
        task.put("createdAt", ServerValue.TIMESTAMP);
        task.put("consumedAt", ServerValue.TIMESTAMP);
        ref.setValue(task);
    }

    /**
     * The returned task always resolves to true, whether the write succeeds or fails, so callers
     * cannot use it to detect a failed save.
     */
    public static Task<Boolean> addRemark(Context context, Nugget nugget, int segmentNumber, String progress, String remarks) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();

        String org_ = DataUtils.getOrganization(context);
        // push() gives each remark a unique, time-ordered key, so remarks build up as history
        // instead of replacing each other.
        DatabaseReference ref = clientOrgRef(context).child(org_).child("taskProgress").child(nugget.getKey()).child(Helper.getUserUid(context)).child(Integer.toString(segmentNumber)).child("historyRemarks").push();

        Map<String, Object> task = new HashMap<>();
        task.put("progress", progress);
        task.put("remarks", remarks);
        // createdAt is taken from the device clock, not the server.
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
     * Same write as addRemark, but nothing is returned. The database client applies setValue
     * locally and sends it when a connection is available, so the caller never waits on it.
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
     * Shared-task labor is kept per nugget and segment, not per user; updatedBy records who wrote
     * it. Entries are keyed by the caller's timestamp string, so a repeated timestamp overwrites
     * the earlier entry.
     */
    public static Task<Boolean> addSharedTaskLaborDetails(Context context, Nugget nugget, int segmentNumber, String timestamp, List<TaskSymeLix> taskLaborTypes) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(segmentNumber)).child("historyLabor").child(timestamp);

        Map<String, Object> task = new HashMap<>();
        task.put("lastUpdatedAt", new Date().getTime());
        task.put("updatedBy", Helper.getUserUid(context));

        // Counts are stored as strings, for example a count of 3 becomes "3". If two labor types
        // share a key, the later one in the list wins.
        Map<String, String> taskLaborMap = new HashMap<>();
        for (TaskSymeLix taskLabor : taskLaborTypes) {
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
                // Resolves to true on failure as well as on success.
                taskCompletionSource.setResult(true);

            }
        });

        return taskCompletionSource.getTask();
    }

    public static Task<Boolean> addSharedTaskRemark(Context context, Nugget nugget, int segmentNumber, String progress, String remarks) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(segmentNumber)).child("historyRemarks").push();

        Map<String, Object> task = new HashMap<>();
        if (progress != null) {
            task.put("progress", progress);
        }
        // A null remarks value throws here. An empty one is left out, as is a null progress, so an
        // entry may hold only createdAt and userId.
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
     * Per-user labor history: same layout as the shared version, with the user id added between
     * the nugget key and the segment number.
     */
    public static Task<Boolean> addTaskLaborDetails(Context context, Nugget nugget, int segmentNumber, String timestamp, List<TaskSymeLix> taskLaborTypes) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        String org_ = DataUtils.getOrganization(context);
        DatabaseReference ref = clientOrgRef(context).child(org_).child("taskProgress").child(nugget.getKey()).child(Helper.getUserUid(context)).child(Integer.toString(segmentNumber)).child("historyLabor").child(timestamp);

        Map<String, Object> task = new HashMap<>();
        task.put("lastUpdatedAt", new Date().getTime());
        task.put("updatedBy", Helper.getUserUid(context));

        Map<String, String> taskLaborMap = new HashMap<>();
        for (TaskSymeLix taskLabor : taskLaborTypes) {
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
                taskCompletionSource.setResult(true);

            }
        });
        return taskCompletionSource.getTask();
    }

    public static void addTaskToCompletedList(Context context, Nugget nugget) {
        String org_ = DataUtils.getOrganization(context);

        DatabaseReference ref = clientOrgRef(context).child(org_).child("completedTasks").child(Helper.getUserUid(context)).child(nugget.getKey());
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("author", nugget.getAuthor());
        task.put("classificationType", nugget.getClassificationType());
        // All three timestamps are the server's write time.
        task.put("createdAt", ServerValue.TIMESTAMP);
        task.put("refreshedAt", ServerValue.TIMESTAMP);
        task.put("consumedAt", ServerValue.TIMESTAMP);
        ref.setValue(task);
    }

    /**
     * Three separate writes with no transaction. A reader may see some of them applied before the
     * others, and payload/tasks is replaced as a whole list.
     */
    public static void addTasksToNugget(Context context, String nuggetKey, List<String> taskList) {
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("payload").child("tasks").setValue(taskList);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("published").setValue(true);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("type").setValue("tasklist");
    }

    /**
     * Uses the no-argument getUserUid and the default Firebase app. If that app is null, the
     * method returns without sending the request.
     */
    public static void addUserToGroup(String group) {
        Map<String, Object> addUsersToGroup = new HashMap<>();
        List<String> users = new ArrayList();
        String uid = getUserUid();
        users.add(uid);
        addUsersToGroup.put("group", group);
        addUsersToGroup.put("users", users);
        if (KnowNuggetsSDK.getInstance().getFirebaseApp() == null)
            return;
        // Queues a request under addUsersToGroup instead of changing group membership directly.
        // The push gives each request its own key.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getReference()
                .child("addUsersToGroup").push().setValue(addUsersToGroup);
    }

    static void updateImageAndText(Context context, ImageView imageView, TextView textView, boolean likedByUser) {
        setLikeIcon(context, imageView, textView, likedByUser);
    }

    static void updateImage(Context context, ImageView imageView, boolean likedByUser) {
        setHeartIcon(context, imageView, likedByUser);
    }

    public static Task<String> checkIn(final Context context, double latitude, double longitude, String address, final byte[] imgBytes) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(Helper.getUserUid(context)).push();
        // The push key of the new attendance event is also the image file name, so each event and
        // its photo share one id, as in "<key>.jpg".
        final String imgKey = databaseReference.getKey();

        // The cached user is filled from shared preferences only when it is null; after that the
        // cached value is reused, and its organization picks the storage folder.
        if (user == null) {
            user = getUserFromSharedPrefs(context);
        }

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
                taskCompletionSource.setError(exception);
            }
        });

        return taskCompletionSource.getTask();
    }

    public static Task<String> checkInOld(final Context context, double latitude, double longitude, String address, final byte[] imgBytes, final String project, final ArrayList<String> beacons, final KBeacon nearestBeacon, final boolean isInaccurate) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(Helper.getUserUid(context)).push();
        final String imgKey = databaseReference.getKey();

        // Relies on Helper.user already being set, because this method does not load it from
        // shared preferences the way checkIn does.
        final StorageReference allUsersRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(imgKey + ".jpg");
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
                        if (isInaccurate) {
                            eventLocation.put("inaccurate", true);
                        }
                        eventImage.put("bucket", options.getStorageBucket());
                        eventImage.put("contentType", "image/jpeg");
                        eventImage.put("size", imgBytes.length);
                        eventImage.put("url", imgUrl);
                        // Three cases. With beacons in range and a nearest one known, its name,
                        // place and id are stored. With beacons in range but none nearest, "None"
                        // is stored for beaconNearMe. With no beacons, "None" is stored for
                        // beaconsRanging.
                        if (beacons.size() > 0 && nearestBeacon != null) {
                            nearestBeaconInfo.put("beaconName", nearestBeacon.getName());
                            nearestBeaconInfo.put("beaconPlace", nearestBeacon.getPlaceName());
                            nearestBeaconInfo.put("beaconID", nearestBeacon.getId());
                            checkInEvent.put("beaconNearMe", nearestBeaconInfo);
                            checkInEvent.put("beaconsRanging", beacons);
                            checkInEvent.put("event", "checkIn");
                            checkInEvent.put("project", project);
                            checkInEvent.put("location", eventLocation);
                            // ServerValue.TIMESTAMP is filled in by the server, unlike checkIn and
                            // checkOut, which store the device clock.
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
                // When the upload fails, the event still goes under the same push key, and the
                // image map holds an error text and this fixed URL in place of bucket, content
                // type and size.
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
                // The returned task fails even though the check-in event has already been written,
                // so a caller that sees an error should not write the check-in again.
                taskCompletionSource.setError(e);
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Checkout is written without an image and is not awaited. It uses the device clock for
     * createdAt.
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
     * Resolves true if this user has an entry under the shared progress for this segment.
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
     * Resolves true if any progress exists for this user on the nugget. A cancelled read fails the
     * task; trySetError does not throw if the task has already completed.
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
     * Root under which every organization-scoped path in this class is built, using the
     * organization from DataUtils.
     */
    public static DatabaseReference clientOrgRef(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations");
    }

}
