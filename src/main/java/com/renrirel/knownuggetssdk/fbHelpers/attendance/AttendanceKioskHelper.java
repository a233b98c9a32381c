/*
 * Records kiosk attendance check-ins and check-outs in the Firebase Realtime Database, optionally
 * with a photo in Firebase Storage, and returns each as a bolts Task. The photo methods share one
 * order: choose the event node, start the upload, arm a ten-second Handler timeout, write the
 * event map, then fetch the download URL and write an image child under that event. The
 * without-location overloads that take an image fall back to their image-less twins when the byte
 * array is empty. Every event map follows the same beacon, project and department rules, and
 * getRangingList turns the ranging beacons into short-keyed maps.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * All members are static; the only shared state these methods touch is Helper.user, which the two
 * kiosk methods read and may fill in.
 */
public class AttendanceKioskHelper {
    /**
     * Ten thousand milliseconds, counted from the start of the upload. In kioskCheckOut it also
     * covers the download-URL fetch, because that method clears the timer only once the URL
     * arrives.
     */
    private static final int IMAGE_UPLOAD_TIMEOUT = 10 * 1000; // 10s
    /**
     * Code put on the KNSDKException when an upload, a URL fetch or a database write reports
     * failure; callers can compare the exception's code against this value.
     */
    public static final int FAILURE_CALLBACK_ERROR = 752;
    /**
     * Code put on the KNSDKException when the timeout runnable fires before the step it guards has
     * finished.
     */
    public static final int TIMEOUT_ERROR = 750;

    /**
     * Checks a user in at a kiosk with location and photo, and resolves with the image's download
     * URL, not the event key. It must be called on a thread that has a Looper, because new
     * Handler() binds to the current thread's Looper and throws without one. image and
     * beaconsRanging must be non-null, because the code reads their length and size.
     */
    public static bolts.Task<String> kioskCheckIn(final Context applicationContext,
                                                  final double latitude,
                                                  final double longitude,
                                                  final String formattedAddress,
                                                  final byte[] image,
                                                  final String project,
                                                  final ArrayList<KBeacon> beaconsRanging,
                                                  final KBeacon beaconNearMe,
                                                  final boolean inaccurate,
                                                  User kioskUser,
                                                  String department,
                                                  HashMap<String, Object> kioskDetails) {
        // Fills the shared static user from shared preferences on first use. Both the database
        // path and the storage path read the organization from it below, so it must be set before
        // they are built.
        if (Helper.user == null) {
            Helper.user = Helper.getUserFromSharedPrefs(applicationContext);
        }
        // Without a kiosk user the event goes under the device's signed-in uid; with one, it goes
        // under that user's key.
        String userKey = kioskUser == null ? Helper.getUserUid(applicationContext) : kioskUser.getKey();
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(applicationContext).getOptions();
        // push() makes a unique, time-ordered child key on the client with no network round trip,
        // so eventKey is known before anything is written.
        final DatabaseReference eventRef = Helper.clientOrgRef(applicationContext)
                .child(Helper.user.getOrganization())
                .child("attendanceEvents")
                .child(userKey).push();
        final String eventKey = eventRef.getKey();

        // The photo folder is the signed-in user's uid, not userKey, so a check-in made for a
        // kiosk user still stores its photo under the device user's folder. The file name reuses
        // the event key, so a key -Nx1 gives -Nx1.jpg.
        StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(applicationContext)).getReferenceFromUrl("gs://" + options.getStorageBucket());
        final StorageReference imageStorage =
                storageReference.child(Helper.user.getOrganization())
                        .child(Helper.getUserUid(applicationContext))
                        .child(eventKey + ".jpg");

        // The upload starts at once. The listeners attached below still receive the outcome,
        // because Play services tasks pass results to listeners added after completion.
        final UploadTask task = imageStorage.putBytes(image);

        //set the timeout
        final Handler timeoutHandler = new Handler();
        // When this is called on the main thread, this runnable and the Firebase listeners, which
        // are added without an executor, all run on that one thread. They never interleave, and
        // that is what keeps the isCompleted checks in the listeners reliable.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancelling stops a late upload from reaching the success listener and writing an
                // event for a check-in the caller was already told had timed out.
                task.cancel();

                // This call has no isCompleted guard. It relies on the success and failure
                // listeners having removed this runnable before they complete the task themselves.
                taskSource.setError(new KNSDKException("Timed out", TIMEOUT_ERROR));

                //so that repeated set results dont occur !
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }, IMAGE_UPLOAD_TIMEOUT);

        // Runs only after the photo is stored, so the attendance event is written only when the
        // upload has succeeded.
        task.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Disarms the timeout first. From here on only the URL fetch can fail, and that
                // failure has its own listener.
                timeoutHandler.removeCallbacksAndMessages(null);

                HashMap<String, Object> eventMap = new HashMap<>();

                // Location is a nested map. The inaccurate key is added only when true, so an
                // absent key means the fix was not flagged.
                HashMap<String, Object> location = new HashMap<>();
                HashMap<String, Object> beaconNear = new HashMap<>();
                location.put("latitude", latitude);
                location.put("longitude", longitude);
                location.put("address", formattedAddress);
                if (inaccurate) {
                    location.put("inaccurate", true);
                }

                // There are three shapes. An empty ranging list gives beaconsRanging "None" and no
                // beaconNearMe key. A non-empty list with no nearest beacon gives beaconNearMe
                // "None" plus the list. A non-empty list with a nearest beacon gives a
                // name/place/id map plus the list. The other fields are the same in all three.
                if (beaconsRanging.size() > 0) {
                    if (beaconNearMe != null) {
                        beaconNear.put("beaconName", beaconNearMe.getName());
                        beaconNear.put("beaconPlace", beaconNearMe.getPlaceName());
                        beaconNear.put("beaconID", beaconNearMe.getId());
                        eventMap.put("beaconNearMe", beaconNear);
                        eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                        eventMap.put("event", "checkIn");
                        eventMap.put("project", project);
                        eventMap.put("location", location);
                        // ServerValue.TIMESTAMP is a placeholder that the database replaces with
                        // its own epoch milliseconds, so createdAt does not depend on the kiosk's
                        // clock.
                        eventMap.put("createdAt", ServerValue.TIMESTAMP);
                        eventMap.put("department", department);
                    } else {
                        eventMap.put("beaconNearMe", "None");
                        eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                        eventMap.put("event", "checkIn");
                        eventMap.put("project", project);
                        eventMap.put("location", location);
                        eventMap.put("createdAt", ServerValue.TIMESTAMP);
                        eventMap.put("department", department);
                    }
                } else {
                    eventMap.put("beaconsRanging", "None");
                    eventMap.put("event", "checkIn");
                    eventMap.put("project", project);
                    eventMap.put("location", location);
                    eventMap.put("createdAt", ServerValue.TIMESTAMP);
                    eventMap.put("department", department);
                }

                // Set after the branches, so every kiosk event carries the flag whatever its
                // beacon shape.
                eventMap.put("kiosk", true);
                // kioskDetails is attached only when there is a department. For example,
                // department null or "" leaves it out, while "Sales" puts in whatever kioskDetails
                // holds.
                if (department != null && !department.isEmpty()) {
                    eventMap.put("kioskDetails", kioskDetails);
                }

                // setValue replaces the whole node. It is issued before the image write below, so
                // that when both address the same event node it cannot wipe out the image child.
                // This write's own outcome is not awaited.
                eventRef.setValue(eventMap);

                // A download URL exists only once the upload has finished, which is why this fetch
                // is nested in the upload's success listener.
                imageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String imageUrl = uri.toString();
                        HashMap<String, Object> imageDetails = new HashMap<>();
                        // size is the length of the byte array passed in, and contentType is
                        // always image/jpeg whatever the bytes contain.
                        imageDetails.put("bucket", options.getStorageBucket());
                        imageDetails.put("contentType", "image/jpeg");
                        imageDetails.put("size", image.length);
                        imageDetails.put("url", imageUrl);
                        // Builds the image path from the app's database root: clientOrganizations,
                        // organization, attendanceEvents, userKey, eventKey, then image.
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(applicationContext)).getReference().child("clientOrganizations")
                                .child(Helper.user.getOrganization())
                                .child("attendanceEvents")
                                .child(userKey)
                                .child(eventKey)
                                .child("image")
                                .setValue(imageDetails);

                        // The caller receives the public download URL; this method does not hand
                        // back the event key.
                        taskSource.setResult(imageUrl);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The guard skips a second completion, because a bolts
                        // TaskCompletionSource throws when its result is set twice.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // An upload failure disarms the timeout and reports the storage error's message
                // with FAILURE_CALLBACK_ERROR, unless the timeout has already failed the task.
                timeoutHandler.removeCallbacksAndMessages(null);
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                }
            }
        });

        // Returned at once; the result arrives later through the listeners above.
        return taskSource.getTask();
    }

    /**
     * Checks a user out at a kiosk with location and photo, and resolves with the image's download
     * URL. Unlike kioskCheckIn, it writes the event only after the URL arrives, so the timeout
     * covers both the upload and the URL fetch. The same Looper and non-null rules apply.
     */
    public static bolts.Task<String> kioskCheckOut(final Context context,
                                                   final double latitude,
                                                   final double longitude,
                                                   final String formattedAddress,
                                                   final byte[] image,
                                                   final String project,
                                                   final ArrayList<KBeacon> beaconsRanging,
                                                   final KBeacon beaconNearMe,
                                                   final boolean inaccurate,
                                                   User kioskUser,
                                                   String department,
                                                   HashMap<String, Object> kioskDetails) {
        // Same lazy load of the shared user as in check-in; the organization in both paths below
        // depends on it.
        if (Helper.user == null) {
            Helper.user = Helper.getUserFromSharedPrefs(context);
        }
        // The event owner is chosen as in check-in: the kiosk user's key when one is given,
        // otherwise the signed-in uid.
        String userKey = kioskUser == null ? Helper.getUserUid(context) : kioskUser.getKey();
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // A fresh pushed key gives each check-out its own node beside the user's earlier events.
        final DatabaseReference eventRef = Helper.clientOrgRef(context)
                .child(Helper.user.getOrganization())
                .child("attendanceEvents")
                .child(userKey).push();
        final String eventRefKey = eventRef.getKey();
        // As in check-in, the photo goes in the signed-in uid's folder while the event node uses
        // userKey; the file name stem is the pushed key.
        final StorageReference imageStorage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(Helper.user.getOrganization())
                .child(Helper.getUserUid(context))
                .child(eventRefKey + ".jpg");

        final UploadTask task = imageStorage.putBytes(image);

        //set the timeout
        final Handler timeoutHandler = new Handler();
        // The timer stays armed while the URL is fetched. If it fires then, the upload is already
        // done and cancel() has nothing to stop, but the task still fails with TIMEOUT_ERROR. The
        // later URL listener still writes the event but skips setResult.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.cancel();

                taskSource.setError(new KNSDKException("Timed out", TIMEOUT_ERROR));

                //so that repeated set results dont occur !
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }, IMAGE_UPLOAD_TIMEOUT);
        // uid holds the same value as userKey and is read by the image write inside the nested
        // listener.
        final String uid = userKey;
        // On upload success this listener only requests the URL; building and writing the event
        // waits for that URL.
        task.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // This fetch has only a success listener. If it fails, the still-armed timeout is
                // what completes the task, with TIMEOUT_ERROR.
                imageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // The timer is disarmed here, once both the upload and the URL fetch have
                        // succeeded.
                        timeoutHandler.removeCallbacksAndMessages(null);

                        HashMap<String, Object> eventMap = new HashMap<>();

                        HashMap<String, Object> location = new HashMap<>();
                        HashMap<String, Object> beaconNear = new HashMap<>();
                        location.put("latitude", latitude);
                        location.put("longitude", longitude);
                        location.put("address", formattedAddress);
                        if (inaccurate) {
                            location.put("inaccurate", true);
                        }

                        // Same three beacon shapes as in check-in, with event set to "checkOut".
                        if (beaconsRanging.size() > 0) {
                            if (beaconNearMe != null) {
                                beaconNear.put("beaconName", beaconNearMe.getName());
                                beaconNear.put("beaconPlace", beaconNearMe.getPlaceName());
                                beaconNear.put("beaconID", beaconNearMe.getId());
                                eventMap.put("beaconNearMe", beaconNear);
                                eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                                eventMap.put("event", "checkOut");
                                eventMap.put("project", project);
                                eventMap.put("location", location);
                                eventMap.put("createdAt", ServerValue.TIMESTAMP);
                                eventMap.put("department", department);
                            } else {
                                eventMap.put("beaconNearMe", "None");
                                eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                                eventMap.put("event", "checkOut");
                                eventMap.put("project", project);
                                eventMap.put("location", location);
                                eventMap.put("createdAt", ServerValue.TIMESTAMP);
                                eventMap.put("department", department);
                            }
                        } else {
                            eventMap.put("beaconsRanging", "None");
                            eventMap.put("event", "checkOut");
                            eventMap.put("project", project);
                            eventMap.put("location", location);
                            eventMap.put("createdAt", ServerValue.TIMESTAMP);
                            eventMap.put("department", department);
                        }

                        eventMap.put("kiosk", true);

                        // As in check-in, kioskDetails goes in only when the department is
                        // non-null and non-empty.
                        if (department != null && !department.isEmpty()) {
                            eventMap.put("kioskDetails", kioskDetails);
                        }

                        // The event is written before its image child, so this setValue cannot
                        // erase it. Both writes address the same node through Helper.clientOrgRef.
                        eventRef.setValue(eventMap);


                        //Insert Download url
                        String imageUrl = uri.toString();
                        HashMap<String, Object> imageDetails = new HashMap<>();
                        imageDetails.put("bucket", options.getStorageBucket());
                        imageDetails.put("contentType", "image/jpeg");
                        imageDetails.put("size", image.length);
                        imageDetails.put("url", imageUrl);
                        // Path: organization, attendanceEvents, uid, eventRefKey, image. This is
                        // eventRef's node plus the image child.
                        Helper.clientOrgRef(context)
                                .child(Helper.user.getOrganization())
                                .child("attendanceEvents")
                                .child(uid)
                                .child(eventRefKey)
                                .child("image")
                                .setValue(imageDetails);
                        // The guard matters here because the timeout may already have failed the
                        // task while the URL was being fetched.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setResult(imageUrl);
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only the upload's failure is handled here; it disarms the timeout and reports
                // FAILURE_CALLBACK_ERROR unless the task is already done.
                timeoutHandler.removeCallbacksAndMessages(null);
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * Uploads the image and writes a check-in event; without an image only the event is written.
     *
     * @return the key of the new check-in event.
     */
    public static bolts.Task<String> checkInWithoutLocation(final Context applicationContext,
                                                            final byte[] image,
                                                            final String project,
                                                            final ArrayList<KBeacon> beaconsRanging,
                                                            final KBeacon beaconNearMe,
                                                            User kioskUser,
                                                            final String department,
                                                            final String notes,
                                                            final String query,
                                                            final HashMap<String, Object> kioskDetails) {
        // Created before the empty-image check, so both paths hand back a task from this same
        // source.
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        // An empty array means there is no photo. The method then delegates to the image-less
        // overload, which takes query as its second argument, and passes on that overload's key or
        // error. image itself must be non-null.
        if (image.length == 0) {
            checkInWithoutLocation(applicationContext, query, project, beaconsRanging, beaconNearMe, kioskUser, department, notes, kioskDetails).continueWith(new bolts.Continuation<String, Object>() {
                @Override
                public Object then(bolts.Task<String> task) throws Exception {
                    // A faulted inner task passes on its exception unchanged, so the
                    // KNSDKException code from the inner write reaches the caller.
                    if (task.isFaulted()) {
                        taskSource.setError(task.getError());
                        return null;
                    }
                    taskSource.setResult(task.getResult());
                    return null;
                }
            });
            return taskSource.getTask();
        }

        // The organization comes from DataUtils.getUser here, not from the shared Helper.user that
        // the kiosk methods use.
        final User currentUser = DataUtils.getUser(applicationContext);
        final String userKey = kioskUser == null ? Helper.getUserUid(applicationContext) : kioskUser.getKey();
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(applicationContext).getOptions();
        // The pushed key is known locally at once; it names the event node, the photo file and the
        // task's result.
        final DatabaseReference eventRef = Helper.clientOrgRef(applicationContext)
                .child(currentUser.getOrganization())
                .child("attendanceEvents")
                .child(userKey).push();
        final String eventRefKey = eventRef.getKey();
        // The photo goes in the signed-in uid's folder, named after the event key, even when a
        // kiosk user owns the event.
        final StorageReference imageStorage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(applicationContext)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUserUid(applicationContext))
                .child(eventRefKey + ".jpg");

        final UploadTask task = imageStorage.putBytes(image);

        //set the timeout
        final Handler timeoutHandler = new Handler();
        // Unlike the kiosk methods, this timeout checks isCompleted before failing the task, so it
        // cannot collide with a completion that is already set.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.cancel();
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(new KNSDKException("Timed out", TIMEOUT_ERROR));
                }
                //so that repeated set results dont occur !
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }, IMAGE_UPLOAD_TIMEOUT);

        task.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The timer is disarmed as soon as the upload succeeds; the URL fetch that follows
                // has its own failure listener.
                timeoutHandler.removeCallbacksAndMessages(null);

                HashMap<String, Object> eventMap = new HashMap<>();
                HashMap<String, Object> beaconNear = new HashMap<>();

                // Same beacon shapes as in kioskCheckIn, but the map has no location node.
                if (beaconsRanging.size() > 0) {
                    if (beaconNearMe != null) {
                        beaconNear.put("beaconName", beaconNearMe.getName());
                        beaconNear.put("beaconPlace", beaconNearMe.getPlaceName());
                        beaconNear.put("beaconID", beaconNearMe.getId());
                        eventMap.put("beaconNearMe", beaconNear);
                        eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                        eventMap.put("event", "checkIn");
                        eventMap.put("project", project);
                        eventMap.put("createdAt", ServerValue.TIMESTAMP);
                        eventMap.put("department", department);
                    } else {
                        eventMap.put("beaconNearMe", "None");
                        eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                        eventMap.put("event", "checkIn");
                        eventMap.put("project", project);
                        eventMap.put("createdAt", ServerValue.TIMESTAMP);
                        eventMap.put("department", department);
                    }
                } else {
                    eventMap.put("beaconsRanging", "None");
                    eventMap.put("event", "checkIn");
                    eventMap.put("project", project);
                    eventMap.put("createdAt", ServerValue.TIMESTAMP);
                    eventMap.put("department", department);
                }

                // notes and query must be non-null, because isEmpty() is called on them; empty
                // notes add no notes key.
                if (!notes.isEmpty()) {
                    eventMap.put("notes", notes);
                }

                // A non-empty query is stored upper-cased, and joined to a non-empty project as
                // queryEvent. For example, project "P1" and query "ab" give specialField "AB" and
                // queryEvent "P1AB"; with project "" only specialField is set. project must be
                // non-null whenever query is non-empty.
                if (!query.isEmpty()) {
                    eventMap.put("specialField", query.toUpperCase());
                    if (!project.isEmpty()) {
                        eventMap.put("queryEvent", project + query.toUpperCase());
                    }
                }

                eventMap.put("kiosk", true);

                if (department != null && !department.isEmpty()) {
                    eventMap.put("kioskDetails", kioskDetails);
                }

                // Written before the image child for the same reason as in kioskCheckIn. Its
                // outcome is not awaited, so the returned task reflects only the upload and URL
                // steps.
                eventRef.setValue(eventMap);

                imageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String imageUrl = uri.toString();
                        HashMap<String, Object> imageDetails = new HashMap<>();
                        imageDetails.put("bucket", options.getStorageBucket());
                        imageDetails.put("contentType", "image/jpeg");
                        imageDetails.put("size", image.length);
                        imageDetails.put("url", imageUrl);
                        // The image child goes under clientOrganizations, organization,
                        // attendanceEvents, userKey, the event key, then image, built from the
                        // database root.
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(applicationContext)).getReference().child("clientOrganizations")
                                .child(currentUser.getOrganization())
                                .child("attendanceEvents")
                                .child(userKey)
                                .child(eventRefKey)
                                .child("image")
                                .setValue(imageDetails);
                        // Resolves with the event key, which a later check-out can pass as its
                        // reference key.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setResult(eventRefKey);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed URL fetch fails the task with FAILURE_CALLBACK_ERROR. By then
                        // the event map has already been written without its image child.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // An upload failure disarms the timer; the guard skips a task that the timeout has
                // already failed.
                timeoutHandler.removeCallbacksAndMessages(null);
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * @return the key of the new check-in event, which a check-out can pass as its reference key to link the two.
     */
    public static bolts.Task<String> checkInWithoutLocation(final Context applicationContext,
                                                            String query,
                                                            String project,
                                                            ArrayList<KBeacon> beaconsRanging,
                                                            KBeacon beaconNearMe,
                                                            User kioskUser,
                                                            String department,
                                                            String notes,
                                                            HashMap<String, Object> kioskDetails) {
        // Writes a photo-less check-in directly. The task completes only once the database accepts
        // or rejects the write, and no timeout applies on this path.
        User currentUser = DataUtils.getUser(applicationContext);
        String userKey = kioskUser == null ? Helper.getUserUid(applicationContext) : kioskUser.getKey();

        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        // This is the user's events parent; the child key is pushed only after the map is built.
        DatabaseReference eventRef = Helper.clientOrgRef(applicationContext)
                .child(currentUser.getOrganization())
                .child("attendanceEvents")
                .child(userKey);
        HashMap<String, Object> eventMap = new HashMap<>();
        HashMap<String, Object> beaconNear = new HashMap<>();

        // Same three beacon shapes as the photo variants, with no location node.
        if (beaconsRanging.size() > 0) {
            if (beaconNearMe != null) {
                beaconNear.put("beaconName", beaconNearMe.getName());
                beaconNear.put("beaconPlace", beaconNearMe.getPlaceName());
                beaconNear.put("beaconID", beaconNearMe.getId());
                eventMap.put("beaconNearMe", beaconNear);
                eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                eventMap.put("event", "checkIn");
                eventMap.put("project", project);
                eventMap.put("createdAt", ServerValue.TIMESTAMP);
                eventMap.put("department", department);
            } else {
                eventMap.put("beaconNearMe", "None");
                eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                eventMap.put("event", "checkIn");
                eventMap.put("project", project);
                eventMap.put("createdAt", ServerValue.TIMESTAMP);
                eventMap.put("department", department);
            }
        } else {
            eventMap.put("beaconsRanging", "None");
            eventMap.put("event", "checkIn");
            eventMap.put("project", project);
            eventMap.put("createdAt", ServerValue.TIMESTAMP);
            eventMap.put("department", department);
        }

        // notes, query and, when query is non-empty, project must be non-null; the same
        // upper-casing rule builds specialField and queryEvent.
        if (!notes.isEmpty()) {
            eventMap.put("notes", notes);
        }

        if (!query.isEmpty()) {
            eventMap.put("specialField", query.toUpperCase());
            if (!project.isEmpty()) {
                eventMap.put("queryEvent", project + query.toUpperCase());
            }
        }

        eventMap.put("kiosk", true);

        // kioskDetails depends on the department, as in every other builder here.
        if (department != null && !department.isEmpty()) {
            eventMap.put("kioskDetails", kioskDetails);
        }

        // push() on the parent gives a fresh unique key locally. The event is then set under it,
        // so this key is both the node name and the task's result.
        final String key = eventRef.push().getKey();
        eventRef.child(key).setValue(eventMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Success resolves with the key. Failure wraps the database exception's message
                // with FAILURE_CALLBACK_ERROR.
                if (task.isSuccessful()) {
                    taskSource.setResult(key);
                } else {
                    taskSource.setError(new KNSDKException(task.getException().getMessage(), FAILURE_CALLBACK_ERROR));
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Checks out with a photo, optionally linked to an earlier check-in through referenceKey, and
     * resolves with the event's node key. The same Looper and non-null rules apply as in the photo
     * check-in.
     */
    public static bolts.Task<String> checkOutWithoutLocation(final Context applicationContext,
                                                             final String referenceKey,
                                                             final byte[] image,
                                                             final String project,
                                                             final ArrayList<KBeacon> beaconsRanging,
                                                             final KBeacon beaconNearMe,
                                                             User kioskUser,
                                                             final String department,
                                                             final String notes,
                                                             final String query,
                                                             final HashMap<String, Object> kioskDetails) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        // An empty image array delegates to the photo-less check-out, passing the same reference
        // key and query, and forwards that overload's result or error.
        if (image.length == 0) {
            checkOutWithoutLocation(applicationContext, referenceKey, project, beaconsRanging, beaconNearMe, kioskUser, department, notes, query, kioskDetails).continueWith(new bolts.Continuation<String, Object>() {
                @Override
                public Object then(bolts.Task<String> task) throws Exception {
                    if (task.isFaulted()) {
                        taskSource.setError(task.getError());
                        return null;
                    }
                    taskSource.setResult(task.getResult());
                    return null;
                }
            });
            return taskSource.getTask();
        }
        // The organization is read from DataUtils.getUser, as in the other without-location
        // methods.
        final User currentUser = DataUtils.getUser(applicationContext);

        final String userKey = kioskUser == null ? Helper.getUserUid(applicationContext) : kioskUser.getKey();
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(applicationContext).getOptions();
        final DatabaseReference eventRef;

        if (referenceKey != null && !referenceKey.isEmpty()) { //the clock-in key is known, store the check-out next to it
            // For example, referenceKey "-Nx1" gives the node "-Nx1||out". That name is also the
            // returned key and the photo's file stem, "-Nx1||out.jpg". A second check-out with the
            // same key replaces the node, because setValue overwrites it.
            eventRef = Helper.clientOrgRef(applicationContext)
                    .child(currentUser.getOrganization())
                    .child("attendanceEvents")
                    .child(userKey)
                    .child(referenceKey + "||" + "out");
        } else { //no clock-in key available, create a new one for the check-out
            eventRef = Helper.clientOrgRef(applicationContext)
                    .child(currentUser.getOrganization())
                    .child("attendanceEvents")
                    .child(userKey).push();
        }
        // This is either the fixed "||out" name or a freshly pushed key, depending on the branch
        // above.
        final String eventRefKey = eventRef.getKey();
        // The storage path uses the signed-in uid as its folder, and the file is named after
        // eventRefKey.
        final StorageReference imageStorage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(applicationContext)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUserUid(applicationContext))
                .child(eventRefKey + ".jpg");

        final UploadTask task = imageStorage.putBytes(image);

        //set the timeout
        final Handler timeoutHandler = new Handler();
        // As in the photo check-in, the timeout checks isCompleted and covers only the upload.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.cancel();
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(new KNSDKException("Timed out", TIMEOUT_ERROR));
                }
                //so that repeated set results dont occur !
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }, IMAGE_UPLOAD_TIMEOUT);

        task.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The timer is disarmed once the photo is stored; the URL fetch reports its own
                // failure.
                timeoutHandler.removeCallbacksAndMessages(null);

                HashMap<String, Object> eventMap = new HashMap<>();
                HashMap<String, Object> beaconNear = new HashMap<>();

                // Same beacon shapes, with event "checkOut" and no location node.
                if (beaconsRanging.size() > 0) {
                    if (beaconNearMe != null) {
                        beaconNear.put("beaconName", beaconNearMe.getName());
                        beaconNear.put("beaconPlace", beaconNearMe.getPlaceName());
                        beaconNear.put("beaconID", beaconNearMe.getId());
                        eventMap.put("beaconNearMe", beaconNear);
                        eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                        eventMap.put("event", "checkOut");
                        eventMap.put("project", project);
                        eventMap.put("createdAt", ServerValue.TIMESTAMP);
                        eventMap.put("department", department);
                    } else {
                        eventMap.put("beaconNearMe", "None");
                        eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                        eventMap.put("event", "checkOut");
                        eventMap.put("project", project);
                        eventMap.put("createdAt", ServerValue.TIMESTAMP);
                        eventMap.put("department", department);
                    }
                } else {
                    eventMap.put("beaconsRanging", "None");
                    eventMap.put("event", "checkOut");
                    eventMap.put("project", project);
                    eventMap.put("createdAt", ServerValue.TIMESTAMP);
                    eventMap.put("department", department);
                }

                if (!notes.isEmpty()) {
                    eventMap.put("notes", notes);
                }

                // The query and project rules are the same as for check-in, so a matching pair
                // shares the same queryEvent value.
                if (!query.isEmpty()) {
                    eventMap.put("specialField", query.toUpperCase());
                    if (!project.isEmpty()) {
                        eventMap.put("queryEvent", project + query.toUpperCase());
                    }
                }

                // The link is also stored inside the event, so readers can find the check-in
                // without parsing the "||out" node name.
                if (referenceKey != null && !referenceKey.isEmpty()) {
                    eventMap.put("clockInReferenceKey", referenceKey);
                }

                eventMap.put("kiosk", true);

                if (department != null && !department.isEmpty()) {
                    eventMap.put("kioskDetails", kioskDetails);
                }

                // Issued before the image write, which targets a child of this same node, so the
                // image is not wiped out.
                eventRef.setValue(eventMap);

                imageStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String imageUrl = uri.toString();
                        HashMap<String, Object> imageDetails = new HashMap<>();
                        imageDetails.put("bucket", options.getStorageBucket());
                        imageDetails.put("contentType", "image/jpeg");
                        imageDetails.put("size", image.length);
                        imageDetails.put("url", imageUrl);
                        // Same event node as eventRef: organization, attendanceEvents, userKey,
                        // eventRefKey, then the image child.
                        Helper.clientOrgRef(applicationContext)
                                .child(currentUser.getOrganization())
                                .child("attendanceEvents")
                                .child(userKey)
                                .child(eventRefKey)
                                .child("image")
                                .setValue(imageDetails);

                        // Resolves with the node key: the "||out" form when a reference key was
                        // given, otherwise the pushed key.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setResult(eventRefKey);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A URL failure reports FAILURE_CALLBACK_ERROR; the event written above
                        // stays without an image child.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // An upload failure disarms the timeout and fails the task unless the timeout got
                // there first.
                timeoutHandler.removeCallbacksAndMessages(null);
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(new KNSDKException(e.getMessage(), FAILURE_CALLBACK_ERROR));
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Writes a photo-less check-out and resolves with the fixed string "OnComplete", not the node
     * key, once the database accepts the write. No timeout applies.
     */
    public static bolts.Task<String> checkOutWithoutLocation(final Context applicationContext,
                                                             String referenceKey,
                                                             String project,
                                                             ArrayList<KBeacon> beaconsRanging,
                                                             KBeacon beaconNearMe,
                                                             User kioskUser,
                                                             String department,
                                                             String notes,
                                                             String query,
                                                             HashMap<String, Object> kioskDetails) {
        User currentUser = DataUtils.getUser(applicationContext);
        String userKey = kioskUser == null ? Helper.getUserUid(applicationContext) : kioskUser.getKey();
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        KnowNuggetsSDK.getInstance().getAppInstance(applicationContext).getOptions();
        // This is the user's events parent; which child receives the event is chosen only at the
        // write below.
        DatabaseReference eventRef = Helper.clientOrgRef(applicationContext)
                .child(currentUser.getOrganization())
                .child("attendanceEvents")
                .child(userKey);
        HashMap<String, Object> eventMap = new HashMap<>();
        HashMap<String, Object> beaconNear = new HashMap<>();

        // Same three beacon shapes as every other builder, with event "checkOut".
        if (beaconsRanging.size() > 0) {
            if (beaconNearMe != null) {
                beaconNear.put("beaconName", beaconNearMe.getName());
                beaconNear.put("beaconPlace", beaconNearMe.getPlaceName());
                beaconNear.put("beaconID", beaconNearMe.getId());
                eventMap.put("beaconNearMe", beaconNear);
                eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                eventMap.put("event", "checkOut");
                eventMap.put("project", project);
                eventMap.put("createdAt", ServerValue.TIMESTAMP);
                eventMap.put("department", department);
            } else {
                eventMap.put("beaconNearMe", "None");
                eventMap.put("beaconsRanging", getRangingList(beaconsRanging));
                eventMap.put("event", "checkOut");
                eventMap.put("project", project);
                eventMap.put("createdAt", ServerValue.TIMESTAMP);
                eventMap.put("department", department);
            }
        } else {
            eventMap.put("beaconsRanging", "None");
            eventMap.put("event", "checkOut");
            eventMap.put("project", project);
            eventMap.put("createdAt", ServerValue.TIMESTAMP);
            eventMap.put("department", department);
        }

        // notes and query must be non-null; project must be non-null when query is non-empty.
        if (!notes.isEmpty()) {
            eventMap.put("notes", notes);
        }

        if (!query.isEmpty()) {
            eventMap.put("specialField", query.toUpperCase());
            if (!project.isEmpty()) {
                eventMap.put("queryEvent", project + query.toUpperCase());
            }
        }
        // Only a non-empty reference key adds the link field; null and "" are treated alike.
        if (referenceKey != null && !referenceKey.isEmpty()) {
            eventMap.put("clockInReferenceKey", referenceKey);
        }

        eventMap.put("kiosk", true);

        // kioskDetails is included only for a non-empty department.
        if (department != null && !department.isEmpty()) {
            eventMap.put("kioskDetails", kioskDetails);
        }

        // with a clock-in key the check-out is stored next to it, else under a new key
        (referenceKey != null && !referenceKey.isEmpty() ? eventRef.child(referenceKey + "||" + "out") : eventRef.push())
                .setValue(eventMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On success the caller gets no key back. On failure the database message is
                // wrapped with FAILURE_CALLBACK_ERROR.
                if (task.isSuccessful()) {
                    taskSource.setResult("OnComplete");
                } else {
                    taskSource.setError(new KNSDKException(task.getException().getMessage(), FAILURE_CALLBACK_ERROR));
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * Turns each ranging beacon into a map with one-letter keys: b battery, id serial number, n
     * name, p place, r RSSI, and t the device time in epoch milliseconds. The output order follows
     * the input, and an empty input gives an empty list.
     */
    private static ArrayList<HashMap<String, Object>> getRangingList(ArrayList<KBeacon> beaconsRanging) {
        ArrayList<HashMap<String, Object>> bR = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < beaconsRanging.size(); i++) {
            HashMap<String, Object> ranging = new HashMap<>();
            ranging.put("b", beaconsRanging.get(i).getBattery());
            ranging.put("id", beaconsRanging.get(i).getSerialNumber());
            ranging.put("n", beaconsRanging.get(i).getName());
            ranging.put("p", beaconsRanging.get(i).getPlaceName());
            ranging.put("r", beaconsRanging.get(i).getRSSI());
            // Each entry takes the kiosk clock at build time, read separately per beacon. In the
            // photo methods that time falls after the upload, unlike createdAt, which is server
            // time.
            ranging.put("t", new Date().getTime());
            // Index i always equals the list's current size, so this call appends.
            bR.add(i, ranging);
        }
        return bR;
    }
}
