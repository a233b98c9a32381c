/*
 * Watches the signed-in user's "blockingFeed" node under the selected organization in Firebase
 * Realtime Database and reports its entries to a BlockingNuggetsListener.
 * isBlockingNuggetAvailable runs a debounced, one-shot check that only tells whether any entry
 * exists. setListenerForBlockingNugget attaches a long-lived child listener that resolves each
 * entry by type: courses go through LMSCourseFBHelper, forms through FormViewHelper, and any other
 * type is read from "nuggets/<type>/<key>". All state lives in the companion object, so every
 * caller shares one callback slot, one feed query and one accumulating mNuggetList. A caller
 * registers before results arrive and calls removeListenerForBlockingNugget to stop the feed
 * callbacks.
 */
package com.renrirel.knownuggetssdk.views.blockingNuggets

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ValidationUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class BlockingNuggetFbHelper {

    /**
     * The feed path passes the shared mNuggetList to onBlockingNuggetDataReceived on every event,
     * not just the newest item. The availability check passes either a list holding one
     * placeholder Nugget or an empty list. onBlockingNuggetRemoved gets the removed child's raw
     * map with an added "key" entry.
     */
    interface BlockingNuggetsListener {
        fun onBlockingNuggetDataReceived(nuggetList: ArrayList<Nugget>)
        fun onBlockingNuggetRemoved(feedData: HashMap<String, Any?>?)
        fun onFailed()
    }

    companion object {

        /**
         * Only checked for null in removeListenerForBlockingNugget; the child listener itself is
         * attached to orderedQuery.
         */
        private var feedRef: DatabaseReference? = null
        /**
         * Hold the most recent feed listener and query so that removeListenerForBlockingNugget can
         * detach them.
         */
        private var childListener: ChildEventListener? = null
        private var nuggetsListener: BlockingNuggetsListener? = null
        private var orderedQuery: Query? = null
        /**
         * Shared by every feed callback and cleared only in setListenerForBlockingNugget. Entries
         * are added only when the list does not already contain them and their key is non-empty.
         * Callbacks receive this same instance, not a copy.
         */
        var mNuggetList = ArrayList<Nugget>()
        /**
         * The currently registered availability listener; timer callbacks compare against it by
         * identity to drop stale answers.
         */
        internal var availabilityListener: ValueEventListener? = null
        internal var debounceTimer: Timer? = null
        /**
         * The query availabilityListener is attached to, kept so a later call can detach it before
         * registering a new one.
         */
        private var availabilityQuery: Query? = null

        fun getBlockingNuggetsListener(): BlockingNuggetsListener? {
            return nuggetsListener
        }

        /**
         * Does nothing, and never calls back, unless the organization is set, non-empty and not
         * "default" and a user with a uid exists. context must be an Activity, because the answer
         * is posted to the UI thread through a cast to Activity.
         */
        fun isBlockingNuggetAvailable(context: Context, blockingNuggetsListener: BlockingNuggetsListener) {
            val blockingNuggetsList = ArrayList<Nugget>()
            // Updates the shared callback slot, but this check answers only through the
            // blockingNuggetsListener argument captured below.
            nuggetsListener = null
            nuggetsListener = blockingNuggetsListener

            blockingNuggetsList.clear()
            val orgId = DataUtils.getOrganization(context)
            if (orgId != null && orgId.isNotEmpty() && orgId.isNotEmpty() && orgId != "default") {
                if (Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
                    val refBlockingNugget = Helper.clientOrgRef(context).child(orgId).child("blockingFeed")
                        .child(Helper.getUserUid(context))

                    // Keeps only children whose createdAt sorts at or after the start value.
                    // limitToLast(1) then keeps just the latest of those, so the snapshot is
                    // either empty or holds one entry.
                    val firstConditionQuery = refBlockingNugget.orderByChild("createdAt").startAt(1000000000.0)
                    val limitQuery = firstConditionQuery.limitToLast(1)

                    limitQuery.keepSynced(true)

                    // Detaches the previous check and cancels its pending timer, so an earlier
                    // call cannot answer after this one has started.
                    if (availabilityListener != null) {
                        availabilityQuery?.removeEventListener(availabilityListener!!)
                    }
                    debounceTimer?.cancel()

                    availabilityListener = object : ValueEventListener {
                        // A cancelled read answers at once with an empty list, with no debounce.
                        override fun onCancelled(databaseError: DatabaseError) {
                            blockingNuggetsList.clear()
                            blockingNuggetsListener.onBlockingNuggetDataReceived(blockingNuggetsList)
                        }

                        // Every data change restarts a 1.5 s timer. For example, events at 0 ms
                        // and 800 ms cancel the first timer and produce one answer at 2300 ms,
                        // built from the second snapshot.
                        override fun onDataChange(snapshot: DataSnapshot) {
                            if (debounceTimer != null) {
                                debounceTimer?.cancel()
                            }

                            // Waits 1.5 s after the last change before answering once and detaching
                            val self = this
                            val timer = Timer()
                            debounceTimer = timer
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    // Cancelling the Timer inside its only task ends the timer's
                                    // background thread.
                                    timer.cancel()
                                    (context as Activity).runOnUiThread(object : Runnable {
                                        override fun run() {
                                            // Answers only if this listener is still the
                                            // registered one; a newer call replaces
                                            // availabilityListener, which turns this timer into a
                                            // no-op. Removing and nulling the listener here makes
                                            // the check answer once.
                                            if (availabilityListener === self) {
                                                limitQuery.removeEventListener(availabilityListener!!)
                                                availabilityListener = null

                                                // Only presence is reported: a non-empty snapshot
                                                // adds one empty Nugget as a marker, and an empty
                                                // snapshot gives an empty list.
                                                if (snapshot.value != null) {
                                                    blockingNuggetsList.add(Nugget())
                                                    blockingNuggetsListener.onBlockingNuggetDataReceived(blockingNuggetsList)
                                                } else {
                                                    blockingNuggetsList.clear()
                                                    blockingNuggetsListener.onBlockingNuggetDataReceived(blockingNuggetsList)
                                                }
                                            }
                                        }
                                    })
                                }
                            }, 1500)
                        }
                    }

                    // The listener was just assigned, so it is registered here and its query is
                    // recorded for later removal.
                    if (availabilityListener != null) {
                        limitQuery.addValueEventListener(availabilityListener!!)
                        availabilityQuery = limitQuery
                    }
                }
            }

        }

        /**
         * Replaces or clears the callback slot without attaching or detaching any Firebase
         * listener.
         */
        fun setBlockingNuggetsListener(listener: BlockingNuggetsListener?) {
            this.nuggetsListener = listener
        }


        /**
         * Deletes blockingFeed/<uid>/<nuggetId>. If a feed listener is attached, this deletion
         * comes back through its onChildRemoved and reaches onBlockingNuggetRemoved.
         */
        fun removeConsumedBlockingNuggets(context: Context?, nuggetId: String) {
            val orgId = DataUtils.getOrganization(context)
            if (orgId != null && orgId.isNotEmpty() && nuggetId.isNotEmpty()) {
                val blockingFeedRef = Helper.clientOrgRef(context).child(orgId).child("blockingFeed")
                blockingFeedRef.child(Helper.getUserUid(context)).child(nuggetId).removeValue()
            }
        }

        /**
         * Clears the callback first, so any async result still in flight is dropped by its
         * null-safe call. The availability listener is not touched and mNuggetList is kept.
         */
        fun removeListenerForBlockingNugget() {

            nuggetsListener = null
            if (feedRef != null && childListener != null) {
                orderedQuery?.removeEventListener(childListener!!)
            }
        }

        /**
         * Sets the callback and empties mNuggetList before attaching, so the feed starts from a
         * fresh list.
         */
        fun setListenerForBlockingNugget(
            context: Context,
            paginationCount: Int,
            blockingNuggetsListener: BlockingNuggetsListener
        ) {

            nuggetsListener = null
            nuggetsListener = blockingNuggetsListener
            mNuggetList.clear()

            // Retrieve selected organization
            val orgId = DataUtils.getOrganization(context)
            if (orgId != null && orgId.isNotEmpty()) {
                setListenerForNuggets(context, orgId, paginationCount)
            }
        }

        /**
         * Unlike setListenerForBlockingNugget, this does not clear mNuggetList. It attaches
         * nothing unless the organization is set, is not "default", and a user with a uid exists.
         */
        fun setListenerForNuggets(context: Context?, orgId: String?, paginationCount: Int) {

            if (context != null && orgId != null && orgId.isNotEmpty()) {
                if (orgId != "default") {
                    if (Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
                        feedRef = Helper.clientOrgRef(context).child(orgId).child("blockingFeed")
                            .child(Helper.getUserUid(context))
                        // Ordering by createdAt makes onChildAdded deliver existing entries in
                        // createdAt order before reporting new ones. keepSynced keeps this data
                        // cached locally.
                        orderedQuery = feedRef?.orderByChild("createdAt")
                        orderedQuery?.keepSynced(true)
                        childListener = object : ChildEventListener {

                            // Runs once for each entry present when the listener is attached, then
                            // again for each entry added later.
                            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                                try {
                                    // Handle new nuggets from feed
                                    // Dispatch new nuggets to listeners
                                    if (dataSnapshot.value != null && dataSnapshot.value!!.javaClass == HashMap::class.java) {

                                        val blockingFeedItemModel = dataSnapshot.getValue(
                                            FeedItemModel::class.java
                                        )
                                        if (blockingFeedItemModel != null) {
                                            // Entries that fail validation still trigger a
                                            // callback with the unchanged list.
                                            if (ValidationUtils.isBlockingFeedValid(blockingFeedItemModel)) {
                                                blockingFeedItemModel.key = dataSnapshot.key
                                                Log.d("KNSYNC", "1" + dataSnapshot.value)

                                                // Dispatch by classificationType: "courses" and
                                                // "forms"/"form" match case-insensitively, any other
                                                // non-empty type is read from the nuggets tree, and
                                                // an empty type just reports the list.
                                                if (blockingFeedItemModel.classificationType.equals("courses", true)) {
                                                    val courseId = blockingFeedItemModel.key
                                                    // The feed entry's key is used as the course id.
                                                    LMSCourseFBHelper.fetchLMSCourse(
                                                        context,
                                                        courseId,
                                                        false,
                                                        object : LMSCourseListView.LMSFBCallback {
                                                            // A failed course load still reports the current
                                                            // list, unchanged.
                                                            override fun onLMSDataFailed() {
                                                                nuggetsListener?.onBlockingNuggetDataReceived(
                                                                    mNuggetList
                                                                )
                                                            }

                                                            override fun onLMSDataReceived(
                                                                lmsData: HashMap<String, Any>,
                                                                isCompletedCourse: Boolean
                                                            ) {
                                                                // Builds the course nugget from the loaded course
                                                                // data, using the feed entry's key. The callback
                                                                // fires even when the nugget is already in the list.
                                                                val nugget = Nugget()
                                                                nugget.key = blockingFeedItemModel.key
                                                                nugget.setClassificationType("courses")
                                                                nugget.setNuggetMap(lmsData)

                                                                if (!mNuggetList.contains(nugget)) {
                                                                    if (nugget.key.isNullOrEmpty().not()) {
                                                                        mNuggetList.add(nugget)
                                                                    }
                                                                }
                                                                nuggetsListener?.onBlockingNuggetDataReceived(
                                                                    mNuggetList
                                                                )
                                                            }

                                                            // Course changes and deletions seen by this fetch
                                                            // are ignored here.
                                                            override fun onLMSDataChanged(
                                                                lmsChangedDate: HashMap<String, Any>
                                                            ) {
                                                            }

                                                            override fun onLMSDataDeleted(
                                                                lmsDeletedData: HashMap<String, Any>
                                                            ) {
                                                            }

                                                        })
                                                } else if (blockingFeedItemModel.classificationType.equals("forms", true) || blockingFeedItemModel.classificationType.equals("form", true)) {
                                                    // Fills the nugget from the feed entry first. The
                                                    // form's name then replaces it once the form has
                                                    // loaded.
                                                    val nugget = Nugget()
                                                    nugget.key = dataSnapshot.key
                                                    nugget.name = blockingFeedItemModel.name
                                                    nugget.classificationType = blockingFeedItemModel.classificationType
                                                    nugget.createdAt = blockingFeedItemModel.createdAt
                                                    // With no executor given, the Task continuation runs
                                                    // on the main thread.
                                                    FormViewHelper.getForm(context, nugget.key).continueWith {
                                                        if (it.result != null) {
                                                            nugget.name = (it.result as com.renrirel.knownuggetssdk.modelClasses.forms.Form?)?.name
                                                            // A non-editable form is deleted from the blocking
                                                            // feed and not reported. The deletion then arrives
                                                            // through onChildRemoved.
                                                            if (!(it.result as com.renrirel.knownuggetssdk.modelClasses.forms.Form).isEditable) {
                                                                removeConsumedBlockingNuggets(
                                                                    context,
                                                                    nugget.key
                                                                )
                                                                return@continueWith
                                                            }
                                                            if (!mNuggetList.contains(nugget)) {
                                                                if (nugget.key.isNullOrEmpty().not()) {
                                                                    mNuggetList.add(nugget)
                                                                }
                                                            }
                                                            nuggetsListener?.onBlockingNuggetDataReceived(mNuggetList)
                                                        } else {
                                                            // No form returned: the list is reported unchanged.
                                                            nuggetsListener?.onBlockingNuggetDataReceived(mNuggetList)
                                                        }
                                                    }
                                                } else if (!blockingFeedItemModel.classificationType.equals("")) {
                                                    setListenerForNugget(
                                                        context,
                                                        orgId,
                                                        blockingFeedItemModel.classificationType,
                                                        blockingFeedItemModel.key,
                                                        blockingFeedItemModel.createdAt
                                                    )
                                                } else {
                                                    // An entry with an empty type reports the list
                                                    // unchanged.
                                                    nuggetsListener?.onBlockingNuggetDataReceived(mNuggetList)
                                                }
                                            } else {
                                                nuggetsListener?.onBlockingNuggetDataReceived(mNuggetList)
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    // Exceptions are printed and swallowed, so the listener gets
                                    // no callback for that entry.
                                    ex.printStackTrace()
                                }
                            }

                            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                            }

                            // mNuggetList is not changed here; receivers of
                            // onBlockingNuggetRemoved must drop the item themselves, matching on
                            // the added "key". Non-map values are ignored.
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                                // Handle nugget removal
                                // Dispatch nugget removal to listeners
                                if (dataSnapshot.value is HashMap<*, *>) {
                                    val nuggetData = dataSnapshot.value as HashMap<String, Any?>?
                                    nuggetData!!["key"] = dataSnapshot.key!!
                                    nuggetsListener?.onBlockingNuggetRemoved(nuggetData)
                                }
                            }

                            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {

                            }

                            // A cancelled feed query reports onFailed, not a list.
                            override fun onCancelled(databaseError: DatabaseError) {
                                nuggetsListener?.onFailed()

                            }
                        }

                        if (childListener != null) {
                            orderedQuery?.addChildEventListener(childListener!!)
                        }
                    }

                }
            }
        }

        /**
         * One-shot read of nuggets/<classificationType>/<nuggetId>. It does nothing if any
         * argument is null or empty.
         */
        private fun setListenerForNugget(
            context: Context?,
            orgId: String?,
            classificationType: String,
            nuggetId: String?,
            createdAt: Long
        ) {

            if (context != null && orgId != null && orgId.isNotEmpty() && classificationType.isNotEmpty() && nuggetId != null && nuggetId.isNotEmpty()) {

                val nuggetRef = Helper.clientOrgRef(context).child(orgId).child("nuggets")
                    .child(classificationType).child(nuggetId)

                nuggetRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    // A failed read reports onFailed rather than the list.
                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.d("KNSYNC", "2" + databaseError.message)
                        nuggetsListener?.onFailed()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            // Load the nugget and dispatch the list to listeners
                            if (dataSnapshot.value != null) {
                                var nugget = dataSnapshot.getValue(Nugget::class.java)
                                if (nugget != null) {
                                    nugget.setKey(dataSnapshot.key)
                                    if (dataSnapshot.value is HashMap<*, *>) {
                                        // Keeps the raw node map on the nugget alongside the
                                        // mapped fields.
                                        nugget.nuggetMap = dataSnapshot.value as HashMap<String, Any>
                                    }
                                    // The feed entry's createdAt overrides any createdAt stored on
                                    // the nugget node.
                                    nugget.createdAt = createdAt
                                    if (!mNuggetList.contains(nugget)) {
                                        if (nugget.key.isNullOrEmpty().not()) {
                                            mNuggetList.add(nugget)
                                        }
                                    }
                                }
                                Log.d("KNSYNC", "2" + dataSnapshot.value)
                                // Reports whenever the node exists, even if the nugget was a
                                // duplicate or did not map. A missing node produces no callback.
                                nuggetsListener?.onBlockingNuggetDataReceived(mNuggetList)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                })
            }
        }
    }
}
