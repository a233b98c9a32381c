/*
 * Reads and writes story data in a Firebase Realtime Database, always under
 * clientOrganizations/<org id> for the organization that DataUtils returns. The story feed is
 * built as one query per paging call: a one-shot value listener on it only reports an empty or
 * cancelled result, while a child listener streams each added, changed or removed entry to
 * StoryListCallback. Nugget details, card progress, comments and like or comment counts are read
 * through HelperFunctions listeners with a debounce delay, and their results come back through the
 * nested callback interfaces. The three public reference fields are filled by the listener setters
 * so that the matching remove methods can hand them to detachActiveListener; a remove call made
 * before its setter passes null.
 */
package com.renrirel.knownuggetssdk.views.stories.data

import android.content.Context
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.lms.views.CourseDbRef.CourseDBRefHelper
import com.renrirel.knownuggetssdk.modelClasses.stories.Comments
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import com.renrirel.knownuggetssdk.modelClasses.stories.StoryNugget
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.HashMap

class StoriesDataHelper {
    var commentsReference: DatabaseReference? = null
    var storyCommentCountReference: DatabaseReference? = null
    var storyLikeCountReference: DatabaseReference? = null
    /**
     * The query and listener from the last paging call, kept together so the next call can detach
     * that listener from the query it was actually added to.
     */
    private var storyChildQuery: Query? = null
    private var storyChildListener: ChildEventListener? = null


    /**
     * Loads the newest feed entries for the signed-in user, growing the window by 25 per page:
     * paginationCount 1 asks for the last 25 entries by createdAt, and 3 asks for 75. Only entries
     * whose createdAt is at least 1000000000 fall inside the window. Because a freshly added child
     * listener reports every entry already in the window as added, a larger page delivers the
     * earlier entries to the callback again.
     */
    fun getStoryListByPaging(
        context: Context,
        paginationCount: Int,
        storyListCallback: StoryListCallback
    ) {
        val orgId = DataUtils.getOrganization(context)
        // With no user or no uid the method returns without calling any callback, so the caller
        // gets neither success nor failure.
        if (Helper.getUser(context) == null || Helper.getUserUid(context) == null) {
            return
        }
        val storyListReference = CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations").child(orgId)
            .child("userFeed").child(Helper.getUserUid(context)).child("bites")
            .orderByChild("createdAt").startAt(1000000000.0)
            .limitToLast(paginationCount * 25)

        listenForStoryValue(storyListReference, storyListCallback)
        storyListReference!!.keepSynced(true)
        listenForStoryChildEvents(storyListReference, storyListCallback)
    }


    /**
     * The listener removes itself on its first snapshot, so it acts once. A non-empty result is
     * ignored here and left to the child listener; only an empty window or a cancellation reaches
     * onStoryListFailure.
     */
    private fun listenForStoryValue(
        storyListReference: Query,
        storyListCallback: StoryListCallback
    ) {
        storyListReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                storyListReference.removeEventListener(this)
                if (dataSnapshot.value == null) {
                    storyListCallback.onStoryListFailure()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                storyListCallback.onStoryListFailure()
            }
        })
    }

    private fun listenForStoryChildEvents(
        storyListReference: Query,
        storyListCallback: StoryListCallback
    ) {
        // Without this detach, each paging call would leave one more child listener on the
        // database, and every entry would reach the callback once per listener still attached.
        storyChildListener?.let { storyChildQuery?.removeEventListener(it) }
        storyChildQuery = storyListReference
        // The Int passed on is the change code that handleStorySnapshot switches on: 0 for added,
        // 2 for changed, 1 for removed.
        storyChildListener = storyListReference.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                handleStorySnapshot(snapshot, 0, storyListCallback)
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                handleStorySnapshot(snapshot, 2, storyListCallback)
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                handleStorySnapshot(snapshot, 1, storyListCallback)
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                //Not yet implemented
            }

            override fun onCancelled(databaseError: DatabaseError) {
                storyListCallback.onStoryListFailure()
            }
        })
    }

    /**
     * Turns one feed entry into a StoriesUserFeed, sets its key from the snapshot key and sends it
     * to the callback method chosen by changeType. Entries with a null value, or that map to null,
     * are dropped without any callback.
     */
    private fun handleStorySnapshot(
        snapshot: DataSnapshot,
        changeType: Int,
        storyListCallback: StoryListCallback
    ) {
        if (snapshot.value != null) {
            Log.d("storiesData", "" + snapshot.value)
            val storiesUserFeed = snapshot.getValue(StoriesUserFeed::class.java)
            storiesUserFeed?.key = snapshot.key!!
            // The entry must be stored as an object; the cast to a map throws if it is a plain
            // value.
            val hashMap = snapshot.value as HashMap<*, *>
            // isReceived is copied straight from the raw map onto the object rather than being
            // left to getValue, and the cast requires the stored value to be a boolean.
            if (hashMap.containsKey("isReceived") && storiesUserFeed != null) {
                storiesUserFeed.isReceived = hashMap["isReceived"] as Boolean
            }
            when (changeType) {
                0 -> {
                    if (storiesUserFeed != null) {
                        storyListCallback.onStoryListSuccess(storiesUserFeed)
                    }
                }
                1 -> {
                    if (storiesUserFeed != null) {
                        storyListCallback.onStoryListDeleted(storiesUserFeed)
                    }
                }
                2 -> {
                    if (storiesUserFeed != null) {
                        storyListCallback.onStoryListChanged(storiesUserFeed)
                    }
                }
                else -> {
                    if (storiesUserFeed != null) {
                        storyListCallback.onStoryListSuccess(storiesUserFeed)
                    }
                }
            }
        }
    }


    /**
     * Reads nuggets/bites/<nuggetId> through a new HelperFunctions made for this call, with a 200
     * ms debounce delay. A null value reports failure, but if mapping throws or yields null,
     * neither callback runs and only the stack trace is printed.
     */
    fun getStoryNugget(
        context: Context,
        nuggetId: String,
        storyNuggetCallback: StoryNuggetCallback
    ){
        val orgId = DataUtils.getOrganization(context)

        val currentNuggetDbReference =
            CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations").child(orgId)
                .child("nuggets").child("bites").child(nuggetId)
        currentNuggetDbReference.keepSynced(true)
        val  helperFunctions = HelperFunctions()
        helperFunctions.setDebounceDelay(200)
        helperFunctions.attachReferenceDebounce(currentNuggetDbReference,object : HelperFunctions.DebounceListener{
            override fun onCancelled(error: DatabaseError) {
                storyNuggetCallback.onStoryNuggetFailure()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value != null) {
                    try {
                        val storyNugget = snapshot.getValue(StoryNugget::class.java)
                        if (storyNugget != null) {
                            storyNugget.key = snapshot.key!!
                            storyNuggetCallback.onStoryNuggetSuccess(storyNugget)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    storyNuggetCallback.onStoryNuggetFailure()
                }
            }

        })


    }


    /**
     * Stamps the card as consumed at the current epoch time in milliseconds, under
     * progressBites/<feed key>/<uid>/<shareId>/cardProgress/<cardId>. The write is not awaited and
     * has no completion listener.
     */
    fun setCardProgress(
        context: Context,
        storiesUserFeed: StoriesUserFeed,
        cardId: String
    ) {
        val orgId = DataUtils.getOrganization(context)
        CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations")
            .child(orgId)
            .child("progressBites").child(storiesUserFeed.key)
            .child(Helper.getUserUid(context)).child(storiesUserFeed.shareId)
            .child("cardProgress").child(cardId).child("consumedAt")
            .setValue(System.currentTimeMillis())
    }

    /**
     * Deletes the whole node for the card, consumedAt included, at the same path that
     * setCardProgress writes to.
     */
    fun removeCardProgress(
        context: Context,
        storiesUserFeed: StoriesUserFeed,
        cardId: String
    ) {
        val orgId = DataUtils.getOrganization(context)
        CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations")
            .child(orgId)
            .child("progressBites").child(storiesUserFeed.key)
            .child(Helper.getUserUid(context)).child(storiesUserFeed.shareId)
            .child("cardProgress").child(cardId)
            .removeValue()
    }

    /**
     * Reads all progress for this feed entry at the <shareId> level, one level above cardProgress,
     * and hands the raw map to the callback after a 400 ms debounce delay. Missing progress, a
     * missing user and a cancelled read all end without any callback.
     */
    fun getCardProgress(
        context: Context,
        storiesUserFeed: StoriesUserFeed,
        storiesProgressCallback: StoriesProgressCallback
    ) {
        val orgId = DataUtils.getOrganization(context)
        if (Helper.getUser(context) == null) {
            return
        }
        val currentProgressDbReference =
            CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations").child(orgId)
                .child("progressBites").child(storiesUserFeed.key)
                .child(Helper.getUserUid(context)).child(storiesUserFeed.shareId)
        val  helperFunctions = HelperFunctions()
        helperFunctions.setDebounceDelay(400)
        helperFunctions.attachReferenceDebounce(currentProgressDbReference!!,object : HelperFunctions.DebounceListener{
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value != null) {
                    storiesProgressCallback.onProgressSuccess(
                        snapshot.value as HashMap<*, *>
                    )
                }
            }

        })

    }

    /**
     * updateChildren merges only the keys in progressMap into IAProgress and leaves its other keys
     * unchanged; a key mapped to null is deleted from the database.
     */
    fun setInteractionProgress(context: Context, nuggetId: String, progressMap: HashMap<String, Any?>) {
        val orgId = DataUtils.getOrganization(context)
        CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
            .child(orgId).child("userFeed").child(Helper.getUserUid(context))
            .child("bites").child(nuggetId).child("IAProgress")
            .updateChildren(progressMap)
    }

    /**
     * Reads one page of comments ordered by createdAt. With endAtCreatedAt above 0 the page holds
     * the newest count + 1 comments whose createdAt is at most that value, so count 10 and
     * endAtCreatedAt 5000 give up to 11 comments at or before 5000; endAt is inclusive, so the
     * comment at exactly 5000 is returned again. With 0 or less it holds the latest count + 1
     * comments. The list arrives oldest first, in query order.
     */
    fun getComments(
        context: Context,
        commentHelperFunction: HelperFunctions?,
        nuggetId: String,
        storyCommentsCallback: StoryCommentsCallback,
        count: Int,
        endAtCreatedAt: Long
    ) {
        val orgId = DataUtils.getOrganization(context)

        val commentRef = Helper.clientOrgRef(context).child(orgId)
            .child("comments").child(nuggetId)


      val storyCommentsQuery : Query =  if(endAtCreatedAt>0){
          commentRef.orderByChild("createdAt").endAt(endAtCreatedAt.toDouble()).limitToLast(count + 1)
        }else{
            commentRef.orderByChild("createdAt").limitToLast(count + 1)
        }


        Log.d("commentRef","" +commentRef)

        // keepSynced is applied to the unfiltered comment node, not to the page query.
        commentRef.keepSynced(true)
        // The helper is nullable; when it is null no listener is attached and the callback never
        // runs.
        commentHelperFunction?.setDebounceDelay(200)

        commentHelperFunction?.attachLoggingListener(storyCommentsQuery,object : HelperFunctions.DebounceListener{
            override fun onCancelled(error: DatabaseError) {
                storyCommentsCallback.onStoryCommentsFailure()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
              // An empty page produces no callback at all, not an empty list.
              if(snapshot.value!=null){
                  try {
                      val commentList: MutableList<Comments> = mutableListOf()
                      for (postSnapshot in snapshot.children) {
                          val comment = postSnapshot.getValue(Comments::class.java)
                          comment?.key  = postSnapshot.key.toString()
                          comment?.let { commentList.add(it) }
                      }
                      Log.d("commentListSize","" +commentList.size)
                      storyCommentsCallback.onStoryCommentsSuccess(commentList)

                  } catch (e: Exception) {
                      e.printStackTrace()
                  }
              }
            }

        })

    }

    /**
     * Watches only the single newest comment of the nugget and reports it as a one-element list.
     * The unordered comment node, not the limited query, is stored in commentsReference, and
     * removeTopCommentListener passes that stored node on.
     */
    fun setTopCommentListener(
        context: Context,
        helperFunctions: HelperFunctions,
        nuggetId: String,
        storyCommentsCallback: StoryCommentsCallback
    ) {
        val orgId = DataUtils.getOrganization(context)
        val commentRef = Helper.clientOrgRef(context).child(orgId)
            .child("comments").child(nuggetId)
        commentsReference = commentRef
        val storyCommentsQuery : Query =   commentRef.orderByChild("createdAt")
            .limitToLast(1)


        Log.d("commentRefFF","" +commentsReference)
        helperFunctions.setDebounceDelay(200)

        helperFunctions.attachQueryDebounce(storyCommentsQuery,object : HelperFunctions.DebounceListener{
            override fun onCancelled(error: DatabaseError) {
                storyCommentsCallback.onStoryCommentsFailure()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.value!=null){
                    try {
                        val commentList: MutableList<Comments> = mutableListOf()
                        for (postSnapshot in snapshot.children) {
                            val comment = postSnapshot.getValue(Comments::class.java)
                            comment?.key  = postSnapshot.key.toString()
                            comment?.let { commentList.add(it) }
                        }
                        Log.d("commentListSizeEE","" +commentList.size)
                        storyCommentsCallback.onStoryCommentsSuccess(commentList)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        })

    }


    /**
     * Listens to the comment counter at nuggets/bites/<nuggetId>/comments. Only a value stored as
     * Long is forwarded; any other type is ignored, and so is a cancellation. No delay is set
     * here, so the helper keeps whatever debounce delay it already had.
     */
    fun setCommentCountListener(
        context: Context?,
        nuggetId : String,
        helperFunction: HelperFunctions,
        commentCountCallback: StoryCommentCountCallback
    ){
        val orgId = DataUtils.getOrganization(context)

        val commentRef = CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations").child(orgId)
            .child("nuggets").child("bites").child(nuggetId).child("comments")

        storyCommentCountReference = commentRef


         helperFunction.attachQueryDebounce(commentRef,object : HelperFunctions.DebounceListener{
             override fun onCancelled(error: DatabaseError) {

             }

             override fun onDataChange(snapshot: DataSnapshot) {
                 if (snapshot.value != null && snapshot.value is Long) {
                     commentCountCallback.onCommentCountChanged(snapshot.value as Long)
                 }
             }

         })



    }

    /**
     * Works like setCommentCountListener but on the likes counter, storing the node in
     * storyLikeCountReference for removeLikeCountListener.
     */
    fun setLikeCountListener(
        context: Context?,
        nuggetId : String,
        helperFunction: HelperFunctions,
        commentCountCallback: StoryLikeCountCallback
    ){
        val orgId = DataUtils.getOrganization(context)

        val likeRef = CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations").child(orgId)
            .child("nuggets").child("bites").child(nuggetId).child("likes")

        storyLikeCountReference = likeRef


        helperFunction.attachQueryDebounce(likeRef,object : HelperFunctions.DebounceListener{
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value != null && snapshot.value is Long) {
                    commentCountCallback.onLikeCountChanged(snapshot.value as Long)
                }
            }

        })



    }

    /**
     * Passes on whatever the last setTopCommentListener call stored; this instance keeps only one
     * node, so a second setter call replaces the first one's reference.
     */
    fun removeTopCommentListener(
        helperFunction: HelperFunctions
    ){
        helperFunction.detachActiveListener(commentsReference)

    }

    /**
     * Uses the node stored by the most recent setCommentCountListener call, or null if none was
     * made.
     */
    fun removeCommentCountListener(
        helperFunction: HelperFunctions
    ){
        helperFunction.detachActiveListener(storyCommentCountReference)

    }

    /**
     * Uses the node stored by the most recent setLikeCountListener call, or null if none was made.
     */
    fun removeLikeCountListener(
        helperFunction: HelperFunctions
    ){
        helperFunction.detachActiveListener(storyLikeCountReference)

    }



    /**
     * Receives one call per feed entry rather than a list. Failure is reported when the feed
     * window is empty or a query is cancelled.
     */
    interface StoryListCallback {
        fun onStoryListSuccess(storiesUserFeed: StoriesUserFeed)
        fun onStoryListChanged(storiesUserFeed: StoriesUserFeed)
        fun onStoryListDeleted(storiesUserFeed: StoriesUserFeed)
        fun onStoryListFailure()
    }

    interface StoryNuggetCallback{
        fun onStoryNuggetSuccess(storyNugget: StoryNugget)
        fun onStoryNuggetFailure()
    }

    /**
     * Receives the raw map stored at the progress node, with keys and value types exactly as they
     * are in the database.
     */
    interface StoriesProgressCallback {
        fun onProgressSuccess(progressMap: HashMap<*, *>)
    }

    /**
     * Success carries the comments in ascending createdAt order; failure fires only when the read
     * is cancelled.
     */
    interface StoryCommentsCallback{
        fun onStoryCommentsSuccess(commentList: List<Comments>)
        fun onStoryCommentsFailure()
    }

    interface StoryCommentCountCallback{
        fun onCommentCountChanged(commentsCount : Long)
    }

    interface StoryLikeCountCallback{
        fun onLikeCountChanged(likeCount : Long )
    }


}
