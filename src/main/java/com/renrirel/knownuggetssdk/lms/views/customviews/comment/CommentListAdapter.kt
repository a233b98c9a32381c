/*
 * Feeds comment rows to a RecyclerView. It holds the comment list, inflates a
 * ViewCommentsItemBinding for each row and hands each item to CommentListViewHolder.bind. When the
 * last row of a list with more than one item is bound, it reports that position to the
 * bottom-reach listener.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews.comment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ViewCommentsItemBinding
import com.renrirel.knownuggetssdk.modelClasses.stories.Comments

class CommentListAdapter : RecyclerView.Adapter<CommentListViewHolder>() {


    private var commentsList = ArrayList<Comments>()
    var mBottomReachedListener: CommentBottomSheet.CommentOnBottomReachListener? = null

    fun getCommentsList(): ArrayList<Comments> {
        return commentsList
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call a notify method after
     * setting the list; the getter returns this same list, so edits made through it also need a
     * notify.
     */
    fun setCommentsList(commentsList: ArrayList<Comments>) {
        this.commentsList = commentsList
    }

    fun setBottomReachListener(bottomReachListener: CommentBottomSheet.CommentOnBottomReachListener) {
        this.mBottomReachedListener = bottomReachListener
    }

    override fun getItemCount(): Int {
        return commentsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentListViewHolder {
        val viewCommentsItemBinding: ViewCommentsItemBinding =
            ViewCommentsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CommentListViewHolder(viewCommentsItemBinding, parent.context)
    }

    override fun onBindViewHolder(holder: CommentListViewHolder, position: Int) {
        val comments = commentsList[position]
        holder.bind(comments)
        // position > 0 stops a one-item list from firing; for 5 items it fires with 4 each time
        // that last row is bound, including rebinds after scrolling.
        if (position == commentsList.size - 1 && position > 0) mBottomReachedListener?.onBottomReached(
            position
        )
    }

}
