/*
 * Runs a search as a request/response exchange through the realtime database: each call pushes a
 * request under RPC/search/request and listens on the same push key under RPC/search/response.
 * getSearchMapResult returns the raw result maps. getSearchResult goes from nuggetsListener to the
 * nuggets, then to fetchAuthors and toFeeds, then to loadFeedItems, and each step hands the
 * caller's TaskCompletionSource on until loadFeedItems completes it with Feed objects. The pending
 * sources, response keys and root reference are static and overwritten per call, so a listener
 * completes a source only for the most recent request of its kind, and responses for older keys
 * are dropped.
 */
package com.renrirel.knownuggetssdk.views.search;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.SearchResponse;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchDbHelper {

    /**
     * Pending task of the latest getNuggetsRPC call; nuggetsListener completes it only when the
     * snapshot key equals nuggetsResponseKey.
     */
    private static TaskCompletionSource nuggetsSource;
    private static String nuggetsResponseKey;
    /**
     * Same pairing as nuggetsSource and nuggetsResponseKey, but for getNuggetsMapRPC and
     * mapListener.
     */
    private static TaskCompletionSource mapSource;
    private static String mapResponseKey;
    /**
     * Reassigned on every RPC call; the listeners detach themselves only while it is non-null.
     */
    private static DatabaseReference rootRef;

    static TaskCompletionSource getNuggetsSource() {
        return nuggetsSource;
    }

    static TaskCompletionSource getMapSource() {
        return mapSource;
    }

    static DatabaseReference getRootRef() {
        return rootRef;
    }

    /**
     * Thin package-level entry into toFeeds, which ends by completing source through
     * loadFeedItems.
     */
    static void buildFeeds(Context context, ArrayList nuggets, List users, String feedType, TaskCompletionSource source) {
        toFeeds(context, nuggets, users, feedType, source);
    }

    /**
     * Thin package-level entry into fetchAuthors; source is completed further down the chain, not
     * here.
     */
    static void resolveAuthors(Context context, ArrayList nuggets, String feedType, TaskCompletionSource source) {
        fetchAuthors(context, nuggets, feedType, source);
    }

    /**
     * Looks up one FeedItem per feed in parallel and, once all lookups finish, marks a feed read
     * with its consumedAt when that item has consumedAt > 0. Items are matched to feeds by index,
     * relying on whenAllResult keeping the order of itemTasks.
     */
    private static void loadFeedItems(Context context, ArrayList feeds, String feedType, TaskCompletionSource source) {
        // With no feeds there is nothing to look up, so the empty list completes the source at
        // once.
        if (feeds.isEmpty()) {
            source.setResult(feeds);
            return;
        }
        ArrayList itemTasks = new ArrayList();
        for (Feed feed : (ArrayList<Feed>) feeds) {
            // The nugget's own classification type wins, then feedType, then "general"; e.g.
            // feedType "tasks" and classification "" gives "tasks", while feedType null and
            // classification null gives "general".
            String feedItemType = feedType;
            if (feed.getNugget() != null && feed.getNugget().getClassificationType() != null
                    && !feed.getNugget().getClassificationType().isEmpty())
                feedItemType = feed.getNugget().getClassificationType();
            if (feedItemType == null || feedItemType.isEmpty())
                feedItemType = "general";
            itemTasks.add(Helper.getFeedItem(context, feed.getNugget().getKey(), feedItemType));
        }
        Task.whenAllResult(itemTasks)
                .continueWith(new Continuation<List<FeedItem>, Void>() {
                    @Override
                    public Void then(Task<List<FeedItem>> task) throws Exception {
                        // When the combined task yields no list, the loop is skipped and the feeds
                        // are still returned, all unread.
                        List<FeedItem> resultItems = task.getResult();
                        if (resultItems != null) {
                            for (int i = 0; i < feeds.size(); i++) {
                                // Guards against a result list shorter than feeds; feeds past its
                                // end stay unread.
                                if (i < resultItems.size()) {
                                    FeedItem item = resultItems.get(i);
                                    if (item != null && item.getConsumedAt() > 0) {
                                        ((Feed) feeds.get(i)).setRead(true);
                                        ((Feed) feeds.get(i)).setConsumedAt(item.getConsumedAt());
                                    }
                                }
                            }
                        }
                        source.setResult(feeds);
                        return null;
                    }
                });
    }

    /**
     * Never returns null: a null or empty key, an empty list or no match all yield a new empty
     * User, so every Feed gets a user object. On duplicate keys the first match wins.
     */
    private static User findUserByKey(String userKey, List users) {
        if (userKey != null && !userKey.isEmpty() && !users.isEmpty()) {
            for (User user : (List<User>) users) {
                if (user.getKey().equals(userKey))
                    return user;
            }
        }
        return new User();
    }

    /**
     * Sends a search request and returns a task that mapListener completes with the raw result
     * maps. Each call replaces mapSource, and the listener completes it only with the response to
     * the latest request.
     */
    public static Task<ArrayList<HashMap<String, Object>>> getNuggetsMapRPC(Context context, String query,
                                                                            String feedType,String categoryId) {
        // Replaces any earlier pending source; a response to an earlier request can no longer
        // complete anything.
        mapSource = new TaskCompletionSource<>();
        HashMap requestBody = new HashMap();

        String organization = DataUtils.getOrganization(context);

        requestBody.put("type", "nuggets");
        requestBody.put("query", query);
        requestBody.put("authUUID", Helper.getUserUid(context));
        requestBody.put("organization", organization);
        requestBody.put("isMobile", true);
        ArrayList<String> classifications = new ArrayList<>();
        classifications.add(feedType);
        requestBody.put("classificationType", classifications);

        // A category filter is sent only for a non-empty id other than "-all" in any letter case,
        // so "-ALL" also means no filter.
        if (categoryId != null&& !categoryId.isEmpty() && !categoryId.equalsIgnoreCase("-all"))
            requestBody.put("categoryId", categoryId);

        rootRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();

        // The request goes under RPC/search/request; the answer arrives under RPC/search/response/<same key>
        DatabaseReference requestRef = rootRef.child("RPC").child("search")
                .child("request").push();

        // The push key is generated on the client, so the response path can be built before the
        // request is written.
        String responseKey = requestRef.getKey();

        // Without a key nothing is written and no listener is attached, so the returned task is
        // not completed here.
        if (responseKey != null) {
            Query responseRef = rootRef.child("RPC").child("search").child("response").child(responseKey);

            Date createdAt = new Date();

            // A separate log entry with the keywords, a millisecond timestamp and the user id goes
            // under searchLogRequest on its own push key.
            HashMap logRequest = new HashMap();

            logRequest.put("keywords", query);
            logRequest.put("createdAt", createdAt.getTime());
            logRequest.put("user", Helper.getUserUid());

            rootRef.child("searchLogRequest").push().setValue(logRequest);

            requestRef.setValue(requestBody);

            // The key must be stored before the listener is attached, since a callback from cached
            // data could otherwise fail the key check.
            mapResponseKey = responseKey;
            responseRef.addValueEventListener(mapListener);
        }
        return mapSource.getTask();
    }

    /**
     * Sends the same request body as getNuggetsMapRPC, but nuggetsListener parses the answer into
     * validated Nugget objects instead of raw maps.
     */
    public static Task<ArrayList<Nugget>> getNuggetsRPC(Context context, String query,
                                                        String feedType, String categoryId) {

        nuggetsSource = new TaskCompletionSource<>();

        HashMap requestBody = new HashMap();

        String organization = DataUtils.getOrganization(context);

        requestBody.put("type", "nuggets");
        requestBody.put("query", query);
        requestBody.put("authUUID", Helper.getUserUid(context));
        requestBody.put("organization", organization);
        requestBody.put("isMobile", true);
        ArrayList<String> classifications = new ArrayList<>();
        classifications.add(feedType);
        requestBody.put("classificationType", classifications);

        if (categoryId != null && !categoryId.isEmpty() && !categoryId.equalsIgnoreCase("-all"))
            requestBody.put("categoryId", categoryId);

        rootRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();

        DatabaseReference requestRef = rootRef.child("RPC").child("search")
                .child("request").push();

        String responseKey = requestRef.getKey();

        if (responseKey != null) {
            Query responseRef = rootRef.child("RPC").child("search").child("response").child(responseKey);

            Date createdAt = new Date();

            HashMap logRequest = new HashMap();

            logRequest.put("keywords", query);
            logRequest.put("createdAt", createdAt.getTime());
            logRequest.put("user", Helper.getUserUid());

            rootRef.child("searchLogRequest").push().setValue(logRequest);

            requestRef.setValue(requestBody);

            nuggetsResponseKey = responseKey;
            responseRef.addValueEventListener(nuggetsListener);
        }
        return nuggetsSource.getTask();
    }

    /**
     * Turns a missing or empty result from getNuggetsMapRPC into an empty list, so the returned
     * task always carries a list.
     */
    public static Task<ArrayList<HashMap<String, Object>>> getSearchMapResult(Context context, String query, String feedType, String categoryId) {
        TaskCompletionSource resultSource = new TaskCompletionSource<>();
        getNuggetsMapRPC(context, query, feedType, categoryId).continueWith(new Continuation<ArrayList<HashMap<String, Object>>, Object>() {
            @Override
            public Object then(Task<ArrayList<HashMap<String, Object>>> task) throws Exception {
                if (task.getResult() != null && !task.getResult().isEmpty()) {
                    ArrayList<HashMap<String, Object>> data = task.getResult();
                    resultSource.setResult(data);
                } else {
                    resultSource.setResult(new ArrayList<>());
                }
                return null;
            }
        });
        return resultSource.getTask();
    }

    /**
     * A non-empty nugget list goes through author lookup and feed building, and resultSource is
     * passed along to be completed by loadFeedItems. A missing or empty list completes it right
     * away with an empty list.
     */
    public static Task<ArrayList<Feed>> getSearchResult(Context context, String query,
                                                        String feedType, String categoryId) {
        TaskCompletionSource resultSource = new TaskCompletionSource<ArrayList<Feed>>();
        getNuggetsRPC(context, query, feedType,categoryId).continueWith(new Continuation<ArrayList<Nugget>, Object>() {
            @Override
            public Object then(Task<ArrayList<Nugget>> task) throws Exception {
                if (task.getResult() != null && !task.getResult().isEmpty()) {
                    ArrayList nuggets = task.getResult();
                    resolveAuthors(context, nuggets, feedType, resultSource);
                } else {
                    resultSource.setResult(new ArrayList<>());
                }
                return null;
            }
        });
        return resultSource.getTask();
    }

    /**
     * Keeps nugget order so loadFeedItems can match lookups by index. Each Feed starts with the
     * three boolean flags false and consumedAt 0, and takes its time from the nugget's createdAt.
     */
    private static void toFeeds(Context context, ArrayList nuggets, List users, String feedType, TaskCompletionSource source) {
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Nugget nugget : (ArrayList<Nugget>) nuggets) {
            User user = findUserByKey(nugget.getAuthor(), users);
            feeds.add(new Feed(nugget, user, false, false, false, 0L, feedType, nugget.getCreatedAt(), 0L));
        }
        loadFeedItems(context, feeds, feedType, source);
    }

    /**
     * Collects every non-empty author key, duplicates included, and fetches the users in one call.
     * With no keys, or an empty or missing lookup result, the feeds are built with an empty user
     * list, so each one gets an empty User.
     */
    private static void fetchAuthors(Context context, ArrayList nuggets, String feedType, TaskCompletionSource source) {
        ArrayList<String> userKeys = new ArrayList<>();
        for (Nugget nugget : (ArrayList<Nugget>) nuggets) {
            if (nugget != null && nugget.getAuthor() != null && !nugget.getAuthor().isEmpty())
                userKeys.add(nugget.getAuthor());
        }
        if (!userKeys.isEmpty()) {
            Helper.getUsers(context, userKeys).continueWith(new Continuation<List<User>, Object>() {
                @Override
                public Object then(Task<List<User>> task) throws Exception {
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        List users = task.getResult();
                        buildFeeds(context, nuggets, users, feedType, source);
                    } else {
                        buildFeeds(context, nuggets, new ArrayList<>(), feedType, source);
                    }
                    return null;
                }
            });
        } else {
            buildFeeds(context, nuggets, new ArrayList<>(), feedType, source);
        }
    }

    /**
     * One listener instance is shared by all getNuggetsRPC calls and attached to each response
     * path. A null value means the response is not written yet, so it keeps listening. After the
     * first non-null value it detaches from that path.
     */
    private static ValueEventListener nuggetsListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    ArrayList<Nugget> nuggets = new ArrayList<>();
                    SearchResponse response = dataSnapshot.getValue(SearchResponse.class);
                    if (response != null) {
                        ArrayList<Nugget> results = response.getResults();
                        // Results count only when success is true; otherwise the source is
                        // completed with an empty list.
                        if (response.isSuccess() && (results != null && !results.isEmpty())) {
                            for (Nugget nugget : results) {
                                if (ValidationUtils.isValidNuggetInSearch(nugget)) {
                                    Log.d("searchResult", "" + nugget.getName());
                                    // The id is copied into key because loadFeedItems looks up
                                    // feed items by getKey().
                                    nugget.setKey(nugget.getId());
                                    nuggets.add(nugget);
                                }
                            }
                        }
                    }
                    // Completes only a still-pending source whose key matches this snapshot;
                    // snapshots for replaced requests are dropped.
                    if (nuggetsSource != null && !nuggetsSource.getTask().isCompleted()
                            && nuggetsResponseKey != null && nuggetsResponseKey.equals(dataSnapshot.getKey())) {
                        nuggetsSource.setResult(nuggets);
                    }
                    if (rootRef != null) {
                        dataSnapshot.getRef().removeEventListener(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            if (nuggetsSource != null) {
                // trySetError leaves an already completed task unchanged, and the error goes to
                // whichever source is current.
                nuggetsSource.trySetError(databaseError.toException());
            }
        }
    };

    /**
     * Works like nuggetsListener but passes results through as raw maps without validation.
     */
    private static ValueEventListener mapListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                Log.d("searchMapResult", "" + dataSnapshot.getValue());
                try {
                    ArrayList<HashMap<String, Object>> results = new ArrayList<>();
                    if (dataSnapshot.getValue() instanceof HashMap) {
                        HashMap<String, Object> response = (HashMap<String, Object>) dataSnapshot.getValue();
                        // Results stay empty unless the value is a map with a Boolean success that
                        // is true and an ArrayList under results; e.g. {success: false, results:
                        // [...]} yields an empty list.
                        if (response != null && response.containsKey("results")
                                && response.get("success") != null && response.get("success") instanceof Boolean) {
                            boolean success = (boolean) response.get("success");
                            if (success) {
                                Log.d("searchMapResult", "suc " + success);
                                if (response.get("results") instanceof ArrayList) {
                                    results = (ArrayList<HashMap<String, Object>>) response.get("results");
                                }
                            }
                        }
                    }
                    if (mapSource != null && !mapSource.getTask().isCompleted()
                            && mapResponseKey != null && mapResponseKey.equals(dataSnapshot.getKey())) {
                        mapSource.setResult(results);
                    }
                    if (rootRef != null) {
                        dataSnapshot.getRef().removeEventListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            if (mapSource != null) {
                mapSource.trySetError(databaseError.toException());
            }
        }
    };
}
