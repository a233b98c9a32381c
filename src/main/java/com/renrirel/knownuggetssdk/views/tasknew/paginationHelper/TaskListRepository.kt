/*
 * Loads task feed items from the Firebase Realtime Database ten at a time, from the signed-in
 * user's own feed and from each location-role feed, and publishes the growing list of Feed objects
 * on a shared flow. Every page query keeps its child listener until removeListeners runs. An added
 * child is validated, then its nugget and author are fetched through getNugget and Helper.getUser,
 * joined by buildFeed and appended. A changed child rebuilds its Feed in place, and a removed
 * child drops it. The feeds list is the one piece of state that all these callbacks change and
 * re-emit.
 */
package com.renrirel.knownuggetssdk.views.tasknew.paginationHelper

import android.app.Application
import android.content.Context
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ValidationUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class TaskListRepository(
    application: Application
) {
    private val context: Context = application.applicationContext
    private val organization: String = DataUtils.getOrganization(context)
    private val user: FirebaseUser? = Helper.getUser()

    /**
     * replay = 1 hands the latest list to any collector that subscribes later.
     */
    private val mutableFeedFlow = MutableSharedFlow<List<Feed>>(replay = 1)
    val feedFlow: Flow<List<Feed>> = mutableFeedFlow.asSharedFlow()
    /**
     * Items from every page and source build up here in the order their nugget and author lookups
     * finish, not sorted by createdAt.
     */
    private val feeds: MutableList<Feed> = ArrayList()

    private var userLastCreatedAt: Double? = null

    /**
     * Grows across calls without duplicates, so each later page is queried for every role id seen
     * so far.
     */
    private val locationRoleIds: MutableList<String> = ArrayList()
    private var locationLastCreatedAt: Double? = null

    /**
     * Each fetched page's kept-synced query and its child listener, released by removeListeners.
     */
    private val pageListeners: MutableList<Pair<Query, ChildEventListener>> = ArrayList()

    /**
     * lastCreatedAt is the createdAt cursor. With null, each feed loads its first ten items. With
     * a value such as 500, each feed loads its next ten items whose createdAt is above 500.
     */
    fun fetchTasksFromFirebase(lastCreatedAt: Double?) {
        // user is read once at construction, so with no signed-in user nothing is queried.
        if (user == null) return
        // The user feed is queried at once, while the location feeds wait for the role lookup
        // below.
        fetchUserFeeds(lastCreatedAt)
        // The role ids are the user's location-role combos ("location-role" and "location-all").
        LocationRoleHelper.getLocationRolesCombo(context).continueWith { task ->
            task.result?.filterNot { it in locationRoleIds }?.let { locationRoleIds.addAll(it) }
            // Runs inside the continuation so that every query uses the role ids just merged in.
            fetchLocationFeeds(lastCreatedAt)
        }
    }

    /**
     * Reads nuggets/<classificationType>/<nuggetId> under the organization once and copies the
     * feed item's timestamps and flags onto the Nugget. Both ids must be non-null, because !!
     * throws on null. The task resolves with null when the snapshot cannot be read as a Nugget,
     * and fails when the read is cancelled.
     */
    fun getNugget(
        nuggetId: String?,
        feedItem: FeedItemModel,
        classificationType: String?
    ): Task<Nugget> {
        val organization = DataUtils.getOrganization(context)

        val classificationRef = Helper.clientOrgRef(context)
            .child(organization)
            .child("nuggets")
            .child(classificationType!!)

        val nuggetRef = classificationRef.child(nuggetId!!)
        nuggetRef.keepSynced(true)
        val source = TaskCompletionSource<Nugget>()

        // Resolves the task with the nugget, carrying over the feed item's state
        nuggetRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                source.setError(databaseError.toException())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val nugget = dataSnapshot.getValue(Nugget::class.java)?.apply {
                    key = dataSnapshot.key
                    feedCreatedAt = feedItem.createdAt
                    feedAgreedAt = feedItem.agreedAt
                    feedConsumedAt = feedItem.consumedAt
                    // The item counts as consumed only when consumedAt is positive, so 0 means not
                    // consumed.
                    isConsumedInFeed = feedItem.consumedAt > 0
                    isBookmarkedInFeed = feedItem.isBookmarked
                    isLikedInFeed = feedItem.isLiked
                }
                source.setResult(nugget)
            }
        })

        return source.task
    }

    private fun fetchLocationFeeds(lastCreatedAt: Double?) {
        // Builds one query per role id, each with the same cursor and its own ten-item limit. With
        // three role ids, one call can add up to 30 location items on top of the user's ten.
        locationRoleIds.forEach {
            var ref = Helper.clientOrgRef(context)
                .child(organization)
                .child("locationRoleFeed")
                .child(it).child("tasks")
                .orderByChild("createdAt")

            if (lastCreatedAt != null) {
                // startAfter is strict: an item whose createdAt equals the cursor is left out, so
                // passing the last shown createdAt does not repeat that item.
                ref = ref.startAfter(lastCreatedAt)
            }
            ref = ref.limitToFirst(10)
            ref.keepSynced(true)

            // The listener stays attached until removeListeners, so later changes inside this
            // 10-item window keep updating the list.
            pageListeners.add(ref to ref.addChildEventListener(object : ChildEventListener {

                override fun onChildAdded(
                    dataSnapShot: DataSnapshot,
                    previousChildKey: String?
                ) {
                    // The role id tags the item, so the built Feed's nugget records which
                    // location-role feed it came from.
                    addFeedSnapshot(dataSnapShot, it)
                    val feedItemModel = dataSnapShot.getValue(FeedItemModel::class.java)
                    if (feedItemModel != null) {
                        // Holds the createdAt of the latest child reported by any of the role
                        // queries.
                        locationLastCreatedAt = feedItemModel.createdAt.toDouble()
                    }
                }

                override fun onChildChanged(
                    dataSnapShot: DataSnapshot,
                    previousChildKey: String?
                ) {
                    updateFeedSnapshot(dataSnapShot)
                }

                override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                    removeFeedSnapshot(dataSnapShot)
                }

                override fun onChildMoved(
                    dataSnapShot: DataSnapshot,
                    previousChildKey: String?
                ) {

                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            }))
        }
    }

    private fun fetchUserFeeds(lastCreatedAt: Double?) {
        // user is non-null here, because fetchTasksFromFirebase returns before calling this when
        // it is null.
        var query = Helper.clientOrgRef(context)
            .child(organization)
            .child("userFeed")
            .child(user?.uid)
            .child("tasks")
            .orderByChild("createdAt")

        if (lastCreatedAt != null) {
            query = query.startAfter(lastCreatedAt)
        }
        query = query.limitToFirst(10)

        query.keepSynced(true)

        // The query and its listener are stored as a pair so that removeListeners can detach
        // exactly what was attached.
        pageListeners.add(query to query.addChildEventListener(object : ChildEventListener {

            override fun onChildAdded(
                dataSnapShot: DataSnapshot,
                previousChildKey: String?
            ) {
                addFeedSnapshot(dataSnapShot)
                val feedItemModel = dataSnapShot.getValue(FeedItemModel::class.java)
                if (feedItemModel != null) {
                    userLastCreatedAt = feedItemModel.createdAt.toDouble()
                }
            }

            override fun onChildChanged(
                dataSnapShot: DataSnapshot,
                previousChildKey: String?
            ) {
                updateFeedSnapshot(dataSnapShot)
            }

            override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                removeFeedSnapshot(dataSnapShot)
            }

            override fun onChildMoved(
                dataSnapShot: DataSnapshot,
                previousChildKey: String?
            ) {

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }))
    }

    /**
     * Detaches every page's listener and stops keeping its query synced; the owner calls it when
     * it is cleared.
     */
    fun removeListeners() {
        pageListeners.forEach { (query, listener) ->
            query.removeEventListener(listener)
            query.keepSynced(false)
        }
        // Clearing keeps a second call from detaching the same pairs again. Pages fetched
        // afterwards register new pairs.
        pageListeners.clear()
    }

    /**
     * Drops children that do not deserialize or that fail ValidationUtils.isUserFeedValid. A null
     * snapshot key becomes an empty key.
     */
    private fun addFeedSnapshot(dataSnapShot: DataSnapshot, locationRoleId: String = "") {
        val feedItemModel = dataSnapShot.getValue(FeedItemModel::class.java)
        if (feedItemModel != null && ValidationUtils.isUserFeedValid(
                feedItemModel
            )
        ) {
            var feedFirebaseKey = ""
            dataSnapShot.key?.let {
                feedFirebaseKey = it
            }

            feedItemModel.key = feedFirebaseKey
            feedItemModel.knLocationRoleId = locationRoleId

            emitFeedItem(feedItemModel)
        }
    }

    private fun removeFeedSnapshot(dataSnapShot: DataSnapshot) {
        val key = dataSnapShot.key ?: return
        // The feed item's key is also the nugget id, because getNugget looks the nugget up by it
        // and sets nugget.key from it. If the same key arrived from both the user feed and a
        // location feed, every copy is removed.
        feeds.removeAll { it.nugget?.key == key }
        mutableFeedFlow.tryEmit(feeds)
    }

    private fun updateFeedSnapshot(dataSnapShot: DataSnapshot) {
        val feedItemModel = dataSnapShot.getValue(FeedItemModel::class.java)
        if (feedItemModel != null) {
            var snapShotKey = ""
            dataSnapShot.key?.let {
                snapShotKey = it
            }

            feedItemModel.key = snapShotKey
            // Only items already in the list are rebuilt. A change to an item that failed
            // validation, or whose lookups are still pending, is ignored, and changed data is not
            // revalidated.
            val indexOfFeedItem = feeds.indexOfFirst { it.nugget?.key == feedItemModel.key }
            if (indexOfFeedItem != -1) {
                emitFeedItem(feedItemModel) { updatedFeed ->
                    val currentIndex = feeds.indexOfFirst { it.nugget?.key == feedItemModel.key }
                    if (currentIndex != -1) {
                        feeds[currentIndex] = updatedFeed
                        mutableFeedFlow.tryEmit(feeds)
                    }
                }
            }
        }
    }

    /**
     * Chains the nugget lookup into the author lookup. If either task fails, the final step is
     * skipped and no Feed is added or replaced. With onComplete, the caller decides where the Feed
     * goes; without it, the Feed is appended and the list is emitted.
     */
    private fun emitFeedItem(
        feedItemModel: FeedItemModel,
        onComplete: ((Feed) -> Unit)? = null
    ) {
        val feedWrapper = FeedWrapper()
        getNugget(
            feedItemModel.key,
            feedItemModel,
            feedItemModel.classificationType
        ).onSuccessTask { nuggetTask ->
            feedWrapper.nugget = nuggetTask.result
            Helper.getUser(context, feedItemModel.author)
        }.onSuccess { userTask ->
            feedWrapper.nugget?.knLocationRoleId = feedItemModel.knLocationRoleId
            // A missing author becomes a placeholder User named after the nugget's authorName, or
            // "Unknown" when that is also null.
            feedWrapper.user = userTask.result ?: User().apply { firstName = feedWrapper.nugget?.authorName ?: "Unknown" }

            val feed = buildFeed(feedWrapper, feedItemModel)

            if (onComplete != null) {
                onComplete(feed)
            } else {
                feeds.add(feed)
                mutableFeedFlow.tryEmit(feeds)
            }
        }
    }

    private fun buildFeed(
        wrapper: FeedWrapper,
        feedItemModel: FeedItemModel
    ): Feed {
        // A nugget that could not be read yields an empty Feed(), which emitFeedItem still adds to
        // the list.
        val nugget: Nugget = (wrapper.nugget ?: return Feed())
        val consumed = feedItemModel.consumedAt > 0

        return Feed(
            nugget,
            wrapper.user ?: User(),
            consumed,
            feedItemModel.isBookmarked,
            feedItemModel.isLiked,
            feedItemModel.consumedAt,
            feedItemModel.classificationType,
            feedItemModel.createdAt,
            feedItemModel.refreshedAt
        ).apply {
            feedAgreedAt = feedItemModel.agreedAt
            setConsumedAt(feedItemModel.consumedAt)
            setPinnedAt(feedItemModel.pinnedAt)
        }
    }
}
