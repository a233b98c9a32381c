/*
 * Feeds group rows to a RecyclerView from two lists: an unfiltered source list and a filtered list
 * that is shown and indexed by adapter position. setGroups stores one list instance in both
 * fields. filter() and the Filter's publishResults replace only the shown list. Selection flags
 * live on the Group objects themselves, so they survive filtering, and getSelectedGroups reads
 * them from the source list. setSelectable picks the row layout, so it must be set before view
 * holders are created.
 */
package com.renrirel.knownuggetssdk.adapters.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.groups.viewHolders.GroupVH;
import com.renrirel.knownuggetssdk.modelClasses.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupsListAdapter extends RecyclerView.Adapter<GroupVH> implements Filterable {
    /**
     * Shown list; its indexes are the adapter positions.
     */
    private List<Group> filteredGroupsList = new ArrayList<>();
    /**
     * Source list used for searching and for collecting selected keys.
     */
    private List<Group> unfilteredGroupsList = new ArrayList<>();
    private boolean isSelectable;


    /**
     * Only the source list is cleared, so the shown list empties too only while both fields hold
     * the same instance; no notify call is made.
     */
    public void clear() {
        if (unfilteredGroupsList != null) {
            unfilteredGroupsList.clear();
        }
    }

    public void filter(String query) {
        // Matching is a case-insensitive substring test; for example, the query "OPS" becomes
        // "ops" and matches the name "DevOps Team".
        query = query.toLowerCase(Locale.getDefault());
        // a fresh list, since the filtered list may be the same instance as the unfiltered one
        filteredGroupsList = new ArrayList<>();
        // An empty query shows every group in source order.
        if (query.length() == 0) {
            filteredGroupsList.addAll(unfilteredGroupsList);
        } else {
            for (Group model : unfilteredGroupsList) {
                if (model.getName().toLowerCase().contains(query)) {
                    filteredGroupsList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs performFiltering on a worker thread and publishResults on
                // the main thread.
                FilterResults results = new FilterResults();
                // For a null or empty constraint the source list itself is returned, so after
                // publishing, both fields share one instance again.
                if (constraint == null || constraint.length() == 0) {
                    results.values = unfilteredGroupsList;
                    results.count = unfilteredGroupsList.size();
                } else {
                    List<Group> filteredList = new ArrayList<>();
                    for (Group group : unfilteredGroupsList) {
                        if (group.getName().toLowerCase().contains(constraint)) {
                            filteredList.add(group);
                        }

                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread, so swapping the list and notifying happen together
                // for the RecyclerView.
                filteredGroupsList = (ArrayList<Group>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    @NonNull
    public GroupVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored, so the isSelectable value at creation time fixes each holder's
        // layout for its lifetime.
        if (isSelectable) {
            View view = inflater.inflate(R.layout.group_list_item_selectable, parent, false);
            return new GroupVH(view, isSelectable, this);
        } else {
            View view = inflater.inflate(R.layout.group_list_rowview, parent, false);
            return new GroupVH(view, isSelectable, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupVH holder, int position) {
        Group group = filteredGroupsList.get(position);
        holder.setGroups(group);
        // The checkbox is driven by the Group's own flag, so a recycled row shows the right state.
        holder.setCheckBoxState(group.isSelected());
    }

    /**
     * Returns null for an empty shown list; otherwise i must be a valid index into the shown list.
     */
    public Object getItem(int i) {
        if (filteredGroupsList.isEmpty()) {
            return null;
        }
        return filteredGroupsList.get(i);
    }


    @Override
    public int getItemCount() {
        return filteredGroupsList == null ? 0 : filteredGroupsList.size();
    }

    /**
     * Reads the source list, so selected groups hidden by the current filter are still included,
     * in source order.
     */
    public List<String> getSelectedGroups() {
        List<String> selectedGroupKeys = new ArrayList<>();
        for (Group group : unfilteredGroupsList) {
            if (group.isSelected()) {
                selectedGroupKeys.add(group.getKey());
            }
        }
        return selectedGroupKeys;
    }

    /**
     * Toggles the flag on the Group at this shown position; that same object sits in the source
     * list, so the selection persists across filters.
     */
    public void onSelected(int position) {
        if (filteredGroupsList != null && filteredGroupsList.size() > 0) {
            if (filteredGroupsList.get(position).isSelected()) {
                filteredGroupsList.get(position).setSelected(false);
            } else {
                filteredGroupsList.get(position).setSelected(true);
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Both fields get the same instance, and no notify call is made here.
     */
    public void setGroups(List<Group> groups) {
        this.filteredGroupsList = groups;
        this.unfilteredGroupsList = groups;
    }

    public void setSelectable(boolean selectable) {
        this.isSelectable = selectable;
    }
}
