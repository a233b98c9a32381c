/*
 * Supplies LoadMoreAdapter with notification rows and a trailing footer row that shows loading or
 * retry state. The list ends with a placeholder from createFooterItem while the footer is shown.
 * setLoadingState updates the footer's loading flag and the paging key, then refreshes the last
 * row. The same listener handles item clicks and footer retries.
 */
package notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;

import java.util.List;

import app.language.LoadMoreErrorViewHolder;
import notifications.NotificationViewHolder;
import recycler.LoadMoreAdapter;

public class NotificationAdapter extends LoadMoreAdapter {

    private OnNotificationActionListener listener;
    private List<NotificationListItem> items;
    private boolean loading = false;
    private String lastKey;

    public void setListener(OnNotificationActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<NotificationListItem> items) {
        this.items = items;
    }

    @Override
    protected List getItems() {
        return items;
    }

    /**
     * When the footer is shown, the last element is the placeholder, so the real last notification
     * is one earlier. For example, size 5 with a footer gives index 3. The list must hold at least
     * one real notification, or the index is negative.
     */
    public String getLastNotificationKey(){
        String lastNotificationKey = null;
        if(isFooterShown()){
            lastNotificationKey = items.get(items.size() -2).getNotification().getKey();
        }
        else{
            lastNotificationKey = items.get(items.size() -1).getNotification().getKey();
        }
        return lastNotificationKey;
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_notification_bell_view, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationListItem item = items.get(position);
        ((NotificationViewHolder) holder).bind(item, listener);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.loading_progress_item, parent, false);
        return new LoadMoreErrorViewHolder(view);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoadMoreErrorViewHolder footerVH = (LoadMoreErrorViewHolder) holder;
        // Passes this adapter and the listener so the footer can show its spinner or retry state.
        footerVH.bindState(loading, lastKey, this, listener);
    }

    @Override
    protected NotificationListItem createFooterItem() {
        // An empty item is the placeholder for the footer slot.
        return new NotificationListItem();
    }

    public void setLoadingState(boolean loading, String lastNoticeKey) {
        this.loading = loading;
        // Rebinds the last position, which is the footer, so it shows the new loading flag.
        notifyItemChanged(items.size() -1);
        // A null key keeps the previous one, so a failed load can still retry from the last known
        // key.
        if(lastNoticeKey != null){
            this.lastKey = lastNoticeKey;
        }
    }

    public interface OnNotificationActionListener {
        /**
         * requestCode is passed through to the listener with the clicked item.
         */
        void onNotificationItemClicked(NotificationListItem item, int requestCode);

        void retryPageLoad();
    }

}
