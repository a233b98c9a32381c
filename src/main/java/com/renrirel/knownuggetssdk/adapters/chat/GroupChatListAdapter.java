/*
 * Shows a group chat as a RecyclerView where messages from the viewer's own uid use a sent layout
 * and others use a received layout, plus an optional load-more footer. For received messages, a
 * row followed by another from the same sender gets its own view type. That type is bound with
 * true as the last setMessage argument, while the final row of such a run gets false. Messages and
 * the group's User list come in through setters and are passed to holders at bind time; the
 * message list is changed in place by add, addFooter and removeFooter. The footer is a trailing
 * placeholder ChatMessage whose binding asks the listener for more messages.
 */
package com.renrirel.knownuggetssdk.adapters.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.chat.viewHolders.GroupChatReceivedMessageVH;
import com.renrirel.knownuggetssdk.adapters.chat.viewHolders.GroupChatSentMessageVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.LoadMoreFooterVH;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

public class GroupChatListAdapter extends RecyclerView.Adapter {

    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_SENT_WITHOUT_NAME = 3;
    private static final int TYPE_RECEIVED_WITHOUT_NAME = 4;

    private ArrayList<ChatMessage> chatMessages;

    private ArrayList<User> userList;

    private boolean isFooterRequired = false;
    private boolean showLoadMoreProgress = false;

    private GroupChatListItemClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SENT:
                view = layoutInflater.inflate(R.layout.group_sent_msg_list_item, parent, false);
                return new GroupChatSentMessageVH(view, listener);

            case TYPE_RECEIVED:
                view = layoutInflater.inflate(R.layout.group_received_msg_list_item, parent, false);
                return new GroupChatReceivedMessageVH(view, listener);

            // Same layout and holder class as TYPE_RECEIVED; the two types differ only in the flag
            // passed when binding.
            case TYPE_RECEIVED_WITHOUT_NAME:
                view = layoutInflater.inflate(R.layout.group_received_msg_list_item, parent, false);
                return new GroupChatReceivedMessageVH(view, listener);

            case TYPE_FOOTER:
                view = layoutInflater.inflate(R.layout.load_more_footer_view, parent, false);
                return new LoadMoreFooterVH(view);

            default:
                throw new RuntimeException("Invalid view type");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Footer detection is positional: while the flag is set, the last item is the footer
        // regardless of its content.
        if (position == chatMessages.size() - 1 && isFooterRequired) {
            return TYPE_FOOTER;
        } else {
            // The side is chosen by sender here: any message from the Helper user's uid is sent,
            // whoever it is addressed to.
            if (chatMessages.get(position).getFrom().equals(Helper.getUser().getUid())) {
                return TYPE_SENT;
            } else {
                // Looks one row ahead: if rows 3 and 4 both come from the same other uid, row 3
                // becomes TYPE_RECEIVED_WITHOUT_NAME and row 4, followed by a different sender or
                // the end, TYPE_RECEIVED.
                if (position + 1 < chatMessages.size()) {
                    if (chatMessages.get(position + 1).getFrom().equals(chatMessages.get(position).getFrom())) {
                        return TYPE_RECEIVED_WITHOUT_NAME;
                    } else return TYPE_RECEIVED;
                } else return TYPE_RECEIVED;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_SENT:
                GroupChatSentMessageVH sentMessageVH = (GroupChatSentMessageVH) holder;
                // userList is read at bind time, so setUserList must run before rows are bound for
                // them to see it.
                sentMessageVH.setMessage(chatMessages.get(position), userList);
                break;

            case TYPE_RECEIVED:
                GroupChatReceivedMessageVH receivedMessageVH = (GroupChatReceivedMessageVH) holder;
                receivedMessageVH.setMessage(chatMessages.get(position), userList, false);
                break;

            case TYPE_RECEIVED_WITHOUT_NAME:
                GroupChatReceivedMessageVH receivedMessageWithOutNameVH = (GroupChatReceivedMessageVH) holder;
                receivedMessageWithOutNameVH.setMessage(chatMessages.get(position), userList, true);
                break;

            case TYPE_FOOTER:
                // Binding the footer, which happens when it scrolls into view, itself triggers
                // loading more.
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

    public ChatMessage getMessage(int position) {
        // Position -1, a missing list or a position past the end all yield an empty ChatMessage
        // rather than null or an exception.
        if (chatMessages != null && chatMessages.size() > position && position != -1) {
            return chatMessages.get(position);
        } else {
            return new ChatMessage();
        }
    }

    /**
     * Kept by reference, so add and removeFooter change the caller's list as well.
     */
    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    public void setListener(GroupChatListItemClickListener listener) {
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
        // The flag is cleared first so the message that becomes last is typed as a message again.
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

    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface GroupChatListItemClickListener {

        void onItemClicked(ChatMessage chatMessage);
        void onImageClicked(ChatMessage chatMessage, List<String> urls, int pos);
        void onReplyLayoutClicked(ChatMessage chatMessage);
        void onItemLongClicked(ChatMessage chatMessage, boolean isMine, boolean isReply, int isImage);
        void onLoadMore();
    }
}
