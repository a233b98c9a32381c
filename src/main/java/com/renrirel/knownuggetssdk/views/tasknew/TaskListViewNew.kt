/*
 * Shows task feed items from the Firebase Realtime Database in a RecyclerViewFeed: the user's own
 * tasks under userFeed, fetched in pages by deadline, plus tasks posted to each of the user's
 * location role feeds. attachFeedListeners registers the inherited childListener on a growing
 * query, and on its first run it starts the location role lookup. That lookup resolves config
 * locations and role combinations, then either reads each role feed once in sequence or keeps one
 * live child listener per role. renderFeeds sorts the shared feeds list by deadline and hands it
 * to the adapter. Filtering swaps the adapter's list for filteredFeeds, and resetting swaps it
 * back.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import app.feed.adapter.FeedListAdapter
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.utils.Config
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed
import java.util.Date

/**
 * Paging state (paginationIncrementer, userFeedKeySet), the feeds list, the filtering flags and
 * childListener are inherited, and every method here reads or writes them directly.
 */
class TaskListViewNew : RecyclerViewFeed {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Used as the suffix of homeLocationRoleId, so an active home location whose config key is
     * "L7" gives "L7-all".
     */
    var homeRoleId: String = "all"
    var locationRolesList: ArrayList<String> = ArrayList<String>()
    /**
     * Replaced only when an active config location's name matches the user's location. In every
     * case it is appended to locationRolesList once the role list is built.
     */
    var homeLocationRoleId: String = "foo"
    /**
     * Set before the lookup starts, so the role lookup runs once for this view even though
     * attachFeedListeners runs again on every pagination step.
     */
    private var locationRolesLoaded: Boolean = false
    // Live location role listeners, kept apart from queryListeners so that a retry, which
    // detaches those, leaves them attached; they are removed when the view is detached.
    private val locationRoleListeners = HashMap<Query, ChildEventListener>()

    /**
     * Only the location role listeners are removed here; queryListeners entries are left to the
     * parent class.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        for ((query, listener) in locationRoleListeners) {
            query.removeEventListener(listener)
        }
        // Clearing the map drops the Query keys, so a later detach will not try to remove
        // listeners that are already gone.
        locationRoleListeners.clear()
    }

    /**
     * Reads the newest entry of this classification once, then posts the badge state. The listener
     * removes itself on its first callback, whether data arrives or the read fails.
     */
    override fun setUserFeedAvailableListener() {
        val orgId = DataUtils.getOrganization(context)
        val latestRef =
            Helper.clientOrgRef(context).child(orgId)
                .child("userFeed").child(Helper.getUserUid()).child(classificationType)
        // Only children whose deadline is at least 100000000 pass, and limitToLast(1) keeps the
        // one with the largest deadline. Children with no deadline sort first and fall below
        // startAt.
        val query = latestRef.orderByChild("deadline").startAt(100000000.0).limitToLast(1)
        query.keepSynced(true)

        query.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Removing inside the callback turns the value listener into a single read, while
                // keepSynced still keeps the path cached.
                query.removeEventListener(this);
                if (dataSnapshot.value == null) {
                    // Feed empty
                    listener?.nuggetLoaded()
                    redDotFlag = 0
                    cancelPendingLoad()
                    updateStatusView(false, true, false, false)
                } else {
                    for (postSnapshot in dataSnapshot.children) {
                        try {
                            if (postSnapshot != null && postSnapshot.value != null) {
                                // Only map-valued children are turned into FeedItemModel; scalar
                                // values at this level are passed over.
                                if (postSnapshot.value!!::class.java == java.util.HashMap::class.java) {
                                    val feedItem = postSnapshot.getValue(FeedItemModel::class.java);
                                    feedItem?.let {
                                        // The query returns at most one child, so
                                        // lastRecentCreatedAt ends up as that child's createdAt.
                                        lastRecentCreatedAt = feedItem.createdAt;
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            // Entries that cannot be parsed are skipped
                        }
                    }
                }

                try {
                    // Runs for empty and non-empty snapshots alike, and it checks the inherited
                    // feeds list, not this snapshot. The badge is raised when any loaded feed is
                    // unread.
                    if (!allFeedsRead(feeds)) {
                        postBadgeEvents(classificationType, true)
                    } else postBadgeEvents(classificationType, false)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace();

                }
            }

            // A failed read only detaches the listener: no status view or badge update happens.
            override fun onCancelled(databaseError: DatabaseError) {
                query.removeEventListener(this);

            }
        })
    }

    /**
     * Does nothing when no user is signed in. The path uses the fixed "tasks" child, not
     * classificationType.
     */
    override fun attachFeedListeners() {

        val organizationId = DataUtils.getOrganization(context);
        val user = Helper.getUser()
        if (user != null) {
            val feedPathRef =
                Helper.clientOrgRef(context).child(organizationId).child("userFeed")
                    .child(user.uid).child("tasks")
            // The page size grows by ten per step: with paginationIncrementer at 3 the query asks
            // for the first 30 tasks in ascending deadline order.
            val query = feedPathRef.orderByChild("deadline").startAt(10000000.0).limitToFirst(
                paginationIncrementer * 10
            )
            query.keepSynced(true)

            // The load-more indicator shows only from the second page on. The first page uses the
            // regular status view.
            if (paginationIncrementer > 1) showLoadMoreIndicator();

            // Removing first keeps the same listener from being registered twice on this query.
            // Recorded so that detaching the view removes it.
            childListener?.let {
                query.removeEventListener(it);
                query.addChildEventListener(it)
                queryListeners?.put(query, it)
            }

            // The flag is checked and set before the asynchronous lookup, so a second call that
            // comes in while the lookup is still running does not start it again.
            if (!locationRolesLoaded) {
                locationRolesLoaded = true
                getLocationRolesTasks()
            }

        }
    }

    /**
     * Leaves the loading state first, then shows either the empty view or the sorted list.
     */
    override fun renderFeeds() {
        updateStatusView(false, false, false, true);

        if (feeds.isEmpty()) {
            showEmptyFeed()
        } else {
            showFeedList()

            adapter?.let {
                // Sorts the shared feeds list in place. onFilterSaveClicked passes this same list
                // back to the adapter when a filter is reset.
                feeds.sortWith { feed1, feed2 ->
                    compareFeedsByDeadline(feed1, feed2)
                }
                it.setFeeds(feeds);
                if ("tasks".equals(classificationType, ignoreCase = true)
                ) {
                    it.setTodoPage(true)

                } else it.setTodoPage(false)
                it.setDeadLineBuffer(deadLineBuffer);
                it.notifyDataSetChanged()

                // Runs after the adapter has the full sorted list, so a filter that is active
                // takes effect after each re-render.
                reapplyFilter()
            }
        }
    }

    /**
     * Wires the list to a vertical LinearLayoutManager, adds pagination on scroll and routes item
     * clicks.
     */
    override fun initAdapter() {

        adapter = FeedListAdapter(context, false);

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.layoutManager = layoutManager;
        recyclerView.adapter = adapter;
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val pastVisiblesItems = manager.findLastVisibleItemPosition()
                    // True when the last visible row is the adapter's last item, for example
                    // position 19 of 20 items.
                    if (pastVisiblesItems == manager.itemCount - 1) {
                        //bottom of list!
                        if (!isFiltering) {
                            // Pages only when the previous page came back full. With the
                            // incrementer at 2, at least 20 keys are needed, and then the query is
                            // rebuilt to ask for 30. Paging is off while a filter is active.
                            if (userFeedKeySet.size >= 10 * paginationIncrementer) {
                                paginationIncrementer++
                                attachFeedListeners()
                            }
                        }

                    }
                }

            }
        })

        adapter?.setListener(object : FeedListAdapter.FeedItemListener {
            // Every click records an open event when a nugget exists. The nugget type then decides
            // the route: quiz, tasklist and tasklist_shared go to openNuggetActivity, and all
            // other types go to NuggetUtils.
            override fun onFeedItemClicked(feed: Feed, position: Int) {

                Log.d("SelectedNuggetId", feed.nugget?.key.toString())
                if (feed.nugget != null) {
                    Helper.recordNuggetOpenEvent(context, feed.nugget.key, "FeedView")
                }

                val bundle = Bundle()
                bundle.putSerializable("nugget", feed.nugget)
                bundle.putSerializable("author", feed.author)
                bundle.putBoolean("isFav", feed.isBookmarked)
                bundle.putBoolean("isLiked", feed.isLiked)
                bundle.putBoolean("isFromFeed", true)
                bundle.putString("classificationType", classificationType)
                bundle.putBoolean("shouldShowMicroNot", true)
                bundle.putBoolean("isConsumed", feed.isRead)

                if (feed.nugget != null) {
                    // Copies the feed's created, agreed and consumed times onto the nugget object
                    // before either route opens it.
                    feed.nugget.feedCreatedAt = feed.createdAt;
                    feed.nugget.feedAgreedAt = feed.feedAgreedAt;
                    feed.nugget.feedConsumedAt = feed.consumedAt;
                    if (feed.nugget.type != "quiz" &&
                        feed.nugget.type != "tasklist" &&
                        feed.nugget.type != "tasklist_shared"
                    ) {
                        // The NuggetUtils route falls back to "general" when classificationType is
                        // null or empty. The openNuggetActivity route passes it unchanged.
                        if (classificationType == null || classificationType.isEmpty()) {
                            bundle.putString("classificationType", "general")
                        } else {
                            bundle.putString("classificationType", classificationType)
                        }
                        NuggetUtils.onNuggetItemClicked(
                            context,
                            feed.nugget.type,
                            bundle
                        )
                    } else {
                        // A second bundle with the same keys is built for openNuggetActivity, and
                        // nothing opens for these types when listener is null.
                        if (listener != null) {
                            val data = Bundle()
                            data.putSerializable("nugget", feed.nugget)
                            data.putSerializable("author", feed.author)
                            data.putBoolean("isFav", feed.isBookmarked)
                            data.putBoolean("isLiked", feed.isLiked)
                            data.putBoolean("isFromFeed", true)
                            data.putString("classificationType", classificationType)
                            data.putBoolean("shouldShowMicroNot", true)
                            data.putBoolean("isConsumed", feed.isRead)


                            openNuggetActivity(data)

                        }
                    }
                }
            }

            // Incident-type nuggets get no options on long press, but the more button below opens
            // options for every type.
            override fun onLongClicked(feed: Feed, position: Int) {
                if (!Config.isIncidentType(feed.nugget.type)) {
                    showFeedOptions(feed, position)
                }
            }

            override fun onMoreButtonClicked(feed: Feed, position: Int) {
                showFeedOptions(feed, position)
            }

        })

    }

    /**
     * Loads role feeds one at a time: each role's completion callback recurses with index + 1. For
     * ["a","b"] it loads a, then b, then index 2 equals the size and onComplete runs. A role whose
     * callback never fires stops the chain there.
     */
    fun loadLocationbasedTasks(locationRoleIds: ArrayList<String>, index: Int, onComplete: (() -> Unit)? = null) {
        if (index >= locationRoleIds.size) {
            onComplete?.invoke()
            Log.d("SequentialLoad", "✅ All location roles completed.")
            return
        }

        val id = locationRoleIds[index]
        Log.d("SequentialLoad", "▶️ Processing: $id")

        loadLocationRoleFeed(id) {
            Log.d("SequentialLoad", "✅ Completed: $id")
            loadLocationbasedTasks(locationRoleIds, index + 1, onComplete)
        }
    }

    /**
     * Compares the two deadline values as Date objects, so earlier deadlines sort first. Equal
     * deadlines compare as 0 and keep their relative order in sortWith.
     */
    private fun compareFeedsByDeadline(o1: Feed, o2: Feed): Int {
        return Date(o1.nugget.deadline).compareTo(Date(o2.nugget.deadline))
    }

    /**
     * A reset turns filtering off and gives the adapter the full feeds list again. A save shows
     * loading, arms a timeout and waits for onFilteredRPCDataReceived to deliver results.
     */
    fun onFilterSaveClicked(resetList: Boolean) {
        if (resetList) {
            isFiltering = false
            showNothing()
            adapter?.setFeeds(feeds)
            filterDot.visibility = View.GONE

        } else {
            showLoadingStatus()
            setFilterTimeOutHandler()
            filterDot.visibility = View.VISIBLE
        }
    }

    /**
     * The filter timeout is cleared first so it cannot fire after data arrives. A null or empty
     * list turns filtering on and shows the empty state.
     */
    fun onFilteredRPCDataReceived(filteredData: ArrayList<Any>?) {
        removeFilterTimeOutHandler()
        filteredFeeds = ArrayList();
        filteredData?.let { it ->
            for (data in it) {
                // Each raw RPC item is turned into a JSON tree and then parsed into a Nugget, so
                // map entries whose names match Nugget fields fill those fields.
                val element = Gson().toJsonTree(data)
                val nugget = Gson().fromJson(element, Nugget::class.java)
                // The RPC payload carries the id as nuggetId, and it is copied to key so the rest
                // of the feed code can find the nugget.
                nugget.key = nugget.nuggetId
                // The author is built only from the fields the nugget carries: authorName becomes
                // the first name and author becomes the key. Either one may be left unset.
                var author = User()
                if (nugget.authorName != null) {
                    author.setFirstName(nugget.authorName)
                }
                if (nugget.author != null) {
                    author.setKey(nugget.author)
                }
                val feed =
                    Feed(
                        nugget,
                        author,
                        true,
                        true,
                        true,
                        nugget.consumeTime,
                        nugget.classificationType,
                        nugget.createdAt,
                        nugget.feedRefreshedAt
                    )
                feed.consumedAt = nugget.consumeTime
                filteredFeeds.add(feed)
                isFiltering = true

                if (filteredFeeds.size > 0) {
                    showNothing()
                } else {
                    showEmptyState()
                }
                Log.d("issueFilterData", nugget.name + " " + nugget.isMuted)

            }
            // Handles a non-null but empty list, which never enters the loop above.
            if (filteredFeeds.isEmpty()) {
                isFiltering = true
                showEmptyState()
            }
        } ?: run {
            isFiltering = true
            showEmptyState()
        }

        // The adapter gets filteredFeeds in every case, so a null or empty result leaves it with
        // an empty list.
        adapter?.setFeeds(filteredFeeds)

    }

    /**
     * Resolves config locations to find the home location role. Then it fetches role combinations,
     * builds locationRolesList and starts loading each role feed.
     */
    private fun getLocationRolesTasks() {
        if (ConfigsSyncHelper.getConfigLocations(context) != null) {
            val configLocationsTask = ConfigsSyncHelper.getConfigLocations(context)
            configLocationsTask?.continueWith { task ->

                if (task.result != null) {
                    val result = task.result;
                    // The result is cast as a map keyed by location role id. Each entry must be a
                    // map with a non-empty String name to be looked at further.
                    result as HashMap<*, *>;


                    for (key in result.keys) {
                        val roleId: String = key as String;
                        if (result.containsKey(roleId)) {
                            val obj = result[roleId];
                            if (obj is HashMap<*, *>) {
                                val objMap = obj as HashMap<String, Any>;
                                if (objMap.containsKey("name")) {
                                    if (objMap["name"] is String) {
                                        val name = objMap["name"] as String;
                                        if (name.isEmpty()) {
                                            continue;
                                        }
                                        // locationObj is only read inside this loop, to compare
                                        // its name with the user's location.
                                        val locationObj = ConfigLocation();
                                        locationObj.name = objMap["name"] as String;
                                        locationObj.id = roleId;
                                        if (objMap.containsKey("isActive") && objMap["isActive"] is Boolean) {
                                            val isActive = objMap["isActive"] as Boolean;

                                            // The active home location is combined with the home role
                                            if (Helper.user.location == locationObj.name && isActive) {
                                                homeLocationRoleId =
                                                    roleId + "-" + homeRoleId;
                                            }
                                        }
                                    }
                                }


                            }
                        }
                    }

                }

                // The combination lookup starts inside the first continuation, so
                // homeLocationRoleId has already been set when it is appended below. It runs even
                // when the config result is null.
                LocationRoleHelper.getLocationRolesCombo(context)
                    .continueWith { task ->
                        if (task.result != null) {

                            val rolesList: ArrayList<String> = task.result as ArrayList<String>
                            for (`object` in rolesList) {
                                val tempId = `object` as String;
                                Log.d("setListenerLR", "" + tempId)
                                // Duplicate ids are skipped, so the list holds each role once.
                                if (!locationRolesList.contains(tempId)) {
                                    locationRolesList.add(tempId)
                                }
                            }
                        }

                        if (!locationRolesList.contains(homeLocationRoleId)) {
                            locationRolesList.add(homeLocationRoleId)
                        }

                        // Large role lists are loaded one after another
                        if (locationRolesList.size > 100) {
                            loadLocationbasedTasks(locationRolesList, 0) {
                            }

                        } else {
                            // At 100 roles or fewer every role gets a live child listener at the
                            // same time, removed when the view is detached. That listener never
                            // calls onComplete.
                            for (locationRoleId in locationRolesList) {
                                loadLocationRoleFeed(locationRoleId) {
                                }
                            }
                        }

                        return@continueWith null;
                    }

                null
            }

        }
    }

    /**
     * Queries locationRoleFeed/<role>/<classificationType> for entries with deadline at least
     * 100000000, with no limit, and tags each item with its role id for the handlers.
     */
    private fun loadLocationRoleFeed(locationRoleId: String, onComplete: () -> Unit) {
        val organizationId = DataUtils.getOrganization(context);
        val feedPathRef = Helper.clientOrgRef(context).child(organizationId)
            .child("locationRoleFeed")
            .child(locationRoleId).child(classificationType)

        val query = feedPathRef.orderByChild("deadline").startAt(100000000.0)
        query.keepSynced(true)

        // With many roles the feed is read once instead of keeping child listeners open
        if(locationRolesList.size>100){
            // On the single-read path, all children go through handleChildAdded before the
            // listener is removed and onComplete lets the sequence move on.
            query.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    for (item in snapshot.children) {
                        handleChildAdded(item, locationRoleId);
                    }
                    query.removeEventListener(this);
                    onComplete()
                }

                // A failed read still calls onComplete, so one failing role does not stop the
                // sequential chain.
                override fun onCancelled(error: DatabaseError) {
                    onComplete()
                }
            })

        }else{
            // On the live path, adds, changes and removals are forwarded with the role id, so one
            // role's updates reach the shared feed list.
            query.addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    handleChildAdded(snapshot, locationRoleId)
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                    handleChildChanged(snapshot, locationRoleId)

                }

                override fun onChildRemoved(snapshot: DataSnapshot) {
                    handleChildRemoved(snapshot, locationRoleId)
                }

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                    // Moves are ignored
                }

                // Cancellation goes through the shared onQueryCancelled, and this listener stays
                // in locationRoleListeners until the view is detached.
                override fun onCancelled(error: DatabaseError) {
                    onQueryCancelled()
                }
            }).let { locationRoleListeners[query] = it }
        }


    }

}
