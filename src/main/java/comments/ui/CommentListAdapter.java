/*
 * Supplies comment rows to the paging base adapter. The base reads the list through getItems and
 * calls the create and bind hooks, and this class inflates comment rows plus a progress footer
 * that needs no binding. New comments go to the top of the list, and getLastCreatedAt gives the
 * timestamp of the last real comment.
 */
package comments.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;

import java.util.ArrayList;
import java.util.List;

import app.language.ProgressViewHolder;
import comments.CommentViewHolder;
import recycler.LoadMoreAdapter;

public class CommentListAdapter extends LoadMoreAdapter<CommentListItem> {

    private List<CommentListItem> comments = new ArrayList<>();

    public void addComment(CommentListItem comment) {
        comments.add(0, comment);
        notifyItemInserted(0);
    }

    /**
     * Keeps the given list itself and does not notify the adapter, so a later addComment inserts
     * into the caller's list.
     */
    public void setComments(List<CommentListItem> comments) {
        this.comments = comments;
    }

    public long getLastCreatedAt() {
        // When the footer is shown, its placeholder item sits in the last slot, so with 5 entries
        // and a footer the result comes from index 3. An empty list, or a footer alone, throws.
        if (isFooterShown()) {
            return comments.get(comments.size() - 2).getComment().getCreatedAt();
        } else {
            return comments.get(comments.size() - 1).getComment().getCreatedAt();
        }
    }

    @Override
    protected List<CommentListItem> getItems() {
        return comments;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.comment_rowview, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentListItem comment = comments.get(position);
        ((CommentViewHolder) holder).bind(comment);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.progress_bar, parent, false);
        return new ProgressViewHolder(itemView);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected CommentListItem createFooterItem() {
        return new CommentListItem();
    }
}
