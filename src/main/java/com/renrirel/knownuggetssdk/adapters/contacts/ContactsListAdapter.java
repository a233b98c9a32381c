/*
 * Lists chat contacts in a RecyclerView and narrows them with a text filter. Two list references
 * are kept: the unfiltered source that the filter scans, and the filtered list that counting and
 * binding read; both setters point them at the same list. The group-member and recent-contact
 * flags choose the row layout only when a holder is created, so they and the click listener need
 * to be set before rows are made.
 */
package com.renrirel.knownuggetssdk.adapters.contacts;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.contacts.viewHolders.ContactVH;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;

import java.util.ArrayList;
import java.util.Locale;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactVH> implements Filterable {
    /**
     * Handed to each holder at creation, so a listener set later reaches only holders created
     * after it.
     */
    private ContactListItemClickListener clickListener;
    private ArrayList<RecentChatData> filteredRecentChatDataList = new ArrayList<>();
    private ArrayList<RecentChatData> unFilteredRecentChatDataList = new ArrayList<>();
    private boolean isRecentContact;
    private boolean isGroupMemberList;

    @Override
    public int getItemCount() {
        // Zero rows when the filtered list is null, as after a setter was passed null.
        return filteredRecentChatDataList == null ? 0 : filteredRecentChatDataList.size();
    }

    public void setContactClickListener(ContactListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both references share the caller's list, and no notification is sent here.
     */
    public void setGroupMemberList(boolean isGroupMemberList, ArrayList<RecentChatData> recentChatDataList) {
        this.isGroupMemberList = isGroupMemberList;
        this.filteredRecentChatDataList = recentChatDataList;
        this.unFilteredRecentChatDataList = recentChatDataList;
    }

    public void setRecentChatDataList(ArrayList<RecentChatData> recentChatDataList) {
        this.filteredRecentChatDataList = recentChatDataList;
        this.unFilteredRecentChatDataList = recentChatDataList;
    }

    public void setRecentContact(boolean recentContact) {
        isRecentContact = recentContact;
    }

    public interface ContactListItemClickListener {
        void onChatItemClicked(RecentChatData recentChat);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // An empty or null query restores the full list by reference, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = unFilteredRecentChatDataList;
                    filterResults.count = unFilteredRecentChatDataList.size();
                } else {
                    ArrayList<RecentChatData> chatDataArrayList = new ArrayList<>();
                    String fullNameLowerCase;
                    for (RecentChatData recentChatData : unFilteredRecentChatDataList) {

                        // Contacts without a user get an empty full name, so only the chat name
                        // can match them.
                        fullNameLowerCase = recentChatData.getUser() != null ? recentChatData.getUser().getFirstName(false) + " " + recentChatData.getUser().getLastName(false) : "";
                        // Each field is lowercased with the default locale and searched for the
                        // query as typed; a match on the chat name, full name, designation or
                        // department keeps the contact. Example: the query sal keeps a contact
                        // whose department is Sales.
                        if (recentChatData.getName().toLowerCase(Locale.getDefault()).contains(constraint) ||
                                fullNameLowerCase.toLowerCase(Locale.getDefault()).contains(constraint) ||
                                (recentChatData.getUser() != null &&
                                        ((recentChatData.getUser().getDesignation() != null && recentChatData.getUser().getDesignation().toLowerCase(Locale.getDefault()).contains(constraint)) ||
                                                (recentChatData.getUser().getDepartment() != null && recentChatData.getUser().getDepartment().toLowerCase(Locale.getDefault()).contains(constraint))))) {
                            chatDataArrayList.add(recentChatData);
                        }
                    }
                    filterResults.values = chatDataArrayList;
                    filterResults.count = chatDataArrayList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering, replacing only the filtered
                // reference and redrawing all rows.
                filteredRecentChatDataList = (ArrayList<RecentChatData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull ContactVH holder, int position) {
        RecentChatData recentChatData = filteredRecentChatDataList.get(position);
        holder.setRecentContact(recentChatData);
    }

    @NonNull
    @Override
    public ContactVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ContactVH contactVH;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The group-member layout wins over the recent-contact one; both flags are still passed to
        // the holder.
        if (isGroupMemberList) {
            contactVH = new ContactVH(layoutInflater.inflate(R.layout.group_member_list_item, parent, false), isRecentContact, isGroupMemberList, clickListener);
            return contactVH;
        }
        if (isRecentContact) {
            contactVH = new ContactVH(layoutInflater.inflate(R.layout.recent_contacts_list_item, parent, false), isRecentContact, isGroupMemberList, clickListener);
        } else {
            contactVH = new ContactVH(layoutInflater.inflate(R.layout.contacts_rowview, parent, false), isRecentContact, isGroupMemberList, clickListener);
        }
        return contactVH;
    }

    /**
     * Null for an empty filtered list; a position outside a non-empty list still throws.
     */
    public Object getItem(int position) {
        if (filteredRecentChatDataList.isEmpty()) {
            return null;
        }
        return filteredRecentChatDataList.get(position);
    }

}
