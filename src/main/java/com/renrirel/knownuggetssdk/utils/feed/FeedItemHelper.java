/*
 * Keeps the signed-in user's feed for the current organization in memory, both as one newest-first
 * list and as lists grouped by classification type, and announces updates over EventBus.
 * getAllFeeds reads the userFeed node once in createdAt order, reverses it, groups it through
 * classifyFeed and then attaches childEventListener. That listener's add, change and remove
 * callbacks patch the cache and post FeedItemEvent as child_added, child_changed or child_removed,
 * and added items also post a BubbleEvent. getNugget and getNuggets are separate one-shot reads
 * that load nugget records and copy per-user feed state onto them.
 */
package com.renrirel.knownuggetssdk.utils.feed;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.FeedItemEvent;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedItemHelper {

    /**
     * Set as soon as a load is started, so repeat getAllFeeds calls fetch nothing until
     * resetAllFeedsCalled, a reload request or a failed load.
     */
    private boolean isGetAllFeedsCalled = false;

    /**
     * Created eagerly, so every caller shares the same cached lists and listener state.
     */
    private static FeedItemHelper ourInstance = new FeedItemHelper();
    /**
     * Replaced by the loaded list in getAllFeeds and then patched by the listener; index 0 holds
     * the newest item.
     */
    private List<FeedItem> feedItems;
    /**
     * Maps each classification type to its items, built in feedItems order. getClassifiedFeeds
     * hands out these lists themselves, so listener updates show through to callers.
     */
    private HashMap<String, List<FeedItem>> classifiedFeeds;

    /**
     * Non-null exactly while childEventListener is attached; addChildEventListener uses it as its
     * attach-once guard.
     */
    private DatabaseReference feedRef;

    public static FeedItemHelper getInstance() {
        return ourInstance;
    }

    private FeedItemHelper() {
        // no public constructor
        this.isGetAllFeedsCalled = false;
        this.feedItems = new ArrayList<>();
        this.classifiedFeeds = new HashMap<>();
    }

    /**
     * Detaches the listener but keeps the cached data and leaves isGetAllFeedsCalled set. A later
     * getAllFeeds without isReLoadData therefore neither reloads nor reattaches until
     * resetAllFeedsCalled runs.
     */
    public void cleanUp() {
        if (feedRef != null) {
            feedRef.removeEventListener(childEventListener);
            feedRef = null;
        }
    }


    /**
     * Empties both caches; a listener that is still attached keeps adding to them.
     */
    public void clearData() {
        if (feedItems != null) feedItems.clear();
        if (classifiedFeeds != null) classifiedFeeds.clear();
    }


    public void resetAllFeedsCalled() {
        this.isGetAllFeedsCalled = false;
    }

    /**
     * Rebuilds the groups from feedItems and keeps its order; items whose type is null or empty
     * join no group. For example, A(general), B(training), C(general) gives general [A, C] and
     * training [B]. A single feed_items event with no item announces the whole rebuild.
     */
    private void classifyFeed() {
        classifiedFeeds.clear();
        for (FeedItem feedItem : this.feedItems) {
            if (feedItem.getClassificationType() != null && !feedItem.getClassificationType().isEmpty()) {
                if (classifiedFeeds.containsKey(feedItem.getClassificationType())) {
                    List<FeedItem> temp = classifiedFeeds.get(feedItem.getClassificationType());
                    temp.add(feedItem);
                    classifiedFeeds.put(feedItem.getClassificationType(), temp);
                } else {
                    List<FeedItem> items = new ArrayList<>();
                    items.add(feedItem);
                    classifiedFeeds.put(feedItem.getClassificationType(), items);
                }
            }
        }
        EventBus.getDefault().post(new FeedItemEvent("feed_items",null));

    }

    /**
     * Each callback converts only map-valued children and skips scalar values. It copies the
     * snapshot key onto the item, since the key is not part of the stored value, and drops items
     * that have no classification type.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                FeedItem item = dataSnapshot.getValue(FeedItem.class);
                if (item != null && item.getClassificationType() != null) {
                    item.setKey(dataSnapshot.getKey());
                    FeedItemHelper.this.onNewChildAdded(item);
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                FeedItem item = dataSnapshot.getValue(FeedItem.class);
                if (item != null && item.getClassificationType() != null) {
                    item.setKey(dataSnapshot.getKey());
                    FeedItemHelper.this.onChildModified(item);
                }
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                FeedItem item = dataSnapshot.getValue(FeedItem.class);
                if (item != null && item.getClassificationType() != null) {
                    item.setKey(dataSnapshot.getKey());
                    FeedItemHelper.this.onRemoved(item);
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Applies a changed item to the groups only, so feedItems keeps the old object. Example: key K
     * changes from general to training. The first pass drops K from general and sets moved, then K
     * goes to the front of training with a child_changed event; if training had no group yet, a
     * new group is made instead. When the type is unchanged, K is replaced in place.
     */
    private void onChildModified(FeedItem item) {
        if (item != null && item.getClassificationType() != null) {
            boolean moved = false;
            for (List<FeedItem> list : classifiedFeeds.values()) {
                // The item's current group is skipped by reference; when that group does not exist
                // yet, every group is searched.
                if (list != classifiedFeeds.get(item.getClassificationType())) {
                    // Walking backwards lets remove(i) drop every entry with the key without
                    // shifting the entries still to be visited.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (item.getKey().equals(list.get(i).getKey())) {
                            list.remove(i);
                            moved = true;
                        }
                    }
                }
            }
            if (classifiedFeeds.get(item.getClassificationType()) == null) {
                List<FeedItem> feed = new ArrayList<>();
                feed.add(item);
                classifiedFeeds.put(item.getClassificationType(), feed);
                EventBus.getDefault().post(new FeedItemEvent("child_changed", item));
            } else if (moved) {
                classifiedFeeds.get(item.getClassificationType()).add(0, item);
                EventBus.getDefault().post(new FeedItemEvent("child_changed", item));
            } else {
                // Replacement keeps the position and always stores the new object, but posts only
                // when equals reports a difference. A key that is not in the group changes
                // nothing.
                if (!classifiedFeeds.get(item.getClassificationType()).isEmpty()) {
                    int replaceIndex = 0;
                    for (FeedItem feedItem : classifiedFeeds.get(item.getClassificationType())) {
                        if (feedItem.getKey().equals(item.getKey())) {
                            if (!item.equals(feedItem)) {
                                EventBus.getDefault().post(new FeedItemEvent("child_changed", item));
                            }
                            classifiedFeeds.get(item.getClassificationType()).set(replaceIndex, item);
                            break;
                        }
                        replaceIndex++;
                    }
                }

            }
        }

    }

    /**
     * Attaching the listener replays every existing child as added, so contains() relies on
     * FeedItem.equals to skip items already loaded. New items go first, keeping newest-first
     * order.
     */
    private void onNewChildAdded(FeedItem item) {
        if(!feedItems.contains(item)){
            feedItems.add(0, item);

            if (classifiedFeeds.get(item.getClassificationType()) == null) {
                List<FeedItem> feed = new ArrayList<>();
                feed.add(item);
                classifiedFeeds.put(item.getClassificationType(), feed);
            } else {
                classifiedFeeds.get(item.getClassificationType()).add(0, item);
            }

            // The bubble and child_added go out only for items not already loaded, so the replay
            // after getAllFeeds lights no bubbles for known items.
            showOrHideBubble(item.getClassificationType());
            EventBus.getDefault().post(new FeedItemEvent("child_added", item));
        }
    }

    /**
     * Removes the item from the list of its classification type.
     *
     * @param item - feed item
     */
    private void onRemoved(FeedItem item) {
        // Removal matches by equals. No event is posted when the list is missing or empty.
        if(item != null && item.getClassificationType() != null) {
            // The flat list loses the item even when no group holds it and no event follows.
            feedItems.remove(item);
            if(classifiedFeeds.get(item.getClassificationType()) != null && !classifiedFeeds.get(item.getClassificationType()).isEmpty()) {
                classifiedFeeds.get(item.getClassificationType()).remove(item);
                EventBus.getDefault().post(new FeedItemEvent("child_removed", item));
            }
        }
    }

    /**
     * Matches types case-insensitively to the HOME, TASKS and LEARN tabs. Each match posts true,
     * and other types post nothing.
     */
    private void showOrHideBubble(String classificationType) {
        if (classificationType != null) {
            if (classificationType.equalsIgnoreCase("general")) {
                EventBus.getDefault().post(new BubbleEvent("HOME", true));
            } else if (classificationType.equalsIgnoreCase("tasklist")) {
                EventBus.getDefault().post(new BubbleEvent("TASKS", true));
            } else if (classificationType.equalsIgnoreCase("training")) {
                EventBus.getDefault().post(new BubbleEvent("LEARN", true));
            }
        }
    }

    /**
     * Listens on the same userFeed path that getAllFeedItems reads. The feedRef guard keeps a
     * second call, such as one after a reload, from attaching the listener twice.
     */
    public void addChildEventListener(Context context) {
        if (feedRef == null) {
            String organization = DataUtils.getOrganization(context);
            feedRef = Helper.clientOrgRef(context).child(organization).child("userFeed").child(Helper.getUserUid());
            feedRef.addChildEventListener(childEventListener);
        }
    }

    /**
     * Does the same detach as cleanUp; the cached data and the load flag are left as they are.
     */
    public void removeChildEventListener() {
        if (feedRef != null) {
            feedRef.removeEventListener(childEventListener);
            feedRef = null;
        }
    }

    /**
     * One-shot read of the user's feed, ordered by createdAt ascending and filtered the same way
     * as the listener. An empty node completes with an empty list, never null, and a cancelled
     * read faults the task. Example: items created at 100, 300 and 200 arrive as 100, 200, 300,
     * which getAllFeeds reverses.
     */
    private Task<List<FeedItem>> getAllFeedItems(final Context context) {
        String organization = DataUtils.getOrganization(context);
        String userUid = Helper.getUserUid();

        Query feedQuery = Helper.clientOrgRef(context).child(organization).child("userFeed").child(userUid);
        final TaskCompletionSource<List<FeedItem>> completionSource = new TaskCompletionSource<>();
        final List<FeedItem> itemList = new ArrayList<>();

        feedQuery.orderByChild("createdAt").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Iterable<DataSnapshot> items = dataSnapshot.getChildren();
                    for (DataSnapshot itemSnapshot : items) {
                        if (itemSnapshot.getValue() != null && itemSnapshot.getValue().getClass() == HashMap.class) {
                            FeedItem item = itemSnapshot.getValue(FeedItem.class);
                            if (item != null && item.getClassificationType() != null) {
                                item.setKey(itemSnapshot.getKey());
                                itemList.add(item);
                            }
                        }
                    }
                    completionSource.setResult(itemList);
                } else {
                    completionSource.setResult(itemList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                completionSource.setError(databaseError.toException());
            }
        });

        return completionSource.getTask();
    }

    /**
     * Loads the user's feed once, or again when reloading is requested, and then listens for changes.
     *
     * @param context -
     */
    public void getAllFeeds(final Context context, boolean isReLoadData) {
        // Only the first call, or one with isReLoadData, starts a read; any other call returns at
        // once without touching the cache.
        if (!isGetAllFeedsCalled || isReLoadData) {
            getAllFeedItems(context).continueWith(new Continuation<List<FeedItem>, Object>() {
                @Override
                public Object then(@NonNull Task<List<FeedItem>> task) throws Exception {
                    if (task.isCancelled()) {
                        return null;
                    } else if (!task.isFaulted()) {
                        // The fresh list replaces feedItems, and classifyFeed rebuilds every group
                        // from it.
                        FeedItemHelper.this.feedItems = task.getResult();
                        Collections.reverse(FeedItemHelper.this.feedItems);
                        FeedItemHelper.this.classifyFeed();
                        // Attached only after the groups exist, so the children it replays meet
                        // the contains check. On a reload it is already attached and nothing
                        // changes.
                        addChildEventListener(context);

                    } else {
                        // A failed read clears the flag so the next call retries, and the error is
                        // rethrown into the continuation task.
                        isGetAllFeedsCalled = false;
                        throw task.getError();
                    }
                    return null;
                }
            });
            // Set as soon as the read starts, before it finishes, so calls made during the read do
            // not start a second one.
            isGetAllFeedsCalled = true;
        }
    }

    /**
     * Returns the cached group list itself rather than a copy, or a new empty list when the type
     * has no group.
     */
    public List<FeedItem> getClassifiedFeeds(String classifiedType) {
        ArrayList<FeedItem> items = new ArrayList<>();
        if (classifiedFeeds.containsKey(classifiedType)) {
            return classifiedFeeds.get(classifiedType);
        }
        return items;
    }

    /**
     * Reads nuggets/<nuggetClass>/<nuggetKey> once, and a missing node completes with null.
     * Otherwise the nugget takes its key from the snapshot and the feed item's createdAt,
     * agreedAt, bookmark and like state. Consumed is set only when consumedAt is above 0, so a
     * consumedAt of 0 means not consumed.
     */
    public Task<Nugget> getNugget(Context context, String nuggetKey, final FeedItem feedItem, String nuggetClass) {
        String organization = DataUtils.getOrganization(context);
        Query nuggetQuery = Helper.clientOrgRef(context).child(organization).child("nuggets").child(nuggetClass).child(nuggetKey);
        final TaskCompletionSource<Nugget> completionSource = new TaskCompletionSource<>();
        nuggetQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // A DatabaseException from conversion, or a NullPointerException such as one
                    // from a null feedItem, becomes a faulted task instead of escaping the
                    // callback.
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            nugget.setFeedCreatedAt(feedItem.getCreatedAt());
                            nugget.setFeedAgreedAt(feedItem.getAgreedAt());
                            nugget.setConsumedInFeed(feedItem.getConsumedAt() > 0);
                            nugget.setBookmarkedInFeed(feedItem.isBookmarked());
                            nugget.setLikedInFeed(feedItem.isLiked());
                        }
                        completionSource.setResult(nugget);
                    } catch (DatabaseException ex) {
                        completionSource.setError(ex);
                    } catch (NullPointerException npe) {
                        completionSource.setError(npe);
                    }
                } else {
                    completionSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // setError throws IllegalStateException when the task is already complete, and
                // that case is ignored.
                try {
                    completionSource.setError(databaseError.toException());
                } catch (IllegalStateException ise) {

                }
            }
        });

        return completionSource.getTask();
    }

    //a method to load all the nuggets from the feed, given context, all the specific feed items that belong to this nugget class, and nuggetClass
    public Task<List<Nugget>> getNuggets(final Context context, HashMap<String, FeedItem> items, String nuggetClass) {
        // Each feed item's key doubles as the nugget key. whenAllResult keeps task order, which
        // follows the map's iteration order, and faults if any read faults. Its result holds null
        // for missing nuggets and is an empty list at once for an empty map.
        List<Task<Nugget>> nuggetTasks = new ArrayList<>();

        for (FeedItem item : items.values()) {
            nuggetTasks.add(getNugget(context, item.getKey(), item, nuggetClass));
        }
        return Task.whenAllResult(nuggetTasks);
    }
}
