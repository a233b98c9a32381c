/*
 * RecyclerView adapter for history remarks, where each RemarkViewHolder receives the current user,
 * its remark and the click listener when bound. The alternateLayout flag picks between
 * remark_list_item_1 and remark_list_item only when holders are created, so it must be set before
 * rows are created to affect them. setItems stores the list without notifying the adapter, while
 * addRemark inserts at the top and notifies position 0.
 */
package remark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

public class RemarkAdapter extends RecyclerView.Adapter<RemarkViewHolder> {

    public interface OnRemarkClickListener {
        void onRemarkImageClicked(HistoryRemark remark, int remarkIndex, int imageIndex);

        void onRemarkTextClicked(HistoryRemark remark, int remarkIndex);
    }

    /**
     * Raw list; onBindViewHolder casts each element to HistoryRemark.
     */
    private List items;
    private OnRemarkClickListener listener;
    private User user;
    private boolean alternateLayout;

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * @return number of items in the list
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(OnRemarkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RemarkViewHolder holder, int position) {
        // The user and listener are read at bind time, so a change to either reaches only rows
        // bound afterwards.
        holder.bindData(user, (HistoryRemark) items.get(position), listener);
    }

    @Override
    public RemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        if (alternateLayout) {
            View itemView = from.inflate(R.layout.remark_list_item_1, parent, false);
            return new RemarkViewHolder(itemView, alternateLayout);
        } else {
            View itemView = from.inflate(R.layout.remark_list_item, parent, false);
            return new RemarkViewHolder(itemView, alternateLayout);
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAlternateLayout(boolean alternateLayout) {
        this.alternateLayout = alternateLayout;
    }

    public void addRemark(HistoryRemark remark) {
        // The list is created on demand, so addRemark works even if setItems was never called.
        if (items == null) {
            items = new ArrayList();
        }
        // The newest remark goes to index 0, and notifying position 0 shifts every existing row
        // down by one without rebinding them.
        items.add(0, remark);
        this.notifyItemInserted(0);
    }
}
