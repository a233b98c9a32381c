/*
 * Base fragment for a nugget screen that tracks whether the nugget was consumed and agreed to, and
 * handles bookmarks, likes and a live comments dialog backed by Firebase Realtime Database.
 * Subclasses supply the layout binding and the UI callbacks (enable state, bookmark icon, comment
 * count, hidden actions, confirmed state), and this class decides when each one runs. In the
 * dialog, openComments builds the views, then loadComments fetches a first page of 10 comments and
 * resolves their users. It then attaches a child listener for newer comments, and scrolling to the
 * bottom pages further with loadMoreComments. The first page, later pages and the listener all
 * write into one shared comments list that the adapter wraps, and the listener is removed when the
 * dialog is dismissed.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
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
import androidx.annotation.StringRes
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import bolts.Continuation
import bolts.Task
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.PlaylistActivity
import com.renrirel.knownuggetssdk.modelClasses.Comment
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.Typefaces
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.Config
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper
import adapters.CommentListAdapter
import app.nugget.stats.NuggetStats
import java.util.ArrayList
import java.util.Collections
import java.util.Date

/**
 * The nugget is fixed at construction and read by every method. B lets each subclass inflate its
 * own layout through createBinding.
 */
abstract class NuggetCommentsFragment<B : ViewDataBinding>(protected val nugget: Nugget) : Fragment() {
    /**
     * Null until onCreateView runs.
     */
    protected var binding: B? = null
    private val courseLocked = false
    private var loadingMore = false
    /**
     * Assigned only in openComments. loadComments and the child listener dereference it with !!,
     * so they must run after openComments has set it.
     */
    private var commentsListView: ListView? = null
    /**
     * Counts every tap on send, including taps rejected by the debounce or by an empty comment.
     * The dismiss handler refreshes the count only when this is above zero.
     */
    private var tapCount = 0
    /**
     * elapsedRealtime in milliseconds of the last tap that passed the 2-second debounce.
     */
    private var lastSendTime: Long = 0
    private var commentCount: Long = 0
    /**
     * Assigned in attachCommentListener. removeCommentListener checks isInitialized, so it can run
     * before any listener was attached.
     */
    private lateinit var commentReference: DatabaseReference
    private var commentListener: ChildEventListener? = null
    private var commentAdapter: CommentListAdapter? = null
    /**
     * Set when a page yields fewer than 10 items, reset in openComments, and read by the scroll
     * listener to stop paging.
     */
    private var endOfComments = false
    private var likedFlag = false
    private var bookmarked = false
    private var keepOnBookmark = false
    /**
     * Shared by loadComments, loadMoreComments and the child listener. Each adapter wraps this
     * same instance, so it is mutated and re-sorted in place.
     */
    private val comments = ArrayList<CommentListItem?>()
    var confirmButtonEnabled = false

    abstract fun createBinding(): B

    abstract fun setEnabledState(enabled: Boolean)

    abstract fun setBookmarked(bookmarked: Boolean)

    abstract fun setCommentCount(count: String)

    abstract fun hideActions()

    abstract fun showConfirmed()

    // ---------- Consumption ----------
    private val isConsumed: Boolean
        get() {
            // Course nuggets count as consumed by their course-completion flag, and feed nuggets
            // by a nonzero feedConsumedAt.
            if (nugget != null && nugget.courseId.isNotEmpty()) {
                return nugget.isNuggetInCourseCompleted
            }
            return nugget != null && nugget.feedConsumedAt > 0
        }

    /**
     * Nuggets with any PDF attachment are skipped by both consumption-marking methods.
     */
    private val hasPdfAttachment: Boolean
        get() = nugget.pdfAttachment.size > 0

    /**
     * With an attachment the active icon shows; otherwise the icon and its container are both
     * hidden.
     */
    protected fun setPdfIcon(pdf: ImageView?, pdfIcon: RelativeLayout?) {
        if (nugget.pdfAttachment != null && nugget.pdfAttachment.size > 0) {
            pdf?.setImageResource(R.drawable.ic_pdf_active)
        } else {
            pdf?.setImageResource(R.drawable.ic_pdf_inactive)
            pdf?.visibility = View.GONE
            pdfIcon?.visibility = View.GONE
        }
    }

    /**
     * Feed nuggets (empty courseId) are recorded on every call. Course nuggets are recorded only
     * while not yet completed, and they also notify the open playlist, if there is one.
     */
    private fun recordConsumption() {
        if (nugget != null) {
            if (nugget.courseId.isEmpty()) {
                onConsumed()
                Helper.recordConsumptionEvent(context, nugget)
                BlockingNuggetFbHelper.removeConsumedBlockingNuggets(
                    context, nugget.key
                )
            } else if (nugget.courseId.isNotEmpty() && !isConsumed && !courseLocked) {
                onConsumed()
                Helper.recordConsumptionEvent(context, nugget, nugget.courseId)
                BlockingNuggetFbHelper.removeConsumedBlockingNuggets(
                    context, nugget.key
                )
                val activity = PlaylistActivity.instance
                activity?.markNuggetCompleted()
            }
        }
    }

    protected fun markConsumed() {
        if (nugget != null && !hasPdfAttachment) {
            // Recording must come before the local stamp: for course nuggets recordConsumption
            // checks !isConsumed, so stamping first would skip recording.
            recordConsumption()
            if (nugget.courseId.isEmpty()) {
                nugget.setFeedConsumedAt(Date().time)
            } else {
                nugget.isNuggetInCourseCompleted = true
            }
            // Runs after the stamp so isConsumed is already true and the acknowledge control can
            // be enabled, or actions hidden for nuggets that need no agreement.
            handleAgreement()
        }
    }

    protected fun markNuggetConsumedIfNeeded() {
        if (!hasPdfAttachment) {
            recordConsumption()
            if (nugget.courseId.isEmpty()) {
                nugget.setFeedConsumedAt(Date().time)
            } else {
                nugget.isNuggetInCourseCompleted = true
            }
            // Unlike markConsumed, this never calls hideActions for nuggets that need no
            // agreement.
            if (nugget.isShouldAgree) {
                handleAgreement()
            }
        }
    }

    /** The acknowledge control: records the agreement and shows the confirmed state. */
    protected fun onAcknowledgeClicked() {
        Helper.recordAcknowledge(context, nugget)
        // Setting feedAgreedAt before handleAgreement makes it take the disabled-plus-confirmed
        // branch.
        nugget.feedAgreedAt = Date().time
        handleAgreement()
    }

    /**
     * States for nuggets that need agreement: consumed but not agreed leads to enabled; not
     * consumed leads to disabled; agreed (feedAgreedAt nonzero) leads to disabled with
     * showConfirmed. Any nugget that needs no agreement gets hideActions.
     */
    protected fun handleAgreement() {
        if (nugget != null && nugget.isShouldAgree) {
            if (isConsumed && nugget.feedAgreedAt == 0L) {
                setEnabledState(true)
            } else {
                setEnabledState(false)
                if (nugget.feedAgreedAt != 0L) {
                    showConfirmed()
                }
            }
        } else {
            hideActions()
        }
    }

    private fun onConsumed() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = createBinding()
        return binding?.getRoot()
    }

    /**
     * Clearing first keeps a reopened dialog from showing duplicates. The 0 is the starting
     * cursor, where loadMoreComments passes a createdAt. When no users resolve, no adapter is set,
     * but the listener is still attached.
     */
    open fun loadComments() {
        comments.clear()
        Helper.getComments(requireContext(), nugget.key, 10, 0)
            .onSuccess { task ->
                val commentList = task.result as ArrayList<Comment?>

                Helper.getCommentedUsers(requireContext().applicationContext, commentList)
                    .onSuccess { usersTask ->
                        if ((usersTask.result as List<*>).size != 0) {
                            val users = usersTask.result as ArrayList<User?>
                            // A short page ends paging: for example, 7 items is below 10, so
                            // scrolling to the bottom loads nothing more.
                            if (Helper.getCommentListItems(commentList, users).size < 10) {
                                endOfComments = true
                            }
                            for (item in Helper.getCommentListItems(commentList, users)) {
                                comments.add(item)
                            }
                            commentAdapter = CommentListAdapter(activity, 0, comments)
                            sortComments()
                            commentsListView!!.setAdapter(commentAdapter)
                        }
                        // Attached after the first page so that its start key comes from the first
                        // sorted item.
                        attachCommentListener()
                        null
                    }
                null
            }
    }

    /**
     * The cursor is the createdAt of the last item after sorting, so the list must be non-empty
     * here: with 0 items the index is -1 and the lookup throws.
     */
    open fun loadMoreComments() {
        Helper.getComments(
            requireContext(),
            nugget.key,
            10,
            comments.get(comments.size - 1)!!.comment.createdAt
        )
            .onSuccess { task ->
                val commentList = task.result as ArrayList<Comment?>

                // Drop the comment that is already the last one shown (matched by timestamp)
                for (i in commentList.size - 1 downTo 0) {
                    if (commentList[i]!!
                            .createdAt == comments.get(comments.size - 1)!!.comment
                            .createdAt
                    ) commentList.removeAt(i)
                }

                Helper.getCommentedUsers(requireContext().applicationContext, commentList)
                    .onSuccess { usersTask ->
                        val users = usersTask.result as ArrayList<User?>
                        if (Helper.getCommentListItems(commentList, users).size < 10) {
                            endOfComments = true
                        }

                        for (item in Helper.getCommentListItems(
                            commentList,
                            users
                        )) {
                            comments.add(item)
                        }

                        sortComments()
                        // The adapter set by loadComments wraps the list mutated above, so a
                        // notify is enough to refresh it.
                        commentAdapter!!.notifyDataSetChanged()
                        null
                    }
                null
            }
    }

    /**
     * Each call builds a new dialog, rebinds commentsListView to its list, reloads comments from
     * scratch and replaces the send, dismiss and scroll handlers.
     */
    fun openComments() {
        val commentDialog = Dialog(
            requireContext(), android.R.style.Theme_Black_NoTitleBar
        )
        commentDialog.setContentView(R.layout.activity_comment)
        EdgeToEdgeHelper.applyDialogInsets(commentDialog)

        // ---- Org color on header ----
        val commentHeader =
            commentDialog.findViewById<View?>(R.id.comment_header)
        applyOrgColor(commentHeader)

        // ---- Views ----
        val edtComment = commentDialog.findViewById<View?>(
            R.id.commentText
        ) as EditText
        val img_send = commentDialog.findViewById<View?>(
            R.id.img_commentSend
        ) as ImageView

        commentsListView = commentDialog.findViewById<View?>(
            R.id.commentsList
        ) as ListView

        // ---- Font ----
        edtComment.setTypeface(Typefaces.get(requireContext(), Config.FONT_LIGHT))

        // ---- Load comments ----
        loadComments()

        // ---- Send button logic ----
        img_send.setOnClickListener(View.OnClickListener { v: View? ->
            tapCount++

            val comment = edtComment.getText().toString()

            // Example: an accepted tap at 5000 ms followed by one at 6500 ms gives a difference of
            // 1500, below 2000, so the second tap is ignored.
            if (SystemClock.elapsedRealtime() - lastSendTime < 2000) {
                //two seconds threshold
                return@OnClickListener
            }
            // Stamped before the text is validated, so an empty-comment tap also starts a new
            // 2-second window.
            lastSendTime = SystemClock.elapsedRealtime()

            val inputMethodManager =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(edtComment.getWindowToken(), 0)

            // The trim drops every character at or below a space, so a whitespace-only comment
            // counts as empty and shows the toast.
            if (comment.trim { it <= ' ' } != "") {
                edtComment.setText("")
                // The count updates locally before posting: for example, a stored 4.0 shows "5"
                // and is stored back as 5.0.
                commentCount = nugget.comments.toLong() + 1
                setCommentCount(commentCount.toString())
                nugget.comments = commentCount.toDouble()
                NuggetStats.record(nugget)
                Helper.postComment(
                    requireContext().applicationContext,
                    nugget,
                    comment.trim { it <= ' ' }
                )
            } else {
                showToast(R.string.please_enter_comment)
            }
        })

        // ---- Dismiss logic ----
        commentDialog.setOnDismissListener(DialogInterface.OnDismissListener { dialog: DialogInterface? ->
            if (tapCount > 0) {
                // Shows the stored count rounded; it already includes comments posted here.
                val commentsEstimation =
                    Math.round(nugget.comments).toString()
                setCommentCount(commentsEstimation)
            }
            // Detaches the live query so that the closed dialog's list stops receiving new
            // comments.
            removeCommentListener()
        })

        // ---- Infinite scroll ----
        val listView: AbsListView? = commentsListView
        if (listView != null) {
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    // Taken from the list's adapter, and 0 before any adapter is set.
                    val totalItemCount: Int = if (getCommentsList() != null) getCommentsList()!!.getCount()
                    else 0

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Pages only when scrolling stops on the last row: with 10 rows, a last
                        // visible position of 9 meets 10 - 1.
                        if (getCommentsList()?.getLastVisiblePosition()!! >= totalItemCount - 1 && !isEndOfComments()) {
                            loadMoreComments()
                        }
                    }
                }

                override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                }
            })
        }

        // ---- Show dialog ----
        endOfComments = false
        commentDialog.show()
    }

    /**
     * Applies the organization color to the status bar and to the given view's background.
     */
    protected open fun applyOrgColor(view: View?) {
        // Any failure, including a malformed color that parseColor rejects, is printed and leaves
        // both colors unchanged.
        try {
            val currentDbKey = SharePrefUtils.getString(
                requireContext(),
                "Knownuggets",
                "current_db_key",
                ""
            )

            // The key is prefixed with the current database key, so each database keeps its own
            // color.
            val orgColor = SharePrefUtils.getString(
                requireContext(),
                "Knownuggets",
                currentDbKey + "current_org_color",
                ""
            )

            // With no stored color, the current colors stay as they are.
            if (TextUtils.isEmpty(orgColor)) return

            // A stored value such as "1A73E8" becomes "#1A73E8", and one that already has "#" is
            // used as is.
            val hex = if (orgColor.contains("#")) orgColor else "#$orgColor"

            activity?.window?.statusBarColor = Color.parseColor(hex)

            view?.setBackgroundColor(Color.parseColor(hex))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addBookmark() {
        // An agreed nugget is bookmarked with its agreement time; otherwise 0 is passed along with
        // the keepOnBookmark flag.
        if (nugget.feedAgreedAt > 0) {
            BookmarkUtil.addBookMark(requireContext(), nugget, nugget.feedAgreedAt, false)
        } else if (keepOnBookmark) {
            BookmarkUtil.addBookMark(requireContext(), nugget, 0, keepOnBookmark)
        } else {
            BookmarkUtil.addBookMark(requireContext(), nugget, 0, false)
        }
        // The local flag is what toggleBookmark reads, so it must change together with the icon.
        setBookmarked(true)
        bookmarked = true
    }

    fun removeBookmark() {
        BookmarkUtil.removeBookMark(requireContext(), nugget)
        setBookmarked(false)
        bookmarked = false
    }

    /**
     * Chooses the action from the local flag, which starts false, not from stored bookmark state.
     */
    fun toggleBookmark() {
        if (!bookmarked) {
            this.addBookmark()
        } else {
            removeBookmark()
        }
    }

    protected fun showToast(@StringRes resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resolves asynchronously: the callback sets likedFlag and picks the large icons for the
     * more-detail screen and the small ones otherwise.
     */
    fun updateLikeIcon(likeIcon: ImageView, isMoreDetailScreen: Boolean) {
        val mContext = requireContext()
        NuggetAttributesUtils.isNuggetLiked(mContext, nugget)
            .continueWith(Continuation { task: Task<Boolean> ->
                if (task.result) {
                    likedFlag = true
                    if (isMoreDetailScreen) {
                        likeIcon.setImageResource(R.drawable.mdi_like_active_big)
                    } else {
                        likeIcon.setImageResource(R.drawable.like_active)
                    }
                } else {
                    likedFlag = false
                    if (isMoreDetailScreen) {
                        likeIcon.setImageResource(R.drawable.mdi_like_big)
                    } else {
                        likeIcon.setImageResource(R.drawable.like_inactive)
                    }
                }
                Unit
            })
    }

    fun applyVisibilityRules(llComments: RelativeLayout?, llSave: RelativeLayout?) {
        // Comments are hidden when either the SDK-wide setting or the nugget's own preference
        // disallows them.
        if (!KnowNuggetsSDK.getInstance().isCommentingAllowed || !nugget.preferences
                .isAllowComments
        ) {
            if (llComments != null) {
                llComments.visibility = View.GONE
            }
        }

        if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed && llSave != null) {
            llSave.visibility = View.GONE
        }
    }

    // ---------- Comment helpers ----------
    open fun sortComments() {
        // Sorts the shared list in place, so adapters that wrap it see the new order.
        Collections.sort(comments, CommentDateComparator())
    }

    // ---------- Listeners ----------
    fun removeCommentListener() {
        if (::commentReference.isInitialized && commentListener != null) {
            commentReference.removeEventListener(commentListener!!)
        }
    }

    fun attachCommentListener() {
        // Removes any previous listener first, so at most one is attached at a time.
        removeCommentListener()

        commentListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildKey: String?) {
                // Each child is resolved to its user and added only if the list does not already
                // contain an equal item, which prevents duplicates from repeated or overlapping
                // deliveries.
                val comment = snapshot.getValue<Comment?>(Comment::class.java)

                val singleComment = ArrayList<Comment?>()
                singleComment.add(comment)

                Helper.getCommentedUsers(requireContext().applicationContext, singleComment)
                    .onSuccess { task ->
                        val cList =
                            Helper.getCommentListItems(singleComment, task.result as ArrayList<User?>)

                        for (item in cList) {
                            if (!comments.contains(item)) comments.add(item)
                        }
                        // A fresh adapter is set for every added child, rebuilt over the same
                        // shared list.
                        commentAdapter = CommentListAdapter(
                            activity, 0, comments
                        )
                        sortComments()
                        commentsListView!!.setAdapter(commentAdapter)
                        null
                    }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildKey: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildKey: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }

        val orgCode = DataUtils.getOrganization(requireContext())
        commentReference = Helper.clientOrgRef(requireContext()).child(orgCode)
            .child("comments").child(nugget.key)

        // With an empty list the query covers the whole node, so every existing comment arrives
        // through onChildAdded.
        val commentKey: String? =
            if (!comments.isEmpty()) comments.get(0)!!.comment.key else ""
        // Otherwise keys start just after the first item's key: for key "abc", startAt "abc1"
        // excludes "abc", because "abc" sorts before "abc1".
        val commentQuery: Query =
            if (commentKey != null && commentKey.isEmpty()) commentReference
            else commentReference.orderByKey()
                .startAt(comments.get(0)!!.comment.key + "1")
        // Keeps the local cache for this query up to date while it is attached.
        commentQuery.keepSynced(true)
        if (commentListener != null) {
            commentQuery.addChildEventListener(commentListener!!)
        }
    }

    fun isLiked(): Boolean {
        return likedFlag
    }

    fun setLiked(liked: Boolean) {
        this.likedFlag = liked
    }

    fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    fun currentNugget(): Nugget {
        return nugget
    }

    /**
     * @return the commentsListView
     */
    fun getCommentsList(): ListView? {
        return commentsListView
    }

    /**
     * @return the commentAdapter
     */
    fun getCommentAdapter(): CommentListAdapter? {
        return commentAdapter
    }

    /**
     * @param commentAdapter the commentAdapter to set
     */
    fun setCommentAdapter(commentAdapter: CommentListAdapter?) {
        this.commentAdapter = commentAdapter
    }

    /**
     * @return the comments
     */
    fun getComments(): ArrayList<CommentListItem?>? {
        return comments
    }

    /**
     * Read by the scroll listener to stop paging after a short page.
     */
    fun isEndOfComments(): Boolean {
        return endOfComments
    }
}
