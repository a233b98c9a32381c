/*
 * Shows a one-to-one chat as a RecyclerView of sent and received message rows plus an optional
 * load-more footer row. The message list is handed in by setChatMessages and changed in place by
 * add, addFooter and removeFooter, so the caller's list is the one that grows and shrinks. The
 * footer is a placeholder ChatMessage appended at the end. getItemViewType treats the last
 * position as the footer while isFooterRequired is set, and binding that footer asks the listener
 * for more messages. The sender User and the listener are given to every message view holder at
 * creation.
 */
package com.renrirel.knownuggetssdk.adapters.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.chat.viewHolders.ReceivedMessageVH;
import com.renrirel.knownuggetssdk.adapters.chat.viewHolders.SentMessageVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.LoadMoreFooterVH;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter {

    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_FOOTER = 2;
    private ArrayList<ChatMessage> chatMessages;
    private User mFromUser;

    private boolean isFooterRequired = false;
    private boolean showLoadMoreProgress = false;

    private ChatListItemClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SENT:
                view = layoutInflater.inflate(R.layout.sent_msg_list_item, parent, false);
                return new SentMessageVH(view, mFromUser, listener);

            case TYPE_RECEIVED:
                view = layoutInflater.inflate(R.layout.received_msg_list_item, parent, false);
                return new ReceivedMessageVH(view, mFromUser, listener);

            case TYPE_FOOTER:
                view = layoutInflater.inflate(R.layout.load_more_footer_view, parent, false);
                return new LoadMoreFooterVH(view);

            default:
                throw new RuntimeException("Invalid view type");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Footer detection is positional: while the flag is set, whatever item sits last is the
        // footer, so nothing should be appended after addFooter until removeFooter runs.
        if (position == chatMessages.size() - 1 && isFooterRequired) {
            return TYPE_FOOTER;
        } else {
            // Messages addressed to the uid from Helper.getUser() render as received unless they
            // are also from that uid; all others render as sent.
            if(chatMessages.get(position).getTo().equals(Helper.getUser().getUid())) {
                if (chatMessages.get(position).getFrom().equals(chatMessages.get(position).getTo())) {
                    return TYPE_SENT;
                } else {
                    return TYPE_RECEIVED;
                }
            }
            else return TYPE_SENT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_SENT:
                SentMessageVH sentMessageVH = (SentMessageVH) holder;
                sentMessageVH.setMessage(chatMessages.get(position));
                break;

            case TYPE_RECEIVED:
                ReceivedMessageVH receivedMessageVH = (ReceivedMessageVH) holder;
                receivedMessageVH.setMessage(chatMessages.get(position));
                break;

            case TYPE_FOOTER:
                // Binding the footer, which happens when it scrolls into view, itself triggers
                // loading more; no holder content is set.
                if (listener != null) listener.onLoadMore();
                break;

            default:
                throw new RuntimeException("Invalid view type");
        }
    }

    @Override
    public int getItemCount() {
        return chatMessages == null ? 0 : chatMessages.size();
    }


    private void onLoadMore(RecyclerView.ViewHolder viewHolder) {
        LoadMoreFooterVH footerVH = (LoadMoreFooterVH) viewHolder;
        if (footerVH.getLoadMoreLayout() != null) {
            footerVH.getLoadMoreLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLoadMore();
                }
            });
        }
    }

    /**
     * Returns null only for an empty list; an out-of-range position on a non-empty list still
     * throws.
     */
    public ChatMessage getItem(int position) {
        if (!chatMessages.isEmpty()) {
            return chatMessages.get(position);
        } else {
            return null;
        }
    }

    /**
     * Falls back to an empty ChatMessage instead of null when no list is set or the position is
     * past the end.
     */
    public ChatMessage getMessage(int position) {
        if (chatMessages != null && chatMessages.size() > position) {
            return chatMessages.get(position);
        } else {
            return new ChatMessage();
        }
    }

    /**
     * The list is kept by reference, so later add and remove calls change the caller's list too.
     */
    public void setChatMessages(ArrayList<ChatMessage> chatMessages, User from) {
        this.chatMessages = chatMessages;
        this.mFromUser = from;
    }

    public void setListener(ChatListItemClickListener listener) {
        this.listener = listener;
    }

    public void addAll(List<ChatMessage> moveResults) {
        for (ChatMessage result : moveResults) {
            add(result);
        }
    }

    /**
     * Does nothing while no list has been set.
     */
    private void add(ChatMessage item) {
        if (chatMessages != null) {
            chatMessages.add(item);
            notifyItemInserted(chatMessages.size() - 1);
        }
    }

    public void addFooter() {
        // The flag is set before the placeholder is inserted so the insert notification already
        // sees the new last row as a footer.
        isFooterRequired = true;
        add(new ChatMessage());
    }

    private void removeUserIssue() {
        // On an empty list the position is -1, getItem returns null and nothing is removed.
        int position = chatMessages.size() - 1;
        ChatMessage item = getItem(position);

        if (item != null) {
            chatMessages.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeFooter() {
        // The flag is cleared before removal so the message that becomes last is not typed as a
        // footer.
        isFooterRequired = false;
        removeUserIssue();
    }

    public void showLoadMoreProgress() {
        // Only sets the flag, without notifying the RecyclerView.
        showLoadMoreProgress = true;
    }

    public void hideLoadMoreProgress() {
        showLoadMoreProgress = false;
        // Refreshes the last row, which is where the footer sits while present.
        notifyItemChanged(chatMessages.size() - 1);
    }

    public interface ChatListItemClickListener {
        void onItemClicked(ChatMessage chatMessage);
        void onImageClicked(ChatMessage chatMessage, List<String> urls, int pos);
        void onReplyLayoutClicked(ChatMessage chatMessage);
        void onItemLongClicked(ChatMessage chatMessage, boolean isMine, boolean isReply, int isImage);

        void onLoadMore();
    }
}
