/*
 * Supplies comment rows to a paginated RecyclerView base adapter, which reads the backing list
 * through getItems and calls the create and bind hooks for comment rows and for a footer that
 * shows a progress bar. New comments can be pushed to the top, and getEndCreatedAt reports the
 * creation time of the last real comment, stepping past the loading placeholder when one is
 * present.
 */
package com.renrirel.knownuggetssdk.adapters.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BasePaginatedAdapter;
import com.renrirel.knownuggetssdk.adapters.comments.viewHolder.CommentVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.ProgressVH;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;

import java.util.ArrayList;
import java.util.List;

public class CommentsListAdapter extends BasePaginatedAdapter<CommentListItem> {

    private List<CommentListItem> commentListItems = new ArrayList<>();

    /**
     * Inserts at index 0 and notifies only that position, so rows already on screen shift down one
     * place instead of all being rebound.
     */
    public void addItemToFirst(CommentListItem item) {
        commentListItems.add(0,item);
        this.notifyItemInserted(0);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentListItem comment = commentListItems.get(position);
        ((CommentVH) holder).setComment(comment);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_rowview, parent, false);
        return new CommentVH(itemView);
    }

    @Override
    protected List<CommentListItem> getItems() {
        return commentListItems;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
        return new ProgressVH(v1);
    }

    /**
     * A blank item that stands in the list as the loading row, which getEndCreatedAt has to skip.
     */
    @Override
    protected CommentListItem createLoadingItem() {
        return new CommentListItem();
    }

    /**
     * Keeps the caller's list by reference and sends no change notification, so later inserts also
     * change the caller's list.
     */
    public void setCommentListItems(List<CommentListItem> commentListItems) {
        this.commentListItems = commentListItems;
    }

    public long getEndCreatedAt() {
        // while loading, the last item is the progress placeholder
        if (isLoading()) {
            // Example: four comments plus the placeholder give size 5, so index 3 is read; with
            // only the placeholder the index is -1 and get throws, as it does on an empty list in
            // the other branch.
            return commentListItems.get(commentListItems.size() - 2).getComment().getCreatedAt();
        } else {
            return commentListItems.get(commentListItems.size() - 1).getComment().getCreatedAt();
        }
    }
}
