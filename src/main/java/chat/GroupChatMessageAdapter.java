/*
 * Shows a group chat in a RecyclerView, splitting ChatMessage entries into rows sent by the
 * current user, received rows, received rows whose next entry has the same sender, and a load-more
 * footer row. The group's members list is held separately and handed to the message holders on
 * every bind. The footer works the same way as in the one-to-one adapter: showFooter appends a
 * blank ChatMessage and sets footerVisible, binding that row calls GroupChatListener.onLoadMore,
 * and hideFooter clears the flag and removes the placeholder. The list from setItems is mutated in
 * place by these footer and add calls.
 */
package chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;

import app.chat.ChatMessageViewHolder;
import app.chat.ChatViewHolder;
import app.language.LoadMoreViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMessageAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    /**
     * Passed unchanged to every message holder's bind call and never read by the adapter itself.
     * Because it is supplied at bind time, a later setMembers reaches rows as they are next bound.
     */
    private ArrayList members;
    private GroupChatMessageAdapter.GroupChatListener listener;
    /**
     * When true, the last entry of items is the blank footer placeholder, reported as view type 2.
     */
    private boolean footerVisible = false;
    private boolean loadingMore = false;

    public interface GroupChatListener {
        void onLoadMore();

        void onImageClicked(ChatMessage message, List images, int position);

        void onItemClicked(ChatMessage message);

        void onItemLongClicked(ChatMessage message, boolean fromCurrentUser, boolean showRetry, int pos);

        void onReplyLayoutClicked(ChatMessage message);
    }

    public void setListener(GroupChatMessageAdapter.GroupChatListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reference without copying it or sending a change notification, so appended
     * messages and the footer go into this same list.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setMembers(ArrayList members) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first so the placeholder never reaches the sender comparisons.
        if (position == items.size() - 1 && footerVisible) {
            return 2;
        }

        // Messages from the current user are type 0. Other messages are type 4 when the next entry
        // has the same sender, and type 1 otherwise. For example, senders [A, A, B] from other
        // users give 4, 1, 1: position 0 is followed by A, position 1 by B, and position 2 is
        // last.
        if (((ChatMessage) items.get(position)).getFrom().equals(Helper.getUserUid())) {
            return 0;
        } else if (position + 1 < items.size()) {
            //Sender may be the same as in the next item
            return ((ChatMessage) items.get(position + 1)).getFrom().equals(
                    ((ChatMessage) items.get(position)).getFrom()) ?
                    4 : 1;
        } else {
            //Last item, no next message to compare with
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types 1 and 4 use the same holder class and differ only in the final bind flag, which is
        // true when the next entry has the same sender.
        switch (holder.getItemViewType()) {

            case 0:
                ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
                chatViewHolder.bind((ChatMessage)
                        items.get(position), members);
                break;

            case 1:
                ChatMessageViewHolder chatReceivedViewHolder = (ChatMessageViewHolder) holder;
                chatReceivedViewHolder.bind((ChatMessage)
                        items.get(position), members, false);
                break;

            case 4:
                ChatMessageViewHolder sameChatReceived = (ChatMessageViewHolder) holder;
                sameChatReceived.bind((ChatMessage)
                        items.get(position), members, true);
                break;

            // Binding the footer is what requests the next page, so onLoadMore fires whenever this
            // row is bound.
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

        switch (viewType) {
            case 0:
                View viewSent = layoutInflater.inflate(AppResources.layout.group_sent_msg_list_item, parent, false);
                // Holders receive only the listener here. Members arrive at bind time, while a
                // listener replaced later does not reach holders already created.
                viewHolder = new ChatViewHolder(viewSent, listener);
                break;

            case 1:
                View viewReceived = layoutInflater.inflate(AppResources.layout.group_received_msg_list_item, parent, false);
                viewHolder = new ChatMessageViewHolder(viewReceived, listener);
                break;

            case 4:
                // This inflates the same layout as type 1. Keeping a separate view type makes
                // RecyclerView pool and reuse these holders apart from type 1 holders.
                View sameChatReceived = layoutInflater.inflate(AppResources.layout.group_received_msg_list_item, parent, false);
                viewHolder = new ChatMessageViewHolder(sameChatReceived, listener);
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
     * With an empty list getMessageAt returns null and nothing is removed. Otherwise the last
     * entry is dropped, which is the placeholder while the footer is shown.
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
        // Notifying the last position triggers a rebind, and if that row is the footer, onLoadMore
        // runs again.
        notifyItemChanged(items.size() - 1);
    }

    public void showFooter() {
        // The flag is set before the placeholder is inserted so it is typed as the footer from its
        // first bind.
        footerVisible = true;
        this.addMessage(new ChatMessage());
    }

    public void hideFooter() {
        // The flag is cleared first so the real message that becomes last is not mistaken for the
        // footer.
        footerVisible = false;
        removeFooter();
    }

    /**
     * Does nothing while no list is set. Each append notifies one inserted row at the end.
     */
    private void addMessage(ChatMessage msg) {
        if (items != null) {
            items.add(msg);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addMessages(List<ChatMessage> messages) {
        for (ChatMessage msg : messages) {
            addMessage(msg);
        }
    }

    /**
     * Returns null only for an empty list. An out-of-range pos on a non-empty list throws from
     * ArrayList.get.
     */
    public ChatMessage getMessageAt(int pos) {
        if (!items.isEmpty()) {
            return (ChatMessage) items.get(pos);
        } else {
            return null;
        }
    }

    public ChatMessage getMessage(int pos) {
        // A value of -1, which is RecyclerView.NO_POSITION, is answered with a blank ChatMessage
        // like any pos past the end, so it never reaches ArrayList.get.
        if (items != null && items.size() > pos && pos != -1) {
            return (ChatMessage) items.get(pos);
        } else {
            return new ChatMessage();
        }
    }
}
