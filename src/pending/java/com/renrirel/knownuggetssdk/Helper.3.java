package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bolts.CancellationToken;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.CompletedTaskIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.Hotword;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskSymeLix;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

import j$.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Static Firebase read helpers. Each one wraps a database read in a Bolts Task that completes
 * once. Most paths sit under the client org node for the current organization, but some read from
 * the database root.
 */
public class Helper {

    private static final Set syncedUserIds = ConcurrentHashMap.newKeySet();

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

                // An empty node completes with null rather than with empty lists, so callers must
                // check for null.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Only children whose value is exactly a HashMap with a non-null author
                        // are kept. Scalar or author-less entries are skipped.
                        if (snapshot.getValue() != null
                            && snapshot.getValue().getClass() == HashMap.class
                            && snapshot.getValue() != null
                            && ((HashMap) snapshot.getValue()).containsKey("author")
                            && ((HashMap) snapshot.getValue()).get("author") != null) {
                            // Both lists are appended together, so index i of nuggetIds pairs with
                            // index i of authorIds.
                            nuggetIds.add(snapshot.getKey());
                            authorIds.add((String) ((HashMap) snapshot.getValue()).get("author"));
                        }
                    }
                    CompletedTaskIds ids = new CompletedTaskIds();
                    ids.setNuggetIds(nuggetIds);
                    ids.setAuthorIds(authorIds);
                    receivingTask.setResult(ids);
                } else {
                    receivingTask.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
        return receivingTask.getTask();
    }


    public static Task<List<NuggetData>> getCompletedTasks(final Context context) {
        final TaskCompletionSource<List<NuggetData>> receivingTask = new TaskCompletionSource<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        // This reads completedTasks at the database root, not under the client org path that
        // getCompletedTaskIds uses.
        DatabaseReference mRef =
                firebaseDatabase.getReference().child("completedTasks").child(getUserUid(context));
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<NuggetData> nuggetDataList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    // counts the entries whose author could not be loaded
                    final int[] dropOffCount = {0};
                    for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final NuggetData nuggetData = new NuggetData();
                        Helper.getNugget(context, snapshot.getKey(), "general").continueWithTask(new Continuation<Nugget, Task<User>>() {
                            @Override
                            public Task<User> then(Task<Nugget> getNugget) throws Exception {
                                // A nugget with an empty type is not attached. It then fails the
                                // validity check below and is left out of the list.
                                if (!getNugget.getResult().getType().equals("")) {
                                    nuggetData.setNugget(getNugget.getResult());
                                }
                                if (!getNugget.getResult().getAuthor().equals("")) {
                                    return Helper.getUser(getNugget.getResult().getAuthor(), context);
                                } else {
                                    // A null task here completes the next step with a null user,
                                    // and that step counts the entry as a drop-off rather than
                                    // waiting for it.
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
                                    }
                                    // The list completes only when its size equals the child count
                                    // minus the drop-offs. For example, with 5 children and 1
                                    // author that fails to load, the result is set once the 4th
                                    // entry is added. Each entry arrives in its own callback, so
                                    // whichever callback reaches the count last delivers the list.
                                    if (nuggetDataList.size() == (dataSnapshot.getChildrenCount() - dropOffCount[0])) {
                                        receivingTask.setResult(nuggetDataList);
                                    }
                                } else {
                                    // This raises the drop-off count only. It does not itself
                                    // complete the list, even if it was the last entry to report.
                                    dropOffCount[0]++;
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

    public static Task<MyCourses> getCourseUnderUserFeedWithCancellationToken(final Context context, String userFeedKey, String nuggetKey, final CancellationToken ct) {
        String org = DataUtils.getOrganization(context);
        final DatabaseReference mRef = clientOrgRef(context).child(org).child("nuggets").child("course").child(userFeedKey);
        LogUtils.LOGE("Helper", "DBRef - getCourseUnderUserFeedWithCancellationToken() : " + mRef.toString());
        final TaskCompletionSource<MyCourses> myCoursesTaskCompletionSource1 = new TaskCompletionSource<>();
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Once cancellation is requested, the task is left uncompleted. Callers must stop
                // waiting on it after cancelling.
                if (ct != null && ct.isCancellationRequested()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    try {
                        MyCourses myCourse = dataSnapshot.getValue(MyCourses.class);
                        // A course that fails validation or parsing completes with null. Only a
                        // database cancellation completes with an error.
                        if (ValidationUtils.isValidCourse(myCourse)) {
                            // The course's own key is the snapshot key, not a stored field.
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

    public static Task<Course> getCoursesFromNugget(final Context context, final MyCourses myCourses,
                                                    final CancellationToken ct) {
        final TaskCompletionSource<Course> courseTaskCompletionSource = new TaskCompletionSource<>();
        // Without a course key, the returned task is never completed, because no read is started.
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
                // As above, a cancelled token leaves the returned task pending.
                if (ct != null && ct.isCancellationRequested()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    try {
                        Course course = dataSnapshot.getValue(Course.class);
                        if (course != null) {
                            course.setKey(dataSnapshot.getKey());
                            // This links the loaded course back to the MyCourses entry it was
                            // looked up from.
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
     * Root reference of the SDK's own Firebase app instance, not the default app.
     */
    public static DatabaseReference getDbRef(Context context) {
        return FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
    }

    public static Task<FeedItem> getFeedItem(Context context, String mFeedItemKey, String mClassificationType) {
        String org = DataUtils.getOrganization(context);
        // Path: userFeed/<uid>/<classificationType>/<feedItemKey> under the client org.
        final DatabaseReference mRef = clientOrgRef(context).child(org).child("userFeed")
                .child(getUserUid(context)).child(mClassificationType).child(mFeedItemKey);
        mRef.keepSynced(true);

        final TaskCompletionSource<FeedItem> receivingTask = new TaskCompletionSource<>();

        mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is removed on the first delivery so that this acts as a one-shot
                // read. A second delivery would call setResult on a source that has already
                // completed, and that throws IllegalStateException.
                mRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        FeedItem value = dataSnapshot.getValue(FeedItem.class);
                        receivingTask.setResult(value);

                    } catch (DatabaseException e) {
                        // A mapping failure surfaces as a task error, while a missing item
                        // resolves to null.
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

    public static Task<ArrayList<FeedItem>> getFeedItems(Context context, int listSize, long lastKey) {

        final TaskCompletionSource<ArrayList<FeedItem>> receivingTask = new TaskCompletionSource<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        Query mQuery;
        // The feed lives at the database root per user, ordered by createdAt so that limitToLast
        // returns the newest items.
        Query mRef =
                firebaseDatabase.getReference().child("feed")
                        .child(getUserUid(context))
                        .orderByChild("createdAt");

        mRef.keepSynced(true);
        // This is paging by createdAt. endAt is inclusive, so the item whose createdAt equals
        // lastKey comes back again. For example, with listSize 20 and lastKey set to the oldest
        // shown item's createdAt, up to 20 items with createdAt at or below that value are
        // returned, that boundary item included.
        if (lastKey > 0) {
            mQuery = mRef.endAt(lastKey).limitToLast(listSize);
        } else {
            // With lastKey 0 or below, this is the first page: the newest listSize items.
            mQuery = mRef.limitToLast(listSize);
        }

        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    Iterable<DataSnapshot> mIterable = dataSnapshot.getChildren();
                    ArrayList<FeedItem> mFeedList = new ArrayList<>();
                    // Children come back in ascending createdAt order. Items are filtered after
                    // the limit is applied, so a page can hold fewer than listSize items even when
                    // more exist.
                    for (DataSnapshot snapshot : mIterable) {
                        FeedItem val = snapshot.getValue(FeedItem.class);
                        if (val != null) {
                            // The key is not part of the stored object, so it is copied from the
                            // snapshot.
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
                        // An absent flag means no forced update.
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
     * This task never fails. A missing user or organization, an absent or non-string value, a
     * parse exception and a cancelled read all resolve to the fallback string "know".
     */
    public static Task<String> getGCPKey(Context context) {
        final TaskCompletionSource<String> receivingTask = new TaskCompletionSource<>();
        User user = DataUtils.getUser(context);
        if (user != null) {
            String organization = user.getOrganization();
            if (organization != null && !organization.isEmpty()) {
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
                // The key is read from a root-level config node shared by all organizations. The
                // organization is checked only as a precondition.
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
                        // trySetResult rather than an error, so a denied or cancelled read still
                        // yields the fallback.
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

    public static String getGCPkeyInPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences("KN_PREFS", Context.MODE_PRIVATE);

        if (pref != null) {
            // An absent pref gives an empty string here, not the "know" fallback that getGCPKey
            // uses.
            return pref.getString("knGcpKey", "");
        }

        return "know";
    }

    public static HashMap getGamificationPoint(Context context) {
        try {
            // Gamification data is stored in a pref file whose name is prefixed by the current db
            // key. For example, key "abc" reads file "abcKnownuggets", and an empty key reads
            // "Knownuggets".
            String key = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
            Log.d("sharedPref", "gettingKey");
            String value = SharePrefUtils.getString(context, key + "Knownuggets", "gamification_point", "");
            Gson gamificationPoint = new GsonBuilder().create();
            // An empty stored value parses to null. Malformed JSON throws and also ends as null.
            HashMap hashMap = gamificationPoint.fromJson(value, HashMap.class);
            return hashMap;
        } catch (Exception e) {
            return null;
        }
    }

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
                // The listener is detached on the first delivery for the same reason as in
                // getFeedItem: the source may be completed only once.
                databaseReference.removeEventListener(this);
                HashMap<String, Object> response = new HashMap<>();

                if (dataSnapshot.getValue() != null && dataSnapshot.getChildren() != null) {
                    response = (HashMap<String, Object>) dataSnapshot.getValue();

                    // An absent flag defaults to false, except isSelfies, which stays null so that
                    // callers can tell "unset" from "false".
                    hashMap.put("beaconEnabled", response.containsKey("beaconEnabled") ? DataUtils.convertObjectToBoolean(response.get("beaconEnabled")) : false);
                    hashMap.put("isSelfies", response.containsKey("isSelfies") ? DataUtils.convertObjectToBoolean(response.get("isSelfies")) : null);
                    hashMap.put("hideAttendanceAddress", response.containsKey("hideAttendanceAddress") ? DataUtils.convertObjectToBoolean(response.get("hideAttendanceAddress")) : false);
                    hashMap.put("allowFetchingDeviceTime", response.containsKey("allowFetchingDeviceTime") ? DataUtils.convertObjectToBoolean(response.get("allowFetchingDeviceTime")) : false);

                    // placeholder is copied only when the nested map exists and has that key.
                    // Otherwise the result has no placeholder entry at all.
                    if (response.containsKey("allowAttendanceSpecialField")) {
                        HashMap<String, String> spMap = (HashMap<String, String>) response.get("allowAttendanceSpecialField");
                        if ((spMap != null) && (spMap.containsKey("placeholder"))) {
                            hashMap.put("placeholder", spMap.get("placeholder"));
                        }
                    }
                    receivingTask.setResult(hashMap);

                } else {
                    // A missing preferences node still completes, with an empty map rather than
                    // null.
                    receivingTask.setResult(hashMap);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });

        return receivingTask.getTask();
    }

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
                // Same one-shot pattern as getFeedItem.
                mRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        Group group = dataSnapshot.getValue(Group.class);

                        if (group != null) {
                            // Archived groups, groups failing validation and missing nodes all
                            // resolve to null, not to an error.
                            if (!group.isArchived()) {
                                // The key is set before validation, so the group is checked with
                                // its key present.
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

    public static Task<ArrayList<String>> getGroupMembers(Context context, String taggedGroupId) {
        String org = DataUtils.getOrganization(context);
        // The timer is held in a one-element array so that the listener can replace it.
        final Timer[] t = {new Timer()};
        final TaskCompletionSource<ArrayList<String>> taskCompletionSource = new TaskCompletionSource<>();
        final ArrayList<String> groupMembers = new ArrayList<>();

        Query query = Helper.clientOrgRef(context).child(org).child("groupMembers").child(taggedGroupId);
        query.keepSynced(true);
        ValueEventListener valueListener = new GroupMembersListener(t, groupMembers, taskCompletionSource);
        query.addValueEventListener(valueListener);
        return taskCompletionSource.getTask();
    }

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
                // Same one-shot pattern as getFeedItem.
                mRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    // Each group is parsed on its own. An archived, invalid or unparseable group
                    // is skipped without failing the whole list.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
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
                    // Always completes with a list, which is empty when there are no groups.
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

    public static Task<HotwordCollection> getHotWords(Context context, String hotwordCollectionParentKey) {
        final TaskCompletionSource<HotwordCollection> receivingTask = new TaskCompletionSource<>();
        final HotwordCollection hotwordCollection = new HotwordCollection();
        final List<Hotword> hotwordList = new ArrayList<>();
        String org = DataUtils.getOrganization(context);

        // Path: hotwords/<collection key>/<uid> under the client org, so each user has their own
        // hotwords per collection.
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
                // The collection is always returned, with an empty list when nothing is stored. It
                // is never null.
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

    public static Task<ArrayList<TaskSymeLix>> getLaborCategories(Context context, Nugget nugget) {
        final TaskCompletionSource<ArrayList<TaskSymeLix>> receivingTask = new TaskCompletionSource<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        // Labour categories are read from the database root, keyed by the nugget's labourCategory
        // id.
        Query mQuery = firebaseDatabase.getReference().child("labourCategory").child(nugget.getLabourCategory());
        mQuery.keepSynced(true);
        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<TaskSymeLix> mQueryList = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    Iterable<DataSnapshot> mIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : mIterable) {
                        // Each child maps its key to a plain string label. The key is kept so that
                        // the selection can be stored by id.
                        TaskSymeLix item = new TaskSymeLix();
                        item.setKey(snapshot.getKey());
                        item.setSymeLix((String) snapshot.getValue());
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

    public static Task<ArrayList<AttendanceEvent>> getLastAttendanceEvent(Context context, User user) {

        String userKey;
        // A null user means the signed-in user.
        if (user == null) {
            userKey = getUserUid(context);
        } else {
            userKey = user.getKey();
        }
        final TaskCompletionSource<ArrayList<AttendanceEvent>> receivingTask = new TaskCompletionSource<>();
        ArrayList<AttendanceEvent> attendanceEvents = new ArrayList<>();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));

        // Ordering by createdAt with limitToLast(1) yields at most one event, the latest one. The
        // list is empty when the user has none.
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
                // Completes with the list in every case, so an absent node gives an empty list,
                // not null.
                receivingTask.setResult(attendanceEvents);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                receivingTask.trySetError(databaseError.toException());
            }
        });
        return receivingTask.getTask();
    }
}
