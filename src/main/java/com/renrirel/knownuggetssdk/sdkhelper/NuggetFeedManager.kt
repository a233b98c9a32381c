/*
 * Handles nuggets that reach a user through a feed: it opens one from a feed item, marks feed
 * items as received, and loads the user's pinned nuggets with their full content. launchNugget
 * loads the nugget, records reception and builds a Bundle from the feed item. It then either
 * starts NuggetActivity directly or hands off to NuggetUtils. loadPinnedNuggets reads the pinned
 * node once, and processPinnedItems filters, reverses and limits the entries. fetchNuggetsForItems
 * then starts one fetchNugget read per entry and joins them with Task.whenAllResult, while the
 * listener and continuation classes feed database callbacks and task results back into these
 * flows.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.KnowNuggetsSDK.KNResult
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.FeedItem
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData
import com.renrirel.knownuggetssdk.modelClasses.KNError
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetObject
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.views.nugget.NuggetView
import java.net.HttpURLConnection

class NuggetFeedManager {
    /**
     * Error code reported when the pinned node has no data.
     */
    private val feedErrorCode = 555

    fun launchNugget(
        context: Context, nuggetId: String, classificationType: String,
        feedItem: FeedItemData?, callback: KnowNuggetsSDK.NuggetLaunchCallback?
    ) {
        // All the work below runs in the continuation after the nugget lookup; a failed or empty
        // lookup gives a null result and reports "Nugget not found".
        Helper.getNugget(context, nuggetId, classificationType).continueWith { task ->
            val nugget = task.result as Nugget?
            if (nugget != null) {
                // Reception is recorded before the screen opens; recordFeedReception skips the
                // write when the nugget's type or key is empty.
                recordFeedReception(
                    context,
                    nugget.classificationType,
                    nugget.key
                )
                val bundle = Bundle()
                val fromUser = User()
                // feedItem must be non-null whenever the nugget is found, because the author, like
                // state and consumed time all come from it; only the author id is known, so it
                // fills both key and userId.
                fromUser.key = feedItem!!.author
                fromUser.userId = feedItem.author
                bundle.putSerializable("author", fromUser)
                bundle.putBoolean("isFav", false)
                bundle.putBoolean("isLiked", feedItem.isLiked)
                bundle.putBoolean("isFromFeed", true)
                bundle.putString("classificationType", nugget.classificationType)
                bundle.putBoolean("shouldShowMicroNot", true)
                bundle.putLong("consumedAt", feedItem.consumedAt)
                // The agreed time and any hot attachments from the feed item are applied to the
                // nugget before it is serialized into the bundle, so the opened screen sees them.
                nugget.feedAgreedAt = feedItem.agreedAt
                NuggetUtils.overrideHotAttachments(feedItem, nugget)
                bundle.putSerializable("nugget", nugget)
                // A consumedAt above zero counts as consumed; with 0 the screen gets false.
                bundle.putBoolean("isConsumed", feedItem.consumedAt > 0)
                // These three types open NuggetActivity directly, and a static response listener
                // is registered on NuggetView first, so a response from that screen reaches
                // callback as onSurveyResponse; all other types go through NuggetUtils.
                if (nugget.type == "quiz" || nugget.type == "tasklist" || nugget.type == "tasklist_shared") {
                    NuggetView.setNuggetDetailResponseListener { nuggetDetailResponse: NuggetDetailResponse? ->
                        callback?.onSurveyResponse(
                            nuggetDetailResponse
                        )
                    }

                    val intent = Intent(context, NuggetActivity::class.java)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                } else {
                    NuggetUtils.onNuggetItemClicked(context, nugget.type, bundle)
                }
                // Success is reported once the screen is requested, not when the user finishes
                // with it.
                callback?.onNuggetLaunchSuccess()
            } else {
                callback?.onNuggetLaunchFailed("Nugget not found")
            }
            null
        }
    }


    /**
     * Marks a feed item as received inside a feed.
     *
     * @param context              current application context
     * @param classificationType   classification type of the item
     * @param key                  record key
     */
    fun recordFeedReception(
        context: Context?,
        classificationType: String?,
        key: String?
    ) {
        // A null context, or an empty type or key, makes this return without doing anything.
        if (context != null && !classificationType.isNullOrEmpty() && !key.isNullOrEmpty()) {
            // A bare Nugget with only type and key is all the received check and the recording
            // call are given.
            val nugget = Nugget()
            nugget.classificationType = classificationType
            nugget.key = key
            val continuation = FeedReceptionContinuation(context, nugget)
            Helper.isFeedReceived(context, nugget).continueWith(continuation)
        }
    }


    /**
     * Turns one feed item's nugget read into the result of its TaskCompletionSource, and copies
     * the feed key and consumed state onto the loaded object.
     */
    class NuggetFetchListener internal constructor(
        private val feed: FeedItem,
        private val source: TaskCompletionSource<Any?>
    ) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            try {
                // The read error becomes this nugget's task error, which makes the joined pinned
                // list fail.
                source.trySetError(databaseError.toException())
            } catch (ignored: IllegalStateException) {
            }
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                // getValue maps the snapshot onto NuggetObject and throws DatabaseException when
                // the data does not fit; a missing node gives null, which still counts as a
                // successful result.
                val nugget: NuggetObject? = dataSnapshot.getValue(NuggetObject::class.java)
                if (nugget != null) {
                    nugget.key = dataSnapshot.key
                    // Consumed state comes from the feed entry, not the nugget node: a consumedAt
                    // above zero means consumed.
                    nugget.consumedInFeed = feed.consumedAt > 0
                }
                source.setResult(nugget)
            } catch (e: DatabaseException) {
                source.setError(e)
            } catch (e: NullPointerException) {
                source.setError(e)
            }
        }
    }

    /**
     * Records a reception only when the received check returned false, so a true or null result
     * writes nothing.
     */
    internal class FeedReceptionContinuation(
        private val context: Context,
        private val nugget: Nugget
    ) : Continuation<Boolean?, Void?> {
        @Throws(Exception::class)
        override fun then(task: Task<Boolean?>): Void? {
            if (task.result != null && !(task.result as Boolean)) {
                Helper.recordReceptionEventForFeed(context, nugget)
            }
            return null
        }
    }


    /**
     * Load top pinned nugget list from firebase
     * @param context : to get back-end entry point of the sdk
     * @param knResult knowNugget.KNResult
     * @param limit    : how many items to load
     */
    fun loadPinnedNuggets(
        context: Context, knResult: KNResult<Any?>,
        limit: Int, isConsumedExclude: Boolean, pinnedLimits: KnowNuggetsSDK.PinnedLimits
    ) {
        val orgName = DataUtils.getOrganization(context)

        // Fails with 400 before any query when no user is signed in, because the uid is a path
        // segment.
        if (Helper.getUser() == null) {
            knResult.onFailure(
                KNError(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "Failed to fetch top pinned nugget list"
                )
            )
            return
        }
        val feedRef = Helper.clientOrgRef(context).child(orgName)
            .child("pinnedNuggets").child(Helper.getUserUid())
        // Children sort by pinnedAt ascending, startAt skips entries below the start value, and
        // limitToLast keeps the newest ones; a limit below 1, such as 0 or -5, reads 10.
        val query =
            feedRef.orderByChild("pinnedAt").startAt(10000.toDouble())
                .limitToLast(if (limit < 1) 10 else limit)
        query.keepSynced(true)
        // A single read, so later changes to the pinned node deliver nothing more.
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A node with no value reports error 555 rather than an empty success.
                if (dataSnapshot.value != null) {
                    processPinnedItems(
                        context,
                        dataSnapshot.children,
                        knResult, isConsumedExclude, pinnedLimits
                    )
                } else {
                    knResult.onFailure(KNError(feedErrorCode, "No Feed data."))
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                knResult.onFailure(
                    KNError(
                        databaseError.code,
                        "Failed to fetch top pinned nugget list"
                    )
                )
            }
        })
    }

    private fun processPinnedItems(
        context: Context,
        children: Iterable<DataSnapshot>,
        knResult: KNResult<Any?>,
        isConsumedExclude: Boolean,
        pinnedLimits: KnowNuggetsSDK.PinnedLimits
    ) {
        val nuggetList = ArrayList<FeedItem>()
        for (postsnapshot in children) {
            // Each child becomes a FeedItem and takes its snapshot key, which fetchNugget uses as
            // the nugget id.
            val feed = postsnapshot.getValue(FeedItem::class.java)
            feed?.key = postsnapshot.key
            if (feed != null && isEligible(feed, isConsumedExclude)) {
                nuggetList.add(feed)
            }
        }
        // Reversing turns the ascending pinnedAt order into newest-first, so the FIRST limits pick
        // the latest pins. With pinnedAt 20000, 30000 and 40000, FIRST_TWO keeps 40000 and 30000.
        nuggetList.reverse()
        val limitedList = selectByLimits(nuggetList, pinnedLimits)
        val allNuggetsList = fetchNuggetsForItems(context, limitedList)
        // fetchNuggetsForItems always builds a task; the ?. only follows its nullable return type.
        allNuggetsList?.continueWith { task ->
            deliverResult(knResult, task)
            null
        }
    }

    private fun deliverResult(knResult: KNResult<Any?>, task: Task<*>) {
        // The joined task has a result only when every fetchNugget task succeeded; one failed read
        // fails the whole list.
        if (task.result != null) {
            knResult.onSuccess(task.result)
        } else {
            knResult.onFailure(
                KNError(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "Failed to fetch top pinned nugget list"
                )
            )
        }
    }

    private fun selectByLimits(
        items: ArrayList<FeedItem>,
        pinnedLimits: KnowNuggetsSDK.PinnedLimits
    ): ArrayList<FeedItem> {
        // Inclusive index ranges, as in the course feed: with 3 items, LAST_TWO is 1..2 and
        // returns the last two, while LAST_TEN is -7..2 and FIRST_TEN is 0..9, and both return the
        // whole list.
        val indexRange = when (pinnedLimits) {
            KnowNuggetsSDK.PinnedLimits.FIRST_ONE -> IntRange(0, 0)

            KnowNuggetsSDK.PinnedLimits.FIRST_TWO -> IntRange(0, 1)

            KnowNuggetsSDK.PinnedLimits.FIRST_TEN -> IntRange(0, 9)

            KnowNuggetsSDK.PinnedLimits.LAST_ONE -> {
                val from = items.size - 1
                val to = items.size - 1
                IntRange(from, to)
            }

            KnowNuggetsSDK.PinnedLimits.LAST_TWO -> {
                val from = items.size - 2
                val to = items.size - 1
                IntRange(from, to)
            }

            KnowNuggetsSDK.PinnedLimits.LAST_TEN -> {
                val from = items.size - 10
                val to = items.size - 1
                IntRange(from, to)
            }

            KnowNuggetsSDK.PinnedLimits.NO -> {
                val from = 0
                val to = items.size - 1
                IntRange(from, to)
            }
        }
        val start = indexRange.first
        val end = indexRange.last

        if (start == 0 && end > items.size - 1) {
            return items
        }
        if (start < 0) return items
        // subList takes an exclusive end, hence end + 1.
        return ArrayList(items.subList(start, end + 1))
    }

    fun fetchNuggetsForItems(
        context: Context?,
        nuggetIds: ArrayList<FeedItem>
    ): Task<*>? {
        // Results come back in list order, so the newest-first order from processPinnedItems is
        // kept.
        val listTasks: MutableList<Task<Any?>> = ArrayList()
        for (feed in nuggetIds) {
            listTasks.add(fetchNugget(context, feed, feed.classificationType))
        }
        return Task.whenAllResult(listTasks)
    }

    private fun isEligible(feed: FeedItem?, isConsumedExclude: Boolean): Boolean {
        // Items without an author or classificationType are dropped; fetchNugget later uses the
        // type as a path segment.
        if (feed == null || feed.author.isNullOrEmpty() || feed.classificationType.isNullOrEmpty()) {
            return false
        }
        // When consumed items are excluded, only a consumedAt of zero or below passes; otherwise
        // every item with both fields passes.
        return !isConsumedExclude || feed.consumedAt <= 0
    }

    fun fetchNugget(context: Context?, feed: FeedItem, type: String?): Task<Any?> {
        val orgName = DataUtils.getOrganization(context)
        val nuggetRef = Helper.clientOrgRef(context).child(orgName).child("nuggets")
        // type must be non-null; the pinned flow passes a classificationType that isEligible has
        // already checked. The read goes to nuggets/<type>/<feed key>.
        val query = nuggetRef.child(type!!).child(feed.key)
        // Nugget nodes are not held in the local cache.
        query.keepSynced(false)
        val source: TaskCompletionSource<Any?> = TaskCompletionSource<Any?>()
        val listener = NuggetFetchListener(feed, source)
        query.addListenerForSingleValueEvent(listener)
        return source.task
    }
}
