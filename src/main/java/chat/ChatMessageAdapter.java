/*
 * Shows a one-to-one chat in a RecyclerView, with each ChatMessage drawn as a sent row (type 0) or
 * a received row (type 1), and an optional load-more footer row (type 2). The caller hands over
 * the message list with setMessages. The adapter then appends to and removes from that same list.
 * showFooter appends a blank ChatMessage as the footer, and binding that row calls
 * Listener.onLoadMore to request more messages. The footerVisible flag and the list must change
 * together, because getItemViewType treats the last entry as the footer whenever the flag is set.
 */
package chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;

import app.chat.ReceivedMessageViewHolder;
import app.chat.MessageViewHolder;
import app.language.LoadMoreViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {

    /**
     * Entries are cast to ChatMessage on every read. The reference from setMessages is kept as it
     * is, so the footer placeholder and added messages go into the caller's own list.
     */
    private ArrayList items;
    private Listener listener;
    /**
     * When true, the last entry of items is the blank placeholder from showFooter rather than a
     * real message.
     */
    private boolean footerVisible = false;
    private boolean loadingMore = false;
    private User currentUser;

    public interface Listener {
        void onLoadMore();

        void onImageClicked(ChatMessage message, List images, int position);

        void onItemClicked(ChatMessage message);

        void onItemLongClicked(ChatMessage message, boolean fromCurrentUser, boolean showRetry, int pos);

        void onReplyLayoutClicked(ChatMessage message);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * No change notification is sent here, so RecyclerView only sees the new list at its next
     * refresh.
     */
    public void setMessages(ArrayList items, User currentUser) {
        this.items = items;
        this.currentUser = currentUser;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check runs first so the placeholder row never reaches the sender tests below.
        if (position == items.size() - 1 && footerVisible) {
            return 2;
        }

        // 0: shown as sent, 1: shown as received
        if (((ChatMessage) items.get(position)).getTo().equals(Helper.getUserUid())) {
            if (((ChatMessage) items.get(position)).getFrom().equals(((ChatMessage) items.get(position)).getTo())) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, which is one of the codes getItemViewType returned
        // and onCreateViewHolder built for.
        switch (holder.getItemViewType()) {

            case 0:
                ((MessageViewHolder) holder).bindMessage((ChatMessage) items.get(position));
                break;

            case 1:
                ReceivedMessageViewHolder viewHolder2 = (ReceivedMessageViewHolder) holder;
                viewHolder2.bind((ChatMessage) items.get(position));
                break;

            // Binding the footer is what requests the next page, so onLoadMore fires each time the
            // footer row is bound, such as when it scrolls into view.
            case 2:
                //call loadmore
                if (listener != null) {
                    listener.onLoadMore();
                }
                break;
            default:
                throw new RuntimeException("Invalid view type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // Holders capture currentUser and listener when they are created. Holders built before a
        // later setListener or setMessages call keep the values that were current then.
        switch (viewType) {
            case 0:
                View view = layoutInflater.inflate(AppResources.layout.sent_msg_list_item, parent, false);
                viewHolder = new MessageViewHolder(view, currentUser, listener);
                break;
            case 1:
                View view2 = layoutInflater.inflate(AppResources.layout.received_msg_list_item, parent, false);
                viewHolder = new ReceivedMessageViewHolder(view2, currentUser, listener);
                break;

            case 2:
                View loadMore = layoutInflater.inflate(AppResources.layout.load_more_footer_view, parent, false);
                viewHolder = new LoadMoreViewHolder(loadMore);
                break;

            default:
                throw new RuntimeException("Invalid view type");
        }
        return viewHolder;
    }

    /**
     * With an empty list lastPos is -1, getMessageAt returns null and nothing is removed.
     * Otherwise whatever entry sits last is dropped, which is the placeholder while the footer is
     * shown.
     */
    private void removeFooter() {
        int lastPos = items.size() - 1;
        ChatMessage lastMessage = getMessageAt(lastPos);
        if (lastMessage != null) {
            items.remove(lastPos);
            notifyItemRemoved(lastPos);
        }
    }

    public void startLoading() {
        loadingMore = true;
    }

    public void stopLoading() {
        loadingMore = false;
        // Notifying the last position makes RecyclerView rebind it. When that row is the footer,
        // the rebind reaches onLoadMore again.
        notifyItemChanged(items.size() - 1);
    }

    public void showFooter() {
        // The flag is set before the insert so getItemViewType already returns 2 for the new row.
        footerVisible = true;
        this.addMessage(new ChatMessage());
    }

    public void hideFooter() {
        // The flag is cleared first. If it stayed set, the real message that becomes last after
        // the removal would be treated as the footer.
        footerVisible = false;
        removeFooter();
    }

    /**
     * Does nothing until setMessages has supplied a list. Each append notifies one inserted row at
     * the new end.
     */
    private void addMessage(ChatMessage msg) {
        if (items != null) {
            items.add(msg);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addMessages(List<ChatMessage> messages) {
        // Inserts one at a time, so three messages produce three single-row insert notifications.
        for (ChatMessage msg : messages) {
            addMessage(msg);
        }
    }

    /**
     * Unlike getMessage, this returns null only for an empty list. An out-of-range pos on a
     * non-empty list reaches ArrayList.get and throws.
     */
    public ChatMessage getMessageAt(int pos) {
        if (!items.isEmpty()) {
            return (ChatMessage) items.get(pos);
        } else {
            return null;
        }
    }

    /**
     * A missing list or a pos at or past the end yields a fresh blank ChatMessage instead of null.
     * For example, pos 5 on a list of 5 returns a new empty message.
     */
    public ChatMessage getMessage(int pos) {
        if (items != null && items.size() > pos) {
            return (ChatMessage) items.get(pos);
        } else {
            return new ChatMessage();
        }
    }
}
