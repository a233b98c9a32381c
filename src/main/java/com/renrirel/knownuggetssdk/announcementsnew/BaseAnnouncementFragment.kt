/*
 * Drives an announcement-style nugget screen. It records when a nugget is consumed or
 * acknowledged, keeps the agree button in step with those timestamps, toggles bookmarks and likes,
 * and runs a full-screen comment dialog. Subclasses supply the binding and the UI hooks that the
 * state methods call back into: bookMarkButton, setCommentCount, toggleAgreeButton, setConfirmed
 * and hideAgreeButton. In the dialog, getComments loads the first page into commentListItems and
 * then attaches a Firebase child listener. Scrolling to the end calls getMoreComments, the
 * listener adds new comments to the same list, and each path re-sorts the list newest-first.
 * showComments must assign c_list before any of these run, and dismissing the dialog detaches the
 * listener.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.PlaylistActivity
import com.renrirel.knownuggetssdk.activities.nugget.NuggetLifecycleData
import com.renrirel.knownuggetssdk.adapters.CommentAdapter
import com.renrirel.knownuggetssdk.modelClasses.Comment
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.Typefaces
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.Config
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper
import java.util.Collections
import java.util.Date

abstract class BaseAnnouncementFragment<Binding: ViewDataBinding>(
    val nugget: Nugget
) : Fragment() {
    /**
     * Set only by addBookmark and removeBookmark, and read by onBookmarkLayoutClicked to choose
     * which of the two to run.
     */
    private var isBookmarked = false
    var c_list: ListView? = null
    /**
     * Becomes true when a fetched page yields fewer than 10 items, which stops scroll-triggered
     * paging; showComments resets it for each dialog.
     */
    var commentListCompleted = false
    var isNuggetLiked = false
    var commentListItems = ArrayList<CommentListItem>()
    var C_adapt: CommentAdapter? = null
    /**
     * Set by onAcknowledgeClicked and passed to BookmarkUtil.addBookMark when the nugget has no
     * stored agree time yet.
     */
    private var isIAgreeClicked = false
    var confirmButtonEnabled = false
    var mCommentCountLong = 0L
    /**
     * Counts send taps in the comment dialog, including empty and debounced ones; any non-zero
     * value makes the dismiss handler refresh the displayed count.
     */
    var isCommented = 0
    var binding : Binding? = null
    /**
     * When true, markAsConsumed records nothing for a course nugget.
     */
    var isCompletedCourse = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The subclass creates the binding, and its root becomes the fragment's view.
        binding = getViewBinding()
        return binding?.root
    }


    abstract fun getViewBinding(): Binding

    /**
     * Reads the current organisation key, then the colour stored under that key plus
     * "current_org_color". A value without '#' gets one prepended, so "1A73E8" becomes "#1A73E8".
     * A null or empty value changes nothing, and an unparsable colour throws inside the try,
     * leaving both the status bar and the view unchanged.
     */
    protected open fun applyOrganizationColor(view: View?) {
        try {
            val orgKey = SharePrefUtils.getString(
                requireContext(),
                "Knownuggets",
                "current_db_key",
                ""
            )

            val actionColor = SharePrefUtils.getString(
                requireContext(),
                "Knownuggets",
                orgKey + "current_org_color",
                ""
            )

            if (actionColor.isNullOrEmpty()) return

            val actionColorParse = if (actionColor.contains("#")) {
                actionColor
            } else {
                "#$actionColor"
            }

            activity?.window?.statusBarColor = Color.parseColor(actionColorParse)
            view?.setBackgroundColor(Color.parseColor(actionColorParse))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Skipped for nuggets with PDF attachments. markAsConsumed must run before the local flags are
     * set: its course branch checks isNuggetConsumed, and setting isNuggetInCourseCompleted first
     * would make it record nothing.
     */
    protected fun consumeNugget() {
        if (!isPDFNugget()) {
            markAsConsumed()
            if (nugget.courseId.isNotEmpty()) {
                nugget.isNuggetInCourseCompleted = true
            } else {
                nugget.feedConsumedAt = Date().time
            }
            // Only nuggets that require agreement get the button refreshed here, whereas
            // consumeNuggetAndUpdateAgree refreshes it unconditionally.
            if (nugget.isShouldAgree) {
                updateAgreeButton()
            }
        }
    }

    /**
     * Records a consumption event and clears matching blocking nuggets. Feed nuggets (empty
     * courseId) are recorded on every call. Course nuggets are recorded only while not yet marked
     * completed and not part of a completed course, and they also notify the playlist screen if
     * one is open.
     */
    private fun markAsConsumed() {
        if (nugget.courseId.isEmpty()) {
            startMicroNotHandler()
            Helper.recordConsumptionEvent(context, nugget)
            BlockingNuggetFbHelper.removeConsumedBlockingNuggets(context, nugget.key)
        } else {
            if (nugget.courseId.isNotEmpty() && !isNuggetConsumed()) {
                if (isCompletedCourse) return
                startMicroNotHandler()
                Helper.recordConsumptionEvent(context, nugget, nugget.courseId)
                BlockingNuggetFbHelper.removeConsumedBlockingNuggets(context, nugget.key)
                if (PlaylistActivity.instance != null) {
                    PlaylistActivity.instance.markNuggetCompleted()
                }
            }
        }
    }

    private fun startMicroNotHandler() {
    }
    /**
     * Any non-empty attachment list counts as a PDF nugget, and such nuggets are never marked
     * consumed by this class.
     */
    private fun isPDFNugget(): Boolean {
        return (nugget.pdfAttachment.size > 0)
    }

    /**
     * Course nuggets use the completion flag, while feed nuggets count as consumed once
     * feedConsumedAt is a positive timestamp.
     */
    private fun isNuggetConsumed(): Boolean {
        return if (nugget.courseId.isNotEmpty()) {
            nugget.isNuggetInCourseCompleted
        } else {
            nugget.feedConsumedAt > 0
        }
    }

    /** The acknowledge control: records the agreement and shows the confirmed state. */
    fun onAcknowledgeClicked() {
        isIAgreeClicked = true
        Helper.recordAcknowledge(context, nugget)
        // Setting the timestamp locally sends updateAgreeButton down its confirmed branch right
        // away.
        nugget.feedAgreedAt = Date().time
        updateAgreeButton()
    }

    /**
     * The button is enabled only when the nugget is consumed and not yet agreed. An agreed nugget
     * gets a disabled button plus setConfirmed, an unconsumed unagreed one just a disabled button,
     * and nuggets not requiring agreement get the button hidden.
     */
    protected fun updateAgreeButton() {
        if (nugget.isShouldAgree) {
            if (isNuggetConsumed() && nugget.feedAgreedAt == 0L) {
                toggleAgreeButton(true)
            } else {
                toggleAgreeButton(false)
                if (nugget.feedAgreedAt != 0L) {
                    setConfirmed()
                }
            }
        } else {
            hideAgreeButton()
        }
    }

    /**
     * Both the icon and its layout are hidden when the nugget has no attachments.
     */
    protected fun updatePdfAttachmentIcon(
        ivPdfAttachment: ImageView?,
        rlPdfAttachmentLayout: RelativeLayout?
    ) {
        if (nugget.pdfAttachment != null && nugget.pdfAttachment.size > 0) {
            ivPdfAttachment?.setImageResource(R.drawable.ic_pdf_active)

        } else {
            ivPdfAttachment?.setImageResource(R.drawable.ic_pdf_inactive)
            ivPdfAttachment?.visibility = View.GONE
            rlPdfAttachmentLayout?.visibility = View.GONE
        }
    }

    fun hideActionButtons(commentLayout: RelativeLayout?, downLoadLayout: RelativeLayout?) {
        // The comment action is hidden if either the SDK-wide switch or the nugget's own
        // preferences disallow comments.
        if (!KnowNuggetsSDK.getInstance().isCommentingAllowed || !nugget.preferences.isAllowComments) {
            commentLayout?.visibility = View.GONE
        }
        if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed) {
            downLoadLayout?.visibility = View.GONE
        }
    }

    fun onBookmarkLayoutClicked() {
        if (!isBookmarked) {
            addBookmark()
        } else {
            removeBookmark()
        }
    }

    /**
     * Same consumption steps as consumeNugget, but it always calls updateAgreeButton, so nuggets
     * that need no agreement also get hideAgreeButton.
     */
    protected fun consumeNuggetAndUpdateAgree() {
        if (!isPDFNugget()) {
            markAsConsumed()
            if (nugget.courseId.isNotEmpty()) {
                nugget.isNuggetInCourseCompleted = true
            } else {
                nugget.feedConsumedAt = Date().time
            }
            updateAgreeButton()
        }
    }

    abstract fun bookMarkButton(enable: Boolean)
    abstract fun setCommentCount(count: String)
    /**
     * Clears the list, fetches the first 10 comments from offset 0 and resolves their authors,
     * then builds the adapter on c_list, which must already be set by showComments. The live
     * listener is attached only after this, so its query can start past the newest loaded comment.
     */
    open fun getComments() {
        commentListItems.clear()
        Helper.getComments(
            requireContext(), nugget.key, 10, 0
        ).onSuccess { task ->
            val comments = task.result
            Helper.getCommentedUsers(requireContext().applicationContext, comments)
                .onSuccess { task1 ->
                    if (task1.result.size != 0) {
                        val users = task1.result as ArrayList<User?>

                        // A short first page means there is nothing older to page in.
                        if (Helper.getCommentListItems(comments, users).size < 10) {
                            commentListCompleted = true
                        }
                        for (commentListItem in Helper.getCommentListItems(
                            comments, users
                        )) {
                            commentListItems.add(commentListItem)
                        }

                        C_adapt = CommentAdapter(
                            activity,
                            0,
                            commentListItems
                        )
                        sortComments()
                        c_list!!.adapter = C_adapt
                    }
                    setCommentsListener()
                    null
                }
            null
        }
    }

    /**
     * Sorts by createdAt descending, with equal times comparing as 0. For createdAt 200 against
     * 100, 200 < 100 is false, so the result is -1 and 200 sorts first. A null comment or
     * timestamp throws at the !! operators.
     */
    open fun sortComments() {
        // Newest comments first
        Collections.sort(commentListItems, object : Comparator<CommentListItem?> {
            override fun compare(one: CommentListItem?, two: CommentListItem?): Int {
                return if (one?.comment?.createdAt == two?.comment?.createdAt) {
                    0
                } else {
                    if (one?.comment?.createdAt!! < two?.comment?.createdAt!!) 1 else -1
                }
            }
        })
    }

    abstract fun toggleAgreeButton(isAgree: Boolean)
    /**
     * Pages older comments using the createdAt of the last, oldest item as the cursor, so
     * commentListItems must not be empty here.
     */
    open fun getMoreComments() {
        Helper.getComments(requireContext(),
            nugget.key,
            10,
            commentListItems[commentListItems.size - 1].comment.getCreatedAt()
        ).onSuccess { task ->
            val comments = task.result

            // Drop the comment already shown as the last item of the list
            for (i in comments.indices.reversed()) {
                // The loop runs backwards so removeAt does not shift the indices still to be
                // visited; every fetched comment whose createdAt equals the cursor is dropped.
                if (comments[i].getCreatedAt() == commentListItems[commentListItems.size - 1].comment.getCreatedAt()) {
                    comments.removeAt(i)
                }
            }

            Helper.getCommentedUsers(requireContext().applicationContext, comments)
                .onSuccess { task1 ->
                    val users = task1.result as ArrayList<User?>

                    if (Helper.getCommentListItems(comments, users).size < 10) {
                        commentListCompleted = true
                    }
                    for (commentListItem: CommentListItem? in Helper.getCommentListItems(
                        comments, users
                    )) {
                        commentListItems.add(commentListItem!!)
                    }
                    sortComments()
                    // Relies on the adapter built by getComments or by the child listener.
                    C_adapt!!.notifyDataSetChanged()

                    null
                }
            null
        }
    }

   /**
    * Fetches the like state asynchronously and sets isNuggetLiked and the icon when the task
    * continues; fullView selects the large icon variants.
    */
   fun setLikeUnLikeListener(mLikeButton : ImageView, fullView: Boolean){
       NuggetAttributesUtils.isNuggetLiked(requireContext(), nugget).continueWith { task ->
           if (task.result as Boolean) {
               isNuggetLiked = true
               if (fullView) {
                   mLikeButton.setImageResource(R.drawable.mdi_like_active_big)
               } else {
                   mLikeButton.setImageResource(R.drawable.like_active)
               }
           } else {
               isNuggetLiked = false
               if (fullView) {
                   mLikeButton.setImageResource(R.drawable.mdi_like_big)
               } else {
                   mLikeButton.setImageResource(R.drawable.like_inactive)
               }
           }
       }
    }

    /**
     * A stored agree time is passed with false. Otherwise 0 is passed, and the two inner branches
     * differ only in passing isIAgreeClicked, which is false in the inner else anyway.
     */
    fun addBookmark() {
        if(nugget.feedAgreedAt>0){
            BookmarkUtil.addBookMark(requireContext(), nugget, nugget.feedAgreedAt,false)
        } else {
            if(isIAgreeClicked){
                BookmarkUtil.addBookMark(requireContext(),nugget, 0, isIAgreeClicked)
            } else {
                BookmarkUtil.addBookMark(requireContext(), nugget, 0, false)
            }
        }
        bookMarkButton(true)
        isBookmarked = true
    }

    /**
     * Opens a full-screen dialog and binds c_list before getComments, because getComments and the
     * child listener both dereference c_list.
     */
    fun showComments() {
        val dialog= Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar)
        dialog.setContentView(R.layout.activity_comment)

        applyOrganizationColor(dialog.findViewById(R.id.comment_header))
        val mComment = dialog.findViewById<View>(R.id.commentText) as EditText
        val imgCommentSend = dialog.findViewById<View>(R.id.img_commentSend) as ImageView
        c_list = dialog.findViewById<View>(R.id.commentsList) as ListView
        mComment.typeface = Typefaces.get(requireContext(), Config.FONT_LIGHT)

        getComments()
        imgCommentSend.setOnClickListener {
            // Incremented before the debounce and empty checks, so every tap counts toward the
            // dismiss refresh.
            isCommented++
            val strComment = mComment.getText().toString()
            // Taps within 2000 ms of the last accepted one are ignored: a tap at 10000 followed by
            // one at 11500 gives 1500, which is less than 2000, so the second tap is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()

            val imm = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(mComment.windowToken, 0)



            // Trims every character up to and including space, which covers control characters as
            // well as blanks.
            val lengthString = strComment.trim { it <= ' ' }
            if (!lengthString.isEmpty()) {


                mComment.setText("")
                // The stored count is a Double, rounded and incremented, so 4.0 shows as "5" and
                // is written back as 5.0 before the post is sent.
                mCommentCountLong = Math.round(nugget.getComments()) + 1
                setCommentCount(mCommentCountLong.toString())
                nugget.setComments(mCommentCountLong.toDouble())

                // Shares the updated count through NuggetLifecycleData.setNuggetData.
                NuggetLifecycleData.setNuggetData(nugget)

                Helper.postComment(requireContext().applicationContext, nugget, strComment.trim { it <= ' ' })

            } else {
                showToast(R.string.please_enter_comment)
            }
        }


        // Detaching the listener here keeps it from updating c_list after the dialog is closed.
        dialog.setOnDismissListener { dialog ->
            if (isCommented > 0) {
                setCommentCount(
                    java.lang.Long.toString(Math.round(nugget.getComments()))
                )
            }
            removeCommentsListener()
        }


        c_list?.setOnScrollListener(object : AbsListView.OnScrollListener{

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {

            }

            // On idle, --size turns the row count into the last index: with 10 rows size becomes
            // 9, and a last visible position of 9 loads the next page unless paging has completed.
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                val lastVisible: Int
                var size: Int = c_list?.count ?: 0
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    lastVisible = c_list?.lastVisiblePosition!!
                    // Load the next page once the last item is visible
                    if (lastVisible >= --size && !commentListCompleted) {
                        getMoreComments()
                    }
                }
            }

        })
        // Resets paging for this dialog.
        commentListCompleted = false

        dialog.show()
    }
    fun removeBookmark(){
        BookmarkUtil.removeBookMark(requireContext(),nugget)
        bookMarkButton(false)
        isBookmarked = false
    }
    /**
     * Debounce time for the send button; it is kept on the fragment, so it persists when the
     * dialog is reopened.
     */
    private var lastClickTime = 0L
    private var commentsChildListener: ChildEventListener? = null
    /**
     * Assigned only in setCommentsListener, which is why removeCommentsListener checks
     * isInitialized first.
     */
    private lateinit var commentReference: DatabaseReference
    abstract fun setConfirmed()
    abstract fun hideAgreeButton()
    /**
     * Uses weighted luminance. Pure blue (0,0,255) gives 1 - 0.114 = 0.886, which is dark, while
     * white gives 0, which is not.
     */
    fun isColorDark(color: Int): Boolean {
        val darkness =
            1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }

    /**
     * Does nothing until setCommentsListener has assigned both the reference and the listener.
     */
    fun removeCommentsListener() {
        if (::commentReference.isInitialized && commentsChildListener != null) {
            commentReference.removeEventListener(commentsChildListener!!)
        }
    }

    /**
     * Detaches any previous listener first, so at most one listener set up here stays attached. On
     * attach, Firebase calls onChildAdded for every existing child matching the query and then for
     * each new one; each comment has its author resolved, is skipped if the list already contains
     * an equal item, and the adapter is rebuilt and re-sorted.
     */
    fun setCommentsListener() {
        removeCommentsListener()
        commentsChildListener = object : ChildEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                val comment: Comment? = dataSnapshot.getValue(Comment::class.java)
                val comments: ArrayList<Comment?> =
                    ArrayList<Comment?>()
                comments.add(comment)

                Helper.getCommentedUsers(
                    requireContext().applicationContext, comments
                ).onSuccess { task ->
                    val users: ArrayList<User?> =
                        task.result as ArrayList<User?>
                    for (commentListItem: CommentListItem? in Helper.getCommentListItems(
                        comments,
                        users
                    )) {
                        if (!commentListItems.contains(commentListItem)) {
                            commentListItems.add(commentListItem!!)
                        }
                    }
                    C_adapt = CommentAdapter(
                        activity,
                        0,
                        commentListItems
                    )
                    sortComments()
                    c_list!!.adapter = C_adapt
                    null
                }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                //nothing
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                //nothing
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
                //nothing
            }
        }
        // The listened path is the client organisation reference, then the organisation, then
        // comments, then the nugget key.
        commentReference =
            Helper.clientOrgRef(requireContext())
                .child(DataUtils.getOrganization(requireContext()))
                .child("comments")
                .child(nugget.key)
        val query: Query
        val key =
            if (commentListItems.isNotEmpty()) commentListItems[0].comment.key else ""
        // Listen only for comments newer than the first loaded one
        query = if (key.isEmpty()) {
            commentReference
        } else {
            // The list is newest-first, so index 0 is the newest loaded comment. Ordering by key
            // and starting at that key plus "1" begins just past it, so that comment is not
            // delivered again.
            commentReference.orderByKey().startAt(commentListItems[0].comment.key + "1")
        }
        // Asks Firebase to keep this location synced in its local cache.
        query.keepSynced(true)
        if (commentsChildListener != null) {
            query.addChildEventListener(commentsChildListener!!)
        }
    }
    /**
     * Shows a short toast for a string resource.
     */
    protected fun showToast(strRes: Int) {
        Toast.makeText(requireContext(), strRes, Toast.LENGTH_SHORT).show()
    }

}
