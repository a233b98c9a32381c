/*
 * Feeds a RecyclerView with HistoryRemark entries and always uses RemarkVH1 holders. Callers
 * configure it through the setters before rows are bound. The shared flag picks the row layout
 * when a holder is created and is passed into that holder. The author and listener are handed to
 * every bind. New remarks are inserted at the top of the list.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.remarks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.remarks.viewHolder.RemarkVH1;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

public class RemarksListAdapter extends RecyclerView.Adapter<RemarkVH1> {

    private RemarkItemClickListener listener;
    /**
     * Read only in onCreateViewHolder, so changing it does not alter holders that already exist.
     */
    private boolean isSharedTask;
    private List<HistoryRemark> historyRemarks;
    /**
     * When non-null, every row shows this user's name instead of the name of the remark's own
     * user.
     */
    private User author;

    public interface RemarkItemClickListener {
        void onRemarkItemClicked(HistoryRemark historyRemark, int adapterPosition);
        void onRemarkImageClicked(HistoryRemark historyRemark, int adapterPosition, int imagePos);
        void onRemarkTextClicked(HistoryRemark historyRemark, int adapterPosition);
    }

    public RemarksListAdapter() {
    }

    /**
     * Creates the list lazily and inserts at index 0, notifying position 0 so the new remark
     * appears first and the existing rows shift down by one. If a list was passed to
     * setHistoryRemarks, that same list object is modified.
     */
    public void addHistoryRemark(HistoryRemark historyRemark) {
        if (historyRemarks == null) {
            historyRemarks = new ArrayList<>();
        }
        historyRemarks.add(0, historyRemark);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return historyRemarks != null ? historyRemarks.size() : 0;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setHistoryRemarks(List<HistoryRemark> historyRemarks) {
        // Stores the reference as given and sends no notification, so the caller must refresh the
        // adapter.
        this.historyRemarks = historyRemarks;
    }

    public void setListener(RemarkItemClickListener listener) {
        this.listener = listener;
    }

    public void setSharedTask(boolean sharedTask) {
        isSharedTask = sharedTask;
    }

    @NonNull
    @Override
    public RemarkVH1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Shared-task rows use remark_list_item_1, which must contain the extra image views that
        // RemarkVH1 looks up when the flag is true.
        if(isSharedTask) {
            View view = inflater.inflate(R.layout.remark_list_item_1, viewGroup, false);
            return new RemarkVH1(view, isSharedTask);
        }
        View view = inflater.inflate(R.layout.remark_list_item, viewGroup, false);
        return new RemarkVH1(view, isSharedTask);
    }

    @Override
    public void onBindViewHolder(@NonNull RemarkVH1 remarkVH, int pos) {
        // author may be null, in which case the holder falls back to the remark's own user.
        remarkVH.setRemark(author, historyRemarks.get(pos), listener);
    }
}
