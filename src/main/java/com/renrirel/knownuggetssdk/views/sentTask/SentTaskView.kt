/*
 * Lists the tasks the signed-in user authored, drawn from the organization's nuggets/tasks node,
 * inside the feed machinery of SentIssueView. Every query here filters children by author equal to
 * the user's uid. loadLatestFeedTime reads the newest match once into latestCreatedAt, and
 * loadFeedPage attaches the shared childListener to a window that widens with page. The filter
 * methods swap the adapter between the base feeds list and RPC results, with a timeout armed on
 * save and removed when results arrive. For incident-type nuggets, setListenrForIssueStatus adds a
 * progress listener kept in valueListeners next to the page queries in queryListeners.
 */
package com.renrirel.knownuggetssdk.views.sentTask

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.utils.DataUtils
import org.greenrobot.eventbus.EventBus

class SentTaskView : SentIssueView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context?) {}

    // Reads the newest task authored by the user once, to learn its creation time
    override fun loadLatestFeedTime() {
        val userOrg = DataUtils.getOrganization(context)
        val ref = Helper.clientOrgRef(context).child(userOrg).child("nuggets").child("tasks")
        // limitToLast(1) keeps the last child in the query's order among those whose author
        // matches, and keepSynced keeps that query's local cache current.
        val mLatestFeedRef = ref.orderByChild("author").equalTo(Helper.getUserUid()).limitToLast(1).apply {
            keepSynced(true)
        }
        val mLatestFeedListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Detaching on the first callback turns the persistent value listener into a
                // single read.
                mLatestFeedRef.removeEventListener(this)
                // No matching task sets dataState to 0 and stops the status timer before
                // returning, so latestCreatedAt keeps its earlier value.
                if (dataSnapshot.value == null) {
                    dataState = 0
                    cancelStatusTimer()
                    updateStatusView(false, true, false, false)
                    return
                }
                for (child in dataSnapshot.children) {
                    child?.let {
                        try {
                            // Only map-valued children are decoded into FeedItemModel, and if
                            // decoding throws, the numeric createdAt child is read directly; with
                            // limitToLast(1) the loop runs at most once.
                            if (it.value != null && it.value!!.javaClass == HashMap::class.java) {
                                val item = it.getValue(FeedItemModel::class.java)
                                if (item != null) latestCreatedAt = item.createdAt
                            }
                        } catch (e: Exception) {
                            (it.child("createdAt").value as? Number)?.let { time -> latestCreatedAt = time.toLong() }
                        }
                    }
                }
            }

            // A cancelled read only detaches, leaving dataState and the status view untouched.
            override fun onCancelled(databaseError: DatabaseError) {
                mLatestFeedRef.removeEventListener(this)
            }
        }
        mLatestFeedRef.addValueEventListener(mLatestFeedListener)
    }

    override fun loadFeedPage() {
        val userOrg = DataUtils.getOrganization(context)
        val firebaseUser = Helper.getUser()
        // With no signed-in user nothing is queried and no listener is registered.
        firebaseUser?.let {
            val userId = it.uid
            // With page = 3 the window is the last 30 matching tasks.
            val ref = Helper.clientOrgRef(context).child(userOrg).child("nuggets").child("tasks")
            // Each page adds 10 more items to the query window
            val mFeedsRef = ref.orderByChild("author").equalTo(userId).limitToLast(page * 10).apply {
                keepSynced(true)
            }
            if (page > 1) showLoadMore()
            mFeedsRef.addChildEventListener(childListener)
            // The query is recorded as a key in queryListeners with the same childListener for
            // every page.
            queryListeners?.put(mFeedsRef, childListener)
        }
    }

    /**
     * True leaves filter mode and restores the unfiltered feeds; false shows loading and arms a
     * timeout that onFilteredRPCDataReceived is expected to remove.
     */
    fun onFilterSaveClicked(resetList: Boolean) {
        if (resetList) {
            filtering = false
            showNothing()
            adapter.setFeeds(feeds)
            return
        }
        showLoadingStatus()
        setFilterTimeOutHandler()
    }

    /**
     * Each raw item is serialized to a Gson tree and parsed back as a Nugget, then wrapped in a
     * Feed with an empty User and its key set to nuggetId; a null list and an empty one both end
     * with filtering true, the empty status, and an empty list in the adapter.
     */
    fun onFilteredRPCDataReceived(filteredData: ArrayList<Any>?) {
        removeFilterTimeOutHandler()
        val feedList: ArrayList<Feed> = ArrayList()
        if (filteredData != null) {
            for (item in filteredData) {
                val element = Gson().toJsonTree(item)
                val nugget = Gson().fromJson(element, Nugget::class.java)
                nugget.key = nugget.nuggetId
                val feedItem = Feed(nugget, User(), true, true, true, nugget.consumeTime,
                        nugget.classificationType, nugget.createdAt, nugget.feedRefreshedAt)
                feedItem.setConsumedAt(nugget.consumeTime)
                feedList.add(feedItem)
                Log.d("issueFilterData", "${nugget.name} ${nugget.isMuted}")
            }
            filtering = true
            if (feedList.size > 0) {
                showNothing()
            } else {
                showEmptyStatus()
            }
        } else {
            filtering = true
            showEmptyStatus()
        }

        adapter.setFeeds(feedList)
    }

    /**
     * The superclass listener is set first; incident-type nuggets also get a value listener on
     * nuggets/<classificationType>/<key>/progress.
     */
    override fun setListenrForIssueStatus(nugget: Nugget?) {
        super.setListenrForIssueStatus(nugget)
        nugget?.let {
            if (isIncidentType(it)) {
                val userOrg = DataUtils.getOrganization(context)
                val progressNodeRef = Helper.clientOrgRef(context).child(userOrg).child("nuggets").child(it.classificationType).child(it.key).child("progress")

                progressNodeRef.keepSynced(true)
                val progressNodeValueEventListener = object : ValueEventListener {

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            // The progress node is cast to String, which throws for any other
                            // type; one value feeds both status and progressasString before
                            // onChildChanged refreshes the item, and a null value is ignored.
                            it.status = dataSnapshot.value as String?
                            it.progressasString = dataSnapshot.value as String?
                            onChildChanged(it)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                }
                // Keyed by its reference in valueListeners like the other value listeners.
                valueListeners?.put(progressNodeRef, progressNodeValueEventListener)
                progressNodeRef.addValueEventListener(progressNodeValueEventListener)
            }
        }
    }

    /**
     * Only "tasklist", in any case, posts the TASKS bubble event; other types post nothing.
     */
    override fun postTabEvent(classificationType: String) {
        if (classificationType.equals("tasklist", ignoreCase = true)) {
            EventBus.getDefault().post(BubbleEvent("TASKS", true))
        }
    }
}
