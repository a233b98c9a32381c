/*
 * Shows a nugget's comments, either in a bottom-sheet dialog or as a view returned for embedding,
 * and lets the user post new ones. Each entry point inflates the same layout into dialogView. Then
 * setAdapterForCommentList and fetchComments fill it: pages come from StoryDataHolder, each
 * comment's author is resolved through Helper.getUser, and refreshList re-sorts the list
 * newest-first and redraws it. The listLoading and lastPage flags are shared by the scroll
 * listener, the fetch callbacks and refreshList, so the scroll listener does not ask for another
 * page while one is pending. mNuggetData must be set, by a showBottomSheet overload or
 * fetchComments(Nugget), before the list is scrolled.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews.comment

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.stories.Comments
import com.renrirel.knownuggetssdk.modelClasses.stories.StoryNugget
import com.renrirel.knownuggetssdk.stories.data.StoriesAnalyticsHelper
import com.renrirel.knownuggetssdk.views.stories.data.StoriesDataHelper
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import java.util.ArrayList
import java.util.Collections

class CommentBottomSheet(val context: Context) {
    /**
     * Read by the scroll listener to pick the paging cursor; reading it before any showBottomSheet
     * overload or fetchComments(Nugget) has run throws UninitializedPropertyAccessException.
     */
    lateinit var mNuggetData: StoryNugget
    /**
     * True when no further page should be requested; refreshList sets it from whether the list is
     * empty.
     */
    internal var lastPage = false
    /**
     * Set when a page request starts from the scroll listener; every fetch outcome (empty page,
     * duplicate, refresh, failure) clears it again.
     */
    internal var listLoading = false
    private var isLastPageOnMoreComments: Boolean = false
    /**
     * The same instance is passed to the fetch and to removeTopNuggetCommentListener, so the
     * removal matches what the fetch registered.
     */
    val storiesDataHelper = StoriesDataHelper()
    var dialogView: View? = null
    var commentBottomCallBack: CommentBottomCallBack? = null
    var commentListAdapter: CommentListAdapter? = null
    private var wrapCommentHeight = false
    /**
     * Only ever assigned true in this class, so once an instance has been attached or shown for a
     * Nugget, later posts from it pass false to Helper.postComment.
     */
    private var isSocialFeed: Boolean = false
    var commentAddListener: CommentAddListener? = null
    private var comment_nested_scroll_view: NestedScrollView?=null

    fun showBottomSheet(nuggetData: StoryNugget) {
        mNuggetData = nuggetData
        // Empties any comments kept on the passed object so this dialog starts from the first
        // page.
        mNuggetData.commentsList?.clear()
        val dialog = BottomSheetDialog(context, AppResources.style.TransparentDialog)
        // The context must be an Activity; the cast throws otherwise.
        val inflater: LayoutInflater = (context as Activity).layoutInflater
        dialogView = inflater.inflate(AppResources.layout.view_bottom_sheet_comments_dialog, null)
        val etComment = dialogView?.findViewById<EditText>(AppResources.id.et_comment_area)
        comment_nested_scroll_view = dialogView?.findViewById<NestedScrollView>(AppResources.id.comment_nested_scroll_view)
        dialogView?.let { dialog.setContentView(it) }
        dialog.show()
        // The adapter is bound before fetching, because refreshList reads the adapter back from
        // the RecyclerView and casts it.
        setAdapterForCommentList(nuggetData)
        fetchComments(nuggetData)
        if (etComment != null) {
            addCommentTextWatcher(etComment)
        }

        // Releases the comment listener held by storiesDataHelper before telling the caller the
        // sheet closed.
        dialog.setOnDismissListener {
            removeTopNuggetCommentListener()
            commentBottomCallBack?.onDismiss()
        }
    }

    /**
     * Returns the comment layout without a dialog, with the slider and title hidden. It does not
     * load comments or wire the submit button; the caller does both by calling
     * fetchComments(Nugget), which also sets mNuggetData for the scroll listener.
     */
    fun attachCommentView(context: Context,commentAddListener: CommentAddListener): View? {
        this.commentAddListener=commentAddListener
        isSocialFeed= true
        val inflater: LayoutInflater = (context as Activity).layoutInflater
        dialogView = inflater.inflate(AppResources.layout.view_bottom_sheet_comments_dialog, null)
        val etComment = dialogView?.findViewById<EditText>(AppResources.id.et_comment_area)
        val tvTitle = dialogView?.findViewById<TextView>(AppResources.id.tv_title)
        val slider = dialogView?.findViewById<View>(AppResources.id.view_slider)
        comment_nested_scroll_view = dialogView?.findViewById<NestedScrollView>(AppResources.id.comment_nested_scroll_view)
        slider?.visibility = View.GONE
        tvTitle?.visibility = View.GONE
        if (etComment != null) {
            addCommentTextWatcher(etComment)
        }

        val rvCommentList =
            dialogView?.findViewById<RecyclerView>(AppResources.id.rv_comments_list)
        if (commentListAdapter == null) {
            commentListAdapter = CommentListAdapter()
            rvCommentList?.adapter = commentListAdapter
        }

        setScrollListener()
        return dialogView
    }

    /**
     * Must be called before comments are shown; it only affects the empty-list branch of
     * hideEmptyListView.
     */
    fun setCommentViewHeightWrap() {
        wrapCommentHeight = true
    }

    /**
     * Wraps only the key and classificationType of the Nugget into a fresh StoryNugget, then
     * follows the same dialog flow as the StoryNugget overload.
     */
    fun showBottomSheet(nugget: Nugget) {
        val data = StoryNugget().apply {
            this.key=nugget.key
            this.classificationType=nugget.classificationType
        }
        isSocialFeed= true
        mNuggetData=data
        val dialog = BottomSheetDialog(context, AppResources.style.TransparentDialog)
        val inflater: LayoutInflater = (context as Activity).layoutInflater
        dialogView =
            inflater.inflate(AppResources.layout.view_bottom_sheet_comments_dialog, null)
        val etComment = dialogView?.findViewById<EditText>(AppResources.id.et_comment_area)
        dialogView?.let { dialog.setContentView(it) }
        dialog.show()
        setAdapterForCommentList(data)
        fetchComments(data)
        if (etComment != null) {
            addCommentTextWatcher(etComment)
        }

        dialog.setOnDismissListener {
            removeTopNuggetCommentListener()
            commentBottomCallBack?.onDismiss()
        }
    }

    fun fetchComments(nugget: Nugget) {
        val data = StoryNugget().apply {
            this.key=nugget.key
            this.classificationType=nugget.classificationType
        }
        mNuggetData=data
        fetchComments(data)
    }

    // Loads the next page of comments once the list is scrolled to its end
    private fun setScrollListener() {
        val rvCommentList =
            dialogView?.findViewById<RecyclerView>(AppResources.id.rv_comments_list)
        comment_nested_scroll_view?.setOnScrollChangeListener(object :
            View.OnScrollChangeListener {
            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Only downward scrolls can trigger a page load.
                if (scrollY > oldScrollY) {
                    // Needs a LinearLayoutManager on the list; the non-null cast throws for any
                    // other layout manager or a missing RecyclerView.
                    val layoutManager = rvCommentList?.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    if ((!listLoading && !lastPage)) {
                        // Fires when the last item is visible, e.g. 5 visible from position 15 of
                        // 20 gives 20 >= 20. The check on position >= 0 skips the no-position
                        // value -1 returned when nothing is laid out.
                        if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                            listLoading = true
                            mNuggetData.commentsList?.let {
                                // Because the list is kept newest-first, its last item is the
                                // oldest comment, and its createdAt is the cursor for the next
                                // page; an empty list sends 0L.
                                fetchComments(
                                    mNuggetData,
                                    it.lastOrNull()?.createdAt ?: 0L
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * An endCreatedAt of 0 asks for the first page. Each call also replaces the submit button's
     * click handler with one bound to this nuggetData.
     */
    fun fetchComments(nuggetData: StoryNugget, endCreatedAt: Long = 0){
        StoryDataHolder.fetchNuggetComments(context,
            storiesDataHelper,
            nuggetData.key,
            endCreatedAt,
            object : StoryDataHolder.StoriesCommentsListener {
                override fun onFeedSuccess(dataDump: List<Comments>?) {
                    // No comment will reach refreshList for a null or empty page, so the loading
                    // flag is released here.
                    if (dataDump.isNullOrEmpty()) {
                        listLoading = false
                    }
                    dataDump?.let { commentlist ->

                        if(nuggetData.commentsList == null || nuggetData.commentsList.isEmpty()){
                            nuggetData.commentsList=ArrayList()
                            lastPage=true
                        }

                        commentlist.forEach {

                            // Each comment's author is fetched on its own, so comments are added
                            // and the list is redrawn one at a time as the user lookups finish, in
                            // any order.
                            Helper.getUser(context,it?.userId)?.continueWith { usertask ->
                                val currentUser = usertask.result as User
                                if (it != null) {
                                    it.userName="${currentUser.firstName} ${currentUser.lastName}"
                                    it.avatar=currentUser.avatar

                                    // A comment already in the list by equals is skipped; only the
                                    // loading flag is released, with no redraw.
                                    if(!nuggetData.commentsList.contains(it)){
                                        nuggetData.commentsList.add(it)
                                        refreshList(nuggetData.commentsList)
                                    } else {
                                        listLoading = false
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFeedFailed() {
                    listLoading = false
                }

            })

        dialogView?.findViewById<ImageButton>(AppResources.id.ib_comment_submit)
            ?.setOnClickListener {
                val comment = dialogView?.findViewById<EditText>(AppResources.id.et_comment_area)
                // Whitespace-only text passes the text watcher's check but is not posted here.
                if (!(comment?.text?.trim().isNullOrEmpty())) {
                    addComments(nuggetData)
                }
            }
    }

    private fun addCommentTextWatcher(etComment: EditText) {
        etComment.addTextChangedListener(object : TextWatcher {
            // Any non-empty text, even only spaces, enables the submit button; clearing the box
            // disables it again.
            override fun afterTextChanged(s: Editable?) {

                if (etComment.text.toString().isNotEmpty()) {
                    enableCommentButton(true)

                } else {
                    enableCommentButton(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun addComments(nuggetData: StoryNugget) {
        val commentTextBox = dialogView?.findViewById<EditText>(AppResources.id.et_comment_area)
        val currentuser = StoryDataHolder.currentUser
        // Builds a Nugget from only the key and classificationType, since the post and analytics
        // calls take a Nugget. The last argument to postComment is true only for the StoryNugget
        // dialog path.
        val senderName: String? = currentuser?.firstName +" "+currentuser?.lastName
        val nugget = Nugget().apply {
            this.key=nuggetData.key
            this.classificationType=nuggetData.classificationType
        }
        Helper.postComment(
            context,
            nugget,
            commentTextBox?.text.toString(),
            !isSocialFeed
        )

        // Runs right after postComment is called; that call's outcome is not checked here.
        commentAddListener?.onCommentAdded()

        StoriesAnalyticsHelper.raiseCommentsAnalytics(
            context,
            nugget.key,
            commentTextBox?.text.toString()
        )

        // Cleared only after analytics has read the text; clearing it also fires the text watcher,
        // which disables the button.
        commentTextBox?.setText("")
    }

    internal fun enableCommentButton(enable: Boolean) {
        val submitButton = dialogView?.findViewById<ImageButton>(AppResources.id.ib_comment_submit)
        if (enable) {
            // Enabled state uses the primary colour tint at full opacity; the disabled state
            // removes the tint and fades the button to 0.3.
            submitButton?.setColorFilter(ContextCompat.getColor(context, AppResources.color.knowColorPrimary))
            submitButton?.alpha = 1f
            submitButton?.isEnabled = true
        } else {
            submitButton?.colorFilter = null
            submitButton?.alpha = 0.3f
            submitButton?.isEnabled = false
        }

    }

    /**
     * With comments, the empty placeholder is hidden and the count label shows the size, e.g. 3
     * comments gives "(3)". With none, the placeholder and label stay as they are. In wrap mode,
     * the container also gets a minimum height of 300 pixels.
     */
    private fun hideEmptyListView(commentList: ArrayList<Comments>){
        if (commentList.size > 0){
            val imageView: ImageView? = dialogView?.findViewById(AppResources.id.iv_comment_empty)
            imageView?.visibility = View.GONE
            val textView: TextView? = dialogView?.findViewById(AppResources.id.tv_message)
            textView?.visibility = View.GONE

            val commentCount: TextView? = dialogView?.findViewById(AppResources.id.tv_comment_count)
            commentCount?.text = "(${commentList.size})"
        }
        else{
            if(wrapCommentHeight){
                val container: ImageView? = dialogView?.findViewById(AppResources.id.comments_container)
                container?.minimumHeight = 300
            }

        }
    }

    /**
     * Always attaches the adapter to the current layout's RecyclerView and reuses one adapter
     * across calls. It then re-registers the scroll listener on the scroll view found by the last
     * lookup.
     */
    private fun setAdapterForCommentList(nuggetData: StoryNugget) {
        val rvCommentList =
            dialogView?.findViewById<RecyclerView>(AppResources.id.rv_comments_list)
        if (commentListAdapter == null) {
            commentListAdapter = CommentListAdapter()
        }
        rvCommentList?.adapter = commentListAdapter
        commentListAdapter?.setCommentsList(nuggetData.commentsList)
        hideEmptyListView(nuggetData.commentsList)
        setScrollListener()

    }

    internal fun refreshList(commentList: ArrayList<Comments>) {
        // Throws if the RecyclerView is missing or has no CommentListAdapter, so an adapter must
        // be bound before any fetch result arrives.
        val adapter = dialogView?.findViewById<RecyclerView>(AppResources.id.rv_comments_list)?.adapter as CommentListAdapter

        hideEmptyListView(commentList)

        // Newest comments first
        Collections.sort(commentList, object : Comparator<Comments> {
            // Orders by createdAt descending, e.g. 100 against 200 returns 1, so 200 is placed
            // first.
            override fun compare(obj1: Comments, obj2: Comments): Int {
                if(obj1.createdAt == obj2.createdAt){
                    return 0
                }
                else if(obj1.createdAt < obj2.createdAt ){
                    return 1
                }
                else{
                    return -1
                }
            }
        })

        adapter.setCommentsList(commentList)
        // The whole list is rebound on each refresh, because a new comment can land at any
        // position after sorting.
        adapter.notifyDataSetChanged()

       // Returns to the top, where the newest comment now sits.
       dialogView?.findViewById<RecyclerView>(AppResources.id.rv_comments_list)?.smoothScrollToPosition( 0 )

        // A non-empty list allows another page to load; an empty one marks the end of paging.
        if (!commentList.isEmpty()) {
            listLoading = false
            lastPage = false
        }
        else {
            listLoading = false
            lastPage = true
        }
    }

    private fun removeTopNuggetCommentListener() {
        StoryDataHolder.removeTopNuggetCommentListener(storiesDataHelper)
    }

    interface CommentOnBottomReachListener {
        fun onBottomReached(position: Int)
    }

    /**
     * Called when the dialog is dismissed, after the comment listener has been removed.
     */
    interface CommentBottomCallBack {
        fun onDismiss()
    }

    /**
     * Called once each time a non-blank comment is submitted.
     */
    interface CommentAddListener{
        fun onCommentAdded()
    }

}
