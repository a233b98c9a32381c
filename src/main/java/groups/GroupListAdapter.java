/*
 * Backs a RecyclerView of Group rows that can be searched by name and tapped to select. allItems
 * holds every group passed to setGroups, while items holds the rows shown, which the Filter swaps
 * for the matching subset. Selection lives on the Group objects themselves. toggleSelection marks
 * groups through items, and getSelectedGroups and getSelectedKeys read them back from allItems, so
 * selections hidden by a filter still count. setSelectable must be called before rows are created,
 * because it picks the row layout.
 */
package groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Group;

import group.members.GroupMemberViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Positions passed to this adapter always index this shown list, not allItems.
     */
    private List<Group> items = new ArrayList<>();
    private boolean selectable;
    private List<Group> allItems = new ArrayList<>();
    private boolean lastSelected;
    /**
     * When true, toggleSelection clears every other group, so at most one stays selected.
     */
    private boolean multiSelect;

    public void setGroups(List<Group> items){
        // Both fields take the caller's list itself, so until a filter runs they are the same
        // object.
        this.items = items;
        allItems = items;
    }

    /**
     * Example: A is selected and B is tapped. Without multiSelect, both A and B end up selected.
     * With it, A is cleared and only B stays selected.
     */
    public void toggleSelection(int position){

        if (items != null && items.size() > 0){

            if (items.get(position).isSelected()){
                items.get(position).setSelected(false);
                lastSelected = false;
            }else{
                items.get(position).setSelected(true);
                lastSelected = true;
            }

            notifyDataSetChanged();

            if (multiSelect){

                // Clears across allItems, so a selection hidden by the current filter is dropped
                // too.
                for (Group group : allItems  ){
                    group.setSelected(false);
                }

                Group selectedGroup = items.get(position);
                if (lastSelected) selectedGroup.setSelected(true);
                else selectedGroup.setSelected(false);

                notifyDataSetChanged();
            }
        }
    }

    public List<Group> getSelectedGroups(){
        List<Group> selectedGroups = new ArrayList<>();
        for (Group group : allItems){
            if (group.isSelected()){
                selectedGroups.add(group);
            }
        }

        return selectedGroups;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filteredResults = new FilterResults();
                // A null or empty query hands back allItems itself, which restores the full list.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredResults.values = allItems;
                    filteredResults.count = allItems.size();

                } else {
                    List<Group> filteredList = new ArrayList<>();
                    for (Group group : allItems) {
                        // Case-insensitive substring match; a group with a null name never matches
                        // a non-empty query.
                        if (group.getName() != null && group.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredList.add(group);
                        }
                    }
                    filteredResults.values = filteredList;
                    filteredResults.count = filteredList.size();
                }
                return filteredResults;
            }

            @Override
            protected void publishResults(CharSequence charSquence, FilterResults filterResults) {
                // Only items is replaced, and allItems stays untouched.
                items = (ArrayList<Group>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The framework calls this untyped overload. The cast holds because onCreateViewHolder
        // only creates GroupMemberViewHolder.
        onBindViewHolder((GroupMemberViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull GroupMemberViewHolder holder, int position) {
        Group group = items.get(position);
        holder.bindGroup(group);
        // The checkbox mirrors the Group's own flag, so any rebind after notifyDataSetChanged
        // shows the current selection.
        holder.setCheckBoxState(group.isSelected());
    }

    @NonNull
    @Override
    public GroupMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (selectable){
            View SelectableGroupListItemView = inflater.inflate(R.layout.group_list_item_selectable, parent, false);
            return new GroupMemberViewHolder(SelectableGroupListItemView, selectable, this);
        }else{
            View GroupListItemView = inflater.inflate(R.layout.group_list_rowview, parent, false);
            return new GroupMemberViewHolder(GroupListItemView, selectable, this);
        }
    }

    public void setSelectable(boolean selectable){
        this.selectable = selectable;
    }

    public Object getItem(int position) {
        // Returns null when no rows are shown.
        if (items.isEmpty()) return null;
        return items.get(position);
    }

    /**
     * Empties allItems in place. Because setGroups stored the caller's list, that list is emptied
     * too, and so is items when no filter is active.
     */
    public void clearAll() {
        if (allItems != null) {
            allItems.clear();
        }
    }

    public List<String> getSelectedKeys() {
        List<String> keys = new ArrayList<>();
        for (Group group : allItems) {
            if (group.isSelected()) keys.add(group.getKey());
        }
        return keys;
    }

    public void setMultiSelect(boolean multiSelect){
        this.multiSelect = multiSelect;
    }
}
