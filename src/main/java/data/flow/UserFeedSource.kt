package data.flow

import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.utils.ValidationUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits one Feed per valid feed item, and only after both its nugget and its author have loaded.
 */
internal class UserFeedSource(
    private val clientOrgReference: DatabaseReference,
    private val userID: String
) : FlowProvider {
    private val category = "general"
    /**
     * pageCount stays 1 in this class, so limitToLast asks for 1 * 10 = 10 items.
     */
    private var pageCount = 1
    private var logPrefix: String = "SOCIAL_FEED "

    override fun flow(): Flow<Result<Feed>> {
        return callbackFlow {
            listenUserFeed(this)
            awaitClose()
        }
    }

    private fun listenUserFeed(scope: ProducerScope<Result<Feed>>) {
        // Children are sorted by createdAt ascending, so limitToLast keeps the entries with the
        // highest createdAt.
        val firebaseQuery: Query = clientOrgReference
            .child("userFeed").child(userID).child(category)
            .orderByChild("createdAt")
            .startAt(100000000.toDouble())
            .limitToLast(pageCount * 10)

        firebaseQuery.keepSynced(true)
        val listener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                // Only map-shaped children are parsed. Scalar values at this level are skipped.
                if (snapshot.value is HashMap<*, *>) {
                    val tempFeedItem = snapshot.getValue(FeedItemModel::class.java)
                    if (ValidationUtils.isUserFeedValid(tempFeedItem)) {
                        tempFeedItem!!.key = snapshot.key
                        listenNugget(tempFeedItem, scope)
                    }
                }
            }

            // Changes, removals and moves produce no emission, so items already sent are never
            // updated or withdrawn.
            override fun onChildChanged(snapshot: DataSnapshot, s: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, s: String?) {

            }

            // A query failure is sent downstream as a failed Result.
            override fun onCancelled(databaseError: DatabaseError) {
                scope.trySendBlocking(Result.failure(databaseError.toException()))
            }
        }
        firebaseQuery.addChildEventListener(listener)
        scope.coroutineContext[Job]?.invokeOnCompletion {
            firebaseQuery.removeEventListener(listener)
        }
    }

    private fun listenNugget(model: FeedItemModel, scope: ProducerScope<Result<Feed>>) {
        val nuggetRef: DatabaseReference = clientOrgReference.child("nuggets")
            .child(category).child(model.key)
        nuggetRef.keepSynced(true)
        nuggetRef.addValueEventListener(NuggetFetchListener(nuggetRef, this, model, scope))
    }

    private fun listenAuthor(
        author: String,
        model: FeedItemModel,
        nugget: Nugget,
        scope: ProducerScope<Result<Feed>>
    ) {
        val usersRef: DatabaseReference = clientOrgReference.child(
            "users"
        ).child(author)
        usersRef.addValueEventListener(UserFetchListener(usersRef, this, nugget, model, scope))
    }

    private class NuggetFetchListener(
        private val reference: DatabaseReference,
        private val source: UserFeedSource,
        private val model: FeedItemModel,
        private val scope: ProducerScope<Result<Feed>>
    ) : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // The listener removes itself on the first snapshot, so each nugget is read once and
            // later edits are not emitted.
            reference.removeEventListener(this)
            // A missing nugget produces no Feed for this item, and no failure is emitted either.
            if (snapshot.value != null) {
                val nugget: Nugget? = snapshot.getValue(Nugget::class.java)
                if (nugget != null) {
                    nugget.key = snapshot.key
                    nugget.nuggetMap = snapshot.value as HashMap<String?, Any?>
                    source.applyFeedState(model, nugget)
                    source.listenAuthor(nugget.author, model, nugget, scope)
                }
            }
        }

        /**
         * On cancellation the item is dropped without emitting a failure.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            // ignored
        }
    }

    private class UserFetchListener(
        private val reference: DatabaseReference,
        private val source: UserFeedSource,
        private val nugget: Nugget,
        private val model: FeedItemModel,
        private val scope: ProducerScope<Result<Feed>>
    ) : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // The author is read once, in the same way as the nugget.
            reference.removeEventListener(this)
            if (snapshot.value != null) {
                val user: User? = snapshot.getValue(User::class.java)
                if (user != null) {
                    user.id = snapshot.key
                    source.emitFeed(nugget, user, model, scope)
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // ignored
        }
    }

    private fun emitFeed(
        nugget: Nugget,
        user: User,
        model: FeedItemModel,
        scope: ProducerScope<Result<Feed>>
    ) {
        // The consumed flag is derived as consumedAt > 0. For example, a consumedAt of 0 gives
        // false.
        val feed = Feed(
            nugget, user, model.consumedAt > 0,
            model.isBookmarked, model.isLiked, model.consumedAt,
            model.classificationType,
            model.createdAt, model.refreshedAt
        )
        feed.feedAgreedAt = model.agreedAt
        feed.consumedAt = model.consumedAt
        feed.pinnedAt = model.pinnedAt
        feed.setNuggetBlocked(model.isIsNuggetBlocked)
        // trySendBlocking blocks the calling callback thread until the channel accepts the value
        // or is closed.
        scope.trySendBlocking(Result.success(feed))
    }

    private fun applyFeedState(model: FeedItemModel, nugget: Nugget) {
        nugget.feedCreatedAt = model.createdAt
        nugget.feedAgreedAt = model.agreedAt
        nugget.feedConsumedAt = model.consumedAt
        nugget.isConsumedInFeed = model.consumedAt > 0
        nugget.isBookmarkedInFeed = model.isBookmarked
        // When refreshedAt is 0 it falls back to createdAt. For example, refreshedAt 0 with
        // createdAt 500 gives 500.
        nugget.feedRefreshedAt =
            if (model.refreshedAt != 0L) model.refreshedAt else model.createdAt
        nugget.isLikedInFeed = model.isLiked
        NuggetUtils.overrideHotAttachments(model, nugget)
        val json = Gson().toJson(nugget)
        Log.d(logPrefix + " nugget", "" + json)
    }
}
