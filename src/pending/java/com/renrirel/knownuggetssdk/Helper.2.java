package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.BadgeResponse;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import j$.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Static helpers around Firebase Realtime Database reads and writes. Results are returned as bolts
 * Tasks that listener callbacks complete.
 */
public class Helper {

    /**
     * Cached current user, which may be null. Several methods fall back to the copy kept in shared
     * prefs when it is.
     */
    public static com.renrirel.knownuggetssdk.modelClasses.User user;
    private static final Set<String> syncedUserIds = ConcurrentHashMap.newKeySet();


    /**
     * Counts the words (runs of letters) in the given string.
     */
    public static int countWords(String str) {
        boolean prev = false;
        String s = str;
        int cnt = 0;
        // A word ends either at a non-letter that follows letters or at a letter in the last
        // position. Examples: "hi there" gives 2, "a1b" gives 2 and "a" gives 1. An empty string
        // gives 0, and null throws.
        int sLen = s.length() - 1;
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

    public static Task<String> createNugget(final Context context, final String name, final String notes, final String type, final boolean privateBool, final List<String> tags) {

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        //get the current time
        Date now = new Date();

        //Create map to push nugget to
        final HashMap<String, Object> nuggetMap = new HashMap<>();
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
        // Only text-only nuggets with non-empty notes are marked published here. For that type
        // notes must be non-null, and type must never be null.
        if (type.equals("text-only") && notes.length() > 0) {
            nuggetMap.put("published", true);
        }
        // Task lists also get a deadline at the end of the current day.
        if (type.equals("tasklist")) {
            nuggetMap.put("classificationType", type);
            nuggetMap.put("miniThumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FTasks.png?alt=media&token=STORAGE_TOKEN%22");
            nuggetMap.put("thumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FTasks.png?alt=media&token=STORAGE_TOKEN%22");
            nuggetMap.put("deadline", TimeUtils.endOfDayTime());
        } else {
            nuggetMap.put("miniThumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FAnnouncements.png?alt=media&token=STORAGE_TOKEN%E2%80%9C");
            nuggetMap.put("thumbnail", "https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FAnnouncements.png?alt=media&token=STORAGE_TOKEN%E2%80%9C");
        }
        // This runs after the first authorName put and overwrites it. With no in-memory user, the
        // user stored in prefs supplies the name and organization. With neither, both keys are
        // left out of the nugget.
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

        // The tag request is not awaited. Its failure does not affect the returned task, and it is
        // sent even if the nugget write later fails.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("tagUpdateRequest").push().setValue(tagsObject);

        DatabaseReference nuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").push();
        // push() generates the key on the client, so the key is known before the write and becomes
        // the task's result once the write succeeds.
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


    public static Task<Void> createUserFeed(final Context context, final String nuggetKey, final String type) {

        String org = DataUtils.getOrganization(context);
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        // With no user, the method returns without writing and the returned task is left pending.
        if (Helper.getUser(context) == null) {
            return tcs.getTask();
        }
        // Path is org / userFeed / uid / type / nuggetKey, so there is at most one feed entry per
        // nugget and type for each user.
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
        taskMap.put("shareId", generateRandomString());
        // Overwrites any existing entry for the same nugget and type, giving it a new shareId.
        // Only success completes the task, so a failed write leaves it pending.
        userTasks.setValue(taskMap)
                .addOnSuccessListener(unused -> tcs.setResult(null));
        return tcs.getTask();
    }

    static void loadNuggetInto(Context context, Nugget nugget, TextView likeTextView) {
        recordLike(context, nugget, likeTextView);
    }

    /**
     * Sends a removeSavedOffline request for the current user and nugget, and does not wait for
     * the write to finish.
     */
    public static void decrementSavedOfflineCount(Context context, String nuggetId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("nuggetId", nuggetId);
        data.put("userId", Helper.getUserUid(context));
        data.put("task", "removeSavedOffline");
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("saveOfflineRequest").push().setValue(data);
    }

    static void loadUserInto(Context context, com.renrirel.knownuggetssdk.modelClasses.User userName) {
        saveUserToSharedPrefs(context, userName);
    }

    static void renderNugget(Context context, Nugget nugget, TextView likeTextView) {
        unlikeNugget(context, nugget, likeTextView);
    }

    public static Task<String> fetchGcpKey(Context context) {
        TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        Helper.getGCPKey(context).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {

                // Every outcome completes the task with a value: the fetched key, or "know" when
                // the fetch is cancelled, fails or yields null. The same value is also stored in
                // prefs.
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
        final StringBuilder buf = new StringBuilder(20);
        String sign = "";
        long hours, minutes, seconds;

        if (millis < 0) {
            sign = "-";
            // Components are taken from the absolute value, and the sign is printed once in front
            // of the hours. Example: -3723000 ms gives hours 1, minutes 2, seconds 3, with sign
            // "-".
            hours = Math.abs(millis) / DateUtils.HOUR_IN_MILLIS;
            minutes = Math.abs(millis) % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
            seconds = Math.abs(millis) % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;
        } else {
            // Example: 3723000 ms gives 3723000 / 3600000 = 1 hour, 123000 / 60000 = 2 minutes and
            // 3000 / 1000 = 3 seconds. Leftover milliseconds are dropped.
            hours = millis / DateUtils.HOUR_IN_MILLIS;
            minutes = millis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
            seconds = millis % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;
        }

        // Hours get no minimum width and can run past two digits. Minutes and seconds are passed a
        // width of 2.
        appendPadded(buf, sign, 0, hours);
        appendPadded(buf, ":", 2, minutes);
        appendPadded(buf, ":", 2, seconds);
        return buf.toString();
    }

    /**
     * Function used to generate unique shareIds for user feed
     */
    public static String generateRandomString() {
        UUID uuid = UUID.randomUUID();
        // Each 64-bit half is printed signed in base 36, so either part may start with "-" and the
        // result has no fixed length. A negative low half puts "--" in the middle.
        String myRandom = Long.toString(uuid.getMostSignificantBits(), 36) + "-" + Long.toString(uuid.getLeastSignificantBits(), 36);
        return myRandom;
    }

    /**
     * Returns the admin group ACL of the current user.
     */
    public static Task<ArrayList<String>> getACLgroups(final Context context) {
        TaskCompletionSource<ArrayList<String>> tcs = new TaskCompletionSource<>();
        final ArrayList<String> orgAdminAcls = new ArrayList<>();

        String org = DataUtils.getOrganization(context);
        DatabaseReference userAclRef = clientOrgRef(context)
                .child(org)
                .child("users")
                .child(getUserUid(context))
                .child("adminGroupAcl");
        userAclRef.keepSynced(true);
        userAclRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener is removed on its first callback, so this works as a one-shot read.
                // keepSynced above still keeps the path cached locally.
                userAclRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    // Firebase returns a List only for array-like children. For any other non-null
                    // shape, such as a map, this branch sets nothing and the task stays pending.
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

    public static Task<List<FeedItem>> getAllFeedItems() {
        final List<FeedItem> items = new ArrayList<>();
        TaskCompletionSource<List<FeedItem>> tcs = new TaskCompletionSource<>();
        // Without an initialized app there is nothing to query, so an empty list is returned at
        // once.
        if (KnowNuggetsSDK.getInstance().getFirebaseApp() == null) {
            tcs.setResult(items);
            return tcs.getTask();
        }
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getReference()
                .child("feed")
                .child(getUserUid());
        query.keepSynced(true);
        // Children arrive in ascending createdAt order, and the list keeps that order.
        query.orderByChild("createdAt").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // Boolean children are skipped because they cannot map to a FeedItem.
                        // Items without a classificationType are also left out.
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

            // Errors are ignored, so on a failed read the returned task never completes.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return tcs.getTask();
    }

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
                    // Cancellation is checked only after data arrives, and only for a non-empty
                    // feed. An empty feed still resolves with an empty list even when cancellation
                    // was requested.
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

    public static Task<Map<String, Object>> getAttendanceReportList(final Context context, final double currentDate) {

        TaskCompletionSource<Map<String, Object>> tcs = new TaskCompletionSource<>();

        // Falls back to the user stored in prefs. If neither exists, user.getOrganization() below
        // throws.
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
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

        // The response is read under the same push key as the request, so both paths must use that
        // key. The task completes the first time the response node holds a value.
        DatabaseReference response = databaseReference.child("getAdminAttendanceRequest").child("response").child(url);
        response.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {

                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    tcs.setResult(map);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return tcs.getTask();
    }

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
                        // A missing badge is reported as an error, not as a null result.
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

    public static Task<Integer> getBadgeScore(Context context, String itemId) {
        TaskCompletionSource<Integer> tcs = new TaskCompletionSource<>();

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("leaderboards")
                .child(itemId)
                .child(Helper.getUserUid(context))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        tcs.trySetError(databaseError.toException());
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A user with no leaderboard entry gets a score of 0. The listener stays
                        // attached after the first value.
                        if (dataSnapshot.getValue() != null) {
                            tcs.setResult(dataSnapshot.getValue(Integer.class));
                        } else {
                            tcs.setResult(0);
                        }
                    }
                });
        return tcs.getTask();
    }

    public static Task<List<com.renrirel.knownuggetssdk.modelClasses.Badge>> getBadges(Context context) {

        TaskCompletionSource<List<com.renrirel.knownuggetssdk.modelClasses.Badge>> tcs = new TaskCompletionSource<>();
        HashMap<String, Object> map = new HashMap<>();
        if (user != null) {
            map.put("organization", user.getOrganization());
        } else {
            // With no user in memory or in prefs, the request is sent without an organization.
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

        // The response is matched to the request by the push key badgeUrl. If the response node
        // has no value or does not map to a BadgeResponse, the task stays pending.
        DatabaseReference response = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("badgeRequest")
                .child("response")
                .child(badgeUrl);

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

    public static Task<ArrayList<FeedItem>> getBookmarkedItems(Context context) {
        Query bookmarksQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("feed")
                .child(getUserUid(context))
                .orderByChild("bookmarked")
                .equalTo(true);

        // Keeps the bookmark query cached locally so the single read below can be answered
        // offline.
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

    public static Query getBookmarksQuery(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("feed")
                .child(getUserUid(context))
                .orderByChild("bookmarked")
                .equalTo(true);
    }

    public static ArrayList<CommentListItem> getCommentListItems(ArrayList<Comment> comments, ArrayList<User> sdkUsers) {
        ArrayList<CommentListItem> commentListItems = new ArrayList<>();
        int listPosition = 0;
        for (Comment comment : comments) {
            // Pairs comments and users by index. sdkUsers must be in the same order as comments
            // and at least as long, or get() throws.
            commentListItems.add(new CommentListItem(comment, sdkUsers.get(listPosition)));
            listPosition = listPosition + 1;
        }
        return commentListItems;
    }

    public static Task<List<User>> getCommentedUsers(Context context, ArrayList<Comment> comments) {
        List<Task<User>> tasks = new ArrayList<>();
        for (Comment comment : comments) {
            tasks.add(Helper.getUser(context, comment.getUserId()));
        }
        // whenAllResult keeps the order of the tasks, so the users come back in comment order,
        // which getCommentListItems depends on. If any single lookup fails, the combined task
        // fails.
        return Task.whenAllResult(tasks);
    }

    public static Task<ArrayList<Comment>> getComments(Context context, String itemKey, int limit, long endKey) {
        final TaskCompletionSource<ArrayList<Comment>> tcs = new TaskCompletionSource<>();
        ArrayList<Comment> commentArrayList = new ArrayList<>();

        String org = DataUtils.getOrganization(context);

        Query databaseReference = clientOrgRef(context)
                .child(org)
                .child("comments")
                .child(itemKey);
        Query query;

        if (endKey > 0) {
            // endAt is inclusive, so the comment at endKey (the oldest one on the previous page)
            // comes back again. Asking for limit + 1 leaves room for limit older comments beside
            // it. An endKey of 0 or less means the first page, which holds the newest limit
            // comments.
            query = databaseReference.orderByChild("createdAt").endAt(endKey).limitToLast(limit + 1);
        } else {
            query = databaseReference.orderByChild("createdAt").limitToLast(limit);
        }
        query.keepSynced(true);
        // The listener stays attached after the first snapshot. Only that first snapshot completes
        // the task, and the isCompleted guard keeps later updates from completing it a second
        // time.
        query.addValueEventListener(new ValueEventListener() {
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
                // Counts only children that map to a Comment. The whole comments node is
                // downloaded just to count it.
                tcs.setResult(commentArrayList.size());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }

}
