package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import j$.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Helper {

    /**
     * Cached profile. postComment falls back to shared preferences when it is null.
     */
    public static User user;
    private static final Set syncedUserIds = ConcurrentHashMap.newKeySet();

    /**
     * Returns null when nobody is signed in or when the lookup throws.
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
     * With no signed-in user, or if the lookup throws, the initial fallback string is returned.
     * Callers then build paths with that segment.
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
     * appKey names a registered FirebaseApp. FirebaseApp.getInstance throws IllegalStateException
     * if none is registered under that name.
     */
    public static DatabaseReference clientOrgRef(String appKey) {
        return FirebaseDatabase.getInstance(FirebaseApp.getInstance(appKey)).getReference().child("clientOrganizations");
    }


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
                        // The cast assumes the node holds an integer, which Firebase returns as
                        // Long. A fractional value would throw ClassCastException. Negative counts
                        // are not shown.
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
        // keepSynced keeps this path cached and synced even when no listener is attached, so the
        // like state is available offline.
        likeQuery.keepSynced(true);
        likeQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d("liked", dataSnapshot.getValue() + "");

                // Any value under likes/<nugget>/<uid> means liked. Both the icon and the feed's
                // flag follow every change.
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

    private static void setLikeIcon(Context context, ImageView likeImage, TextView likeText, boolean isLiked) {
        if (isLiked) {
            likeImage.setImageResource(R.drawable.like_active);
        } else {
            likeImage.setImageResource(R.drawable.like_inactive);
        }
    }

    public static void saveUserOrganization(Context context, Organization userOrganization) {
        // Mode 0 is MODE_PRIVATE. This is the same KN_PREFS file that saveGCPkeyInPref writes to.
        SharedPreferences sharedPreferences = context.getSharedPreferences("KN_PREFS", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("USERORGANIZATION", gson.toJson(userOrganization));
        editor.apply();
    }


    public static void saveGCPkeyInPref(Context context, String NodeInfoString) {
        SharedPreferences prefs = context.getSharedPreferences("KN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("knGcpKey", NodeInfoString);
        editor.apply();
    }


    public static Task<DatabaseReference> postComment(Context context, Nugget nugget, String comment, boolean incrementCountDirectly) {
        final TaskCompletionSource<DatabaseReference> ts = new TaskCompletionSource<>();
        String organisation = DataUtils.getOrganization(context);
        // push() generates a unique, time-ordered key on the client before anything is written.
        DatabaseReference commentsRef = clientOrgRef(context)
                .child(organisation)
                .child("comments")
                .child(nugget.getKey()).push();

        // Requires a cached user, either in the static field or in shared preferences. The display
        // name is built from its first and last name.
        User myUser = user;
        if (myUser == null) {
            myUser = getUserFromSharedPrefs(context);
        }
        // Either a commentRequest record is queued for server-side handling, or the nugget's
        // comment counter is raised in place. ServerValue.increment adds atomically on the server,
        // so concurrent comments are not lost.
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

        // The returned task reflects only this comment write. The request or counter update above
        // is sent without waiting for its outcome.
        commentsRef.setValue(map, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                ts.setError(databaseError.toException());
            } else {
                ts.setResult(databaseReference);
            }
        });

        return ts.getTask();

    }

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

                            // The counter must be stored as an integer so that the cast to Long
                            // holds.
                            textView.setText(((Long) dataSnapshot.getValue()).toString());
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    public static void setPreferredLanguage(Context context, String lang) {
        String organization = DataUtils.getOrganization(context);
        // Stored under the current user's preferences within the organization.
        DatabaseReference mRef = clientOrgRef(context).child(organization)
                .child("users").child(getUserUid(context)).child("preferences").child("prefLang");
        mRef.setValue(lang);

    }

    public static void setPayloadMap(HashMap<String, Object> hashMap, Nugget nugget) {

        if (hashMap != null && nugget != null) {
            // The payload is replaced only when it arrives as a HashMap. Any other type leaves it
            // unchanged. The nugget must already have a payload object.
            if (hashMap.containsKey("payload") && hashMap.get("payload") instanceof HashMap) {
                nugget.getPayload().setPayloadMap((HashMap) hashMap.get("payload"));
            }
        }
    }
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
        // Any content type containing "gif" is stored as .gif and every other type as .jpeg. With
        // taskId "t1" and index 2 the object name is "t1_progress_2" followed by a random UUID and
        // the extension, with no separator before the UUID.
        final String ext = (contentType.contains("gif")) ? ".gif" : ".jpeg";

        // Fills the shared static user from shared preferences as a side effect, so later callers
        // reading Helper.user see it too. The organization segment of the storage path is read
        // from it.
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        final StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization()).child(Helper.getUserUid(context))
                .child(taskId + "_progress_" + Integer.toString(taskIndex) + UUID.randomUUID().toString() + ext);


        storageReference.putBytes(imageData)
                .addOnFailureListener(ts::setError)
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return storageReference.getDownloadUrl();
                    }
                })
                .addOnFailureListener(ts::setError)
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
                        // The URL is returned as soon as it is known. The task does not wait for
                        // the metadata write above to finish.
                        ts.setResult(url);
                    }
                });
        return ts.getTask();
    }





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

        if (parentId != null) {
            // A blank parentId is stored as null. Firebase writes no child for a null value, so
            // the key is left out of the record.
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
     * Same record shape as respondToQuestion, plus the nugget's selected language and no
     * sectionID. The result is an empty string on success.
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
     * Writes one question per record to quizResponseRequest rather than newQuizResponseRequest,
     * and sets no createdAt.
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

    public static void storeGamificationPoint(Context context, HashMap<String, Object> gamificationPoints) {
        Gson map = new GsonBuilder().create();
        String json = map.toJson(gamificationPoints);
        String mDbKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
        Log.d("sharedPref", "gamificationPoint: " + json);
        // The preferences file name is prefixed with the current database key. For example, key
        // "abc" gives the file "abcKnownuggets".
        SharePrefUtils.set(context, mDbKey + "Knownuggets", "gamification_point", json);
    }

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
     * Fire-and-forget. Firebase queues the write locally and sends it once a connection is
     * available.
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
                        // The tasklist progress is written only after the shared progress write
                        // succeeds. The result is set without waiting for this second write.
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

    public static void uploadSharedTaskRemarkImages(Context context, Nugget nugget, int taskIndex, String progressState, String remarks, List<byte[]> files, String extra) {
        // The continuation runs only if addImages succeeds. Failures are not reported to the
        // caller.
        addImages(context, nugget, files).onSuccessTask(new SharedTaskRemarkImagesContinuation(context, nugget, taskIndex, progressState, remarks));
    }

    public static Task<FeedItem> setUserFeedListener(Context context, String feedType, String feedKey) {
        Log.d("Helper", "userFeedListener added");
        String myOrg = DataUtils.getOrganization(context);
        DatabaseReference mFeedListener = clientOrgRef(context).child(myOrg).child("userFeed").child("all").child(feedType).child(feedKey);
        mFeedListener.keepSynced(true);

        final TaskCompletionSource<FeedItem> taskCompletionSource = new TaskCompletionSource<>();
        mFeedListener.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && null != dataSnapshot.getValue()) {
                    try {
                        FeedItem feedItem = dataSnapshot.getValue(FeedItem.class);
                        // The task settles once, from the first snapshot. Later changes still
                        // reach this listener but no longer affect the result. A missing node
                        // cancels the task instead of failing it.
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

    private static void unlikeNugget(Context context, Nugget nugget, TextView likeText) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        String myOrg = DataUtils.getOrganization(context);
        Map<String, Object> likeRequest = new HashMap<String, Object>();
        Date date = new Date();
        likeRequest.put("nuggetId", nugget.getKey());
        likeRequest.put("userId", getUserUid(context));
        // createdAt comes from the device clock here, while the other request records use
        // ServerValue.TIMESTAMP, which the server fills in.
        likeRequest.put("createdAt", date.getTime());
        likeRequest.put("organization", myOrg);
        likeRequest.put("nuggetType", nugget.getClassificationType());

        // Deleting this node makes every listener set by setLikeListener on the same path report
        // null, so the icon switches to inactive even before the unlike request is handled.
        mDatabase.child("likes").child(nugget.getKey()).child(getUserUid(context)).removeValue();

        mDatabase.child("unlikeRequest").push().setValue(likeRequest);
        int count = Integer.parseInt(likeText.getText().toString());
        // Decrements the shown count without going below zero: text "5" becomes 4, and "0" stays 0
        // because max(1, 0) - 1 is 0. The text must hold a plain integer, or parseInt throws
        // NumberFormatException.
        likeText.setText(Integer.toString(Math.max(1, count) - 1));
    }

    public static void uploadLog(byte[] file) {
        // FirebaseApp.getInstance throws IllegalStateException when no app named "knownuggets" is
        // registered.
        FirebaseOptions options = FirebaseApp.getInstance("knownuggets").getOptions();
        Date date = new Date();

        if (KnowNuggetsSDK.getInstance().getFirebaseApp() == null) {
            return;
        }
        // The object is named after the upload time in milliseconds. The same Date is reused for
        // the record's createdAt so the file and the record match. Upload failures are ignored.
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

    public static Task<Boolean> userPresentInGroup(Context context, String groupId) {

        final String myOrg = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

        // Without an organization there is no path to query, so the answer is false at once.
        if (myOrg == null || myOrg.isEmpty()) {
            tcs.setResult(false);
            return tcs.getTask();
        }

        final Query query = clientOrgRef(context)
                .child(myOrg).child("groupMembers")
                .child(groupId).child(Helper.getUserUid(context));
        // keepSynced holds this path in the local cache so membership can be answered while
        // offline.
        query.keepSynced(true);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any non-null value under the user's uid counts as membership. Only the first
                // snapshot decides the result.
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
                // trySetError does not throw when the first snapshot has already completed the
                // task.
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }
}
