/*
 * Shows a searchable chat or contact list in a RecyclerView and binds each row through
 * RecentChatViewHolder. Callers set the mode flags and the click listener, then pass a list with
 * setChatItems or setGroupMemberItems, which becomes both the shown list and the full list. The
 * Filter searches the full list, and publishing its result swaps in the new shown list and redraws
 * every row.
 */
package chats;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;

import java.util.ArrayList;
import java.util.Locale;

public class RecentChatAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Rows currently shown. A filter result replaces this with a new list, and its elements are
     * cast to RecentChatData when bound.
     */
    private ArrayList items = new ArrayList();
    /**
     * Unfiltered list that the filter always searches, so each query starts from all items rather
     * than from the last result.
     */
    private ArrayList allItems = new ArrayList();

    /**
     * Handed to each holder when it is created, so set it before rows are first created.
     */
    private OnChatItemClickListener chatItemClickListener;

    private boolean recentContactsMode;
    private boolean groupMemberMode;

    public RecentChatAdapter() {
    }

    public void setOnChatItemClickListener(OnChatItemClickListener listener){
        this.chatItemClickListener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();
                // A null or empty query returns the full list itself, not a copy.
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = getAllItems();
                    results.count = getAllItems().size();

                } else {
                    ArrayList<RecentChatData> filterList = new ArrayList<>();
                    // A row matches if its name, the user's first and last name, designation or
                    // department, lowercased with the default locale, contains the query. Rows
                    // without a user test only the name.
                    for (RecentChatData data : (ArrayList<RecentChatData>) getAllItems()) {
                        String userName = "";
                        if (data.getUser() != null) {
                            userName = data.getUser().getFirstName(false) + " " + data.getUser().getLastName(false);
                        }

                        if (data.getName().toLowerCase(Locale.getDefault()).contains(charSequence) ||
                                userName.toLowerCase(Locale.getDefault()).contains(charSequence) ||
                                (data.getUser() != null && data.getUser().getDesignation().toLowerCase(Locale.getDefault()).contains(charSequence)) ||
                                (data.getUser() != null && data.getUser().getDepartment().toLowerCase(Locale.getDefault()).contains(charSequence))) {
                            filterList.add(data);
                        }
                    }

                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after filtering. Only the shown list is replaced, and
                // allItems stays as it was.
                setFilteredItems((ArrayList) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    private ArrayList getAllItems() {
        return allItems;
    }

    private void setFilteredItems(ArrayList filteredItems) {
        this.items = filteredItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RecentChatViewHolder instances.
        onBindViewHolder((RecentChatViewHolder) holder, position);
    }

    /**
     * Both fields get the same reference, which also discards any earlier filter result.
     */
    public void setChatItems(ArrayList RecentChatData) {
        this.items = RecentChatData;
        this.allItems = RecentChatData;
    }

    public void onBindViewHolder(RecentChatViewHolder holder, int position) {
        holder.bind((RecentChatData) items.get(position));
    }

    @NonNull
    @Override
    public RecentChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecentChatViewHolder recentChatViewHolder;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Group member mode wins over recent contacts mode for the layout. Each holder stores
        // recentContactsMode as showExtras and groupMemberMode as compactMode, so later flag
        // changes only reach holders created afterwards.
        if (groupMemberMode) {
            itemView = inflater.inflate(AppResources.layout.group_member_list_item, parent, false);
            recentChatViewHolder = new RecentChatViewHolder(itemView, recentContactsMode, groupMemberMode, chatItemClickListener);
        }
        else if (recentContactsMode) {
            itemView = inflater.inflate(AppResources.layout.recent_contacts_list_item, parent, false);
            recentChatViewHolder = new RecentChatViewHolder(itemView, recentContactsMode, groupMemberMode, chatItemClickListener);
        } else {
            itemView = inflater.inflate(AppResources.layout.contacts_rowview, parent, false);
            recentChatViewHolder = new RecentChatViewHolder(itemView, recentContactsMode, groupMemberMode, chatItemClickListener);
        }
        return recentChatViewHolder;
    }

    public void setRecentContactsMode(boolean recentMode) {
        recentContactsMode = recentMode;
    }

    public void setGroupMemberItems(boolean groupMemberMode, ArrayList RecentChatData) {
        this.groupMemberMode = groupMemberMode;
        this.items = RecentChatData;
        this.allItems = RecentChatData;
    }

    public interface OnChatItemClickListener{
        void onChatItemClicked(RecentChatData chatData);
    }
}
