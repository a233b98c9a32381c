package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.nugget.stats.NuggetStats;
import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.OverallLeaderboardResponse;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

import j$.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Helper {

    public static User user;
    private static final Set<String> syncedUserIds = ConcurrentHashMap.newKeySet();

    private static void setHeartIcon(Context context, ImageView iv_heart, boolean isLiked) {
        if (isLiked) {
            iv_heart.setImageResource(R.drawable.kn_iv_heart_primarycolor);
        } else {
            iv_heart.setImageResource(R.drawable.kn_iv_heart_grey);
        }
    }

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

        // This entry is keyed by nugget and user, so repeat likes by the same user overwrite one
        // createdAt. The likeRequest push below adds a new entry on every call.
        dbRefAnalytics.child("likes").child(nugget.getKey()).child(getUserUid(context)).child("createdAt").setValue(date.getTime());
        dbRefAnalytics.child("likeRequest").push().setValue(map);

        // The new count is the displayed text plus one, not a value read from the database.
        int likes = Integer.parseInt(tv_like_count.getText().toString()) + 1;

        tv_like_count.setText(Integer.toString(likes));
        nugget.setLikes(likes);

        NuggetStats.updateNugget(nugget);
    }

    /**
     * This variant never fails. A null or empty id, a missing node, a parse error or a cancelled
     * read all complete with an empty User.
     */
    public static Task<User> getUser(Context context, String userId) {
        TaskCompletionSource<User> userCompletionSource = new TaskCompletionSource<>();
        if (userId == null || userId.isEmpty()) {
            userCompletionSource.setResult(new User());
            return userCompletionSource.getTask();
        }
        String org = DataUtils.getOrganization(context);
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(org).child("users").child(userId);
        // The set only accepts an id once per process, so keepSynced is turned on once per user.
        // Being a concurrent key set, only one of two parallel callers sees add succeed.
        if (syncedUserIds.add(userId)) {
            dbRef.keepSynced(true);
        }
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // Removing the listener on its first callback makes this a one-shot read. With
                // keepSynced on, that first callback may be served from the local cache.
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
                    // The task may already hold a result, and setting it twice throws. So the
                    // result is only set while the task is still open, in the catch branch too.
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

    public static Task<List<Group>> getMyGroups(Context context, String userId) {
        TaskCompletionSource<List<Group>> userCompletionSource = new TaskCompletionSource<>();

        final List<Group> groupList = new ArrayList<>();

        String org = DataUtils.getOrganization(context);
        // Reads the single node groups/<userId>, so the list holds at most one group. It is empty
        // when the node has no value.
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
                // A cancelled read fails the task with the database error.
                userCompletionSource.trySetError(databaseError.toException());
            }
        });

        return userCompletionSource.getTask();
    }

    public static void checkOut(Context context, double latitude, double longitude, String locationName, String project, ArrayList<String> beaconsForSending, KBeacon previousNearestBeacon, boolean inaccurate, User user) {
        // The record goes under the passed user's key, or under the signed-in uid when no user is
        // given.
        String userId = user == null ? getUserUid(context) : user.getKey();

        Date date = new Date();

        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, Object> mapLocation = new HashMap<>();
        HashMap<String, Object> mapBeacon = new HashMap<>();
        mapLocation.put("latitude", latitude);
        mapLocation.put("longitude", longitude);
        mapLocation.put("address", locationName);
        // The inaccurate key is only present when true. It is never written as false.
        if (inaccurate) {
            mapLocation.put("inaccurate", true);
        }


        // Three payload shapes are written. With ranged beacons and a nearest beacon, beaconNearMe
        // is a map. With ranged beacons but no nearest beacon, beaconNearMe is "None". With no
        // ranged beacons, beaconsRanging is "None" and there is no beaconNearMe key.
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
                // ServerValue.TIMESTAMP is replaced by the server's time on write, not the device
                // clock.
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

    public static Task<String> checkOut(Context context, double latitude, double longitude, String locationName, byte[] imageBytes, String project, ArrayList<String> beaconsForSending, KBeacon previousNearestBeacon, boolean inaccurate, User user, String department) {

        if (Helper.user == null) {
            Helper.user = getUserFromSharedPrefs(context);
        }

        String userId = user == null ? getUserUid(context) : user.getKey();
        TaskCompletionSource<String> userCompletionSource = new TaskCompletionSource<>();

        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        FirebaseOptions options = firebaseApp.getOptions();
        DatabaseReference attendanceEventsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(userId);
        DatabaseReference dbAttendance = attendanceEventsRef.push();

        // The push key is created locally before anything is written. The same id names the
        // attendance record and the uploaded file, and it is reused later to overwrite that
        // record's image child.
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

        // The record with the placeholder image is written before the upload starts. The check-out
        // event therefore exists even when the upload never succeeds.
        dbAttendance.setValue(map);

        StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket());
        // Storage path is bucket/organization/signed-in uid/pushId.jpg. The organization comes
        // from Helper.user, which is filled from shared prefs above when it was null. The database
        // record, by contrast, is keyed by userId, which may be a passed user.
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

                        DatabaseReference dbAttendanceNewEvent = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(userId).child(newPushId).child("image");
                        // Replaces the whole placeholder image map, including its error key, with
                        // the real bucket, type, byte size and download URL.
                        dbAttendanceNewEvent.setValue(actualImageMap);

                        // The task result is the download URL. An upload failure completes it with
                        // that exception instead.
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

    public static Task<MyCourses> getCourseUnderUserFeedWithCancellationToken(Context context, String courseId, String classificationType, CancellationToken cancellationToken, String tabName) {
        TaskCompletionSource<MyCourses> courseCompletionSource = new TaskCompletionSource<>();

        // When getUser(context) gives null, the returned task is never completed.
        if (getUser(context) == null) {
            return courseCompletionSource.getTask();
        }

        String org = DataUtils.getOrganization(context);
        final DatabaseReference dbCourse;
        // Only "myCourses", in any letter case, reads the open userFeed entry. Any other tab name
        // reads completedFeed.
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
                // The listener is already removed, so a cancelled request returns here and leaves
                // the task uncompleted.
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    return;
                }
                // A missing node, an invalid course and a parse error all complete with null
                // rather than an error.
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
                    // trySetError leaves an already completed task alone. The catch covers a
                    // completion that throws.
                    courseCompletionSource.trySetError(databaseError.toException());
                } catch (IllegalStateException ignored) {
                    //no-op
                }
            }
        });
        return courseCompletionSource.getTask();
    }

    public static Task<List<User>> getLeaderboard(Context context, int skip, int length) {
        TaskCompletionSource<List<User>> usersCompletionList = new TaskCompletionSource<>();

        HashMap<String, Object> map = new HashMap<>();
        map.put("createdAt", System.currentTimeMillis());

        // The organization comes from the in-memory user, else from shared prefs. It is left out
        // of the request when neither exists.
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
        // Request/response exchange: the request is pushed under a fresh key, and the reply is
        // expected at response/<same key>. Callbacks with no value yet are ignored until the reply
        // node is written.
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
                // Cancellation only fails the task if a response has not already completed it.
                if (!usersCompletionList.getTask().isCompleted()) {
                    usersCompletionList.trySetError(databaseError.toException());
                }
            }
        });

        return usersCompletionList.getTask();
    }

    public static void recordConsumptionEvent(Context context, Nugget nugget, String parentId) {
        // Without an app instance, no event and no progress are written.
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

            // Marks this nugget completed in the course's progress and bumps refreshedAt to the
            // device time. The analytics event above also uses device time.
            Helper.clientOrgRef(context).child(org).child("userFeed").child(getUserUid(context)).child("course")
                    .child(parentId).child("progress").child(nugget.getKey()).child("status").setValue("completed");
            Helper.clientOrgRef(context).child(org).child("userFeed").child(getUserUid(context)).child("course")
                    .child(parentId).child("refreshedAt").setValue(new Date().getTime());
        }
    }

    public static void recordAcknowledge(Context context, Nugget nugget, String parentId) {
        // Nothing is recorded when the app instance or the nugget is null.
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null && nugget != null) {
            DatabaseReference dbRefAnalytics = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();

            HashMap<String, Object> map = new HashMap<>();
            map.put("nuggetId", nugget.getKey());
            map.put("userId", getUserUid(context));
            map.put("event", "agreed");
            // One server timestamp placeholder is used for both writes. Each write gets the server
            // time at which it is applied, so the two values can differ slightly.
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

    public static void recordReceptionEventForFeed(Context context, Nugget nugget, String userId) {
        Log.d("onNewNuggetShared", "record recep in");
        if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
            DatabaseReference dbRefAnalytics = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
            Date date = new Date();

            HashMap<String, Object> map = new HashMap<>();
            map.put("nuggetId", nugget.getKey());
            // Falls back to the signed-in uid when no userId, or an empty one, is passed.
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
     * This variant behaves differently from the one above. A missing node cancels the task, a
     * parse or null failure sets an error, and a cancelled read sets the database error.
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

        // A width of 0 or 1 never needs padding, so the value is appended as is.
        if (digits > 1) {
            int magnitude = 1;
            // Counts the value's decimal digits, but stops counting once it reaches the target
            // width, since no padding is needed past that. For example, 42 gives 2.
            for (long placeValue = value; placeValue > 9 && magnitude < digits; placeValue /= 10) {
                magnitude++;
            }

            // Pads with digits minus magnitude zeros. With digits 4 and value 42, two zeros are
            // added, giving "0042". A value longer than the width, such as 12345 with digits 3,
            // gets no padding and is appended whole, not cut.
            for (int i = magnitude; i < digits; i++) {
                builder.append('0');
            }
        }

        builder.append(value);
    }

}
