/*
 * Shows a list of mixed objects in a RecyclerView as single text rows, taking each label according
 * to the item's runtime type. Items arrive through setItems or filterList, and each row is a
 * text_list_item view held in a ProjectVH.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.projects.viewHolder.ProjectVH;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;

import java.util.List;

public class ListDialogAdapter extends RecyclerView.Adapter<ProjectVH> {

    /**
     * Null until a list is supplied; the item count treats null as empty.
     */
    private List<Object> mItems;

    public void filterList(List<Object> filteredList) {
        // Swaps in the new list and redraws every row, e.g. after a search filter.
        mItems = filteredList;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // A null or empty list gives null; otherwise an out-of-range position throws from the
        // list.
        if (mItems == null || mItems.isEmpty()) return null;
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        if (mItems == null){
            return 0;
        }else {
            return mItems.size();
        }
    }

    /**
     * Unlike filterList, this triggers no redraw by itself.
     */
    public void setItems(List<Object> mItems) {
        this.mItems = mItems;
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectVH holder, int position) {
        // Types are checked in order: ServiceOrders shows its key, ServiceCode its code, a String
        // itself, ConfigLocation its name; any other type makes no setProject call.
        if (mItems.get(position) instanceof ServiceOrders)
            holder.setProject(((ServiceOrders) mItems.get(position)).getKey());
        else if (mItems.get(position) instanceof ServiceCode)
            holder.setProject(((ServiceCode) mItems.get(position)).getServiceCode());
        else if (mItems.get(position) instanceof String)
            holder.setProject((String) mItems.get(position));
        else if (mItems.get(position) instanceof ConfigLocation)
            holder.setProject(((ConfigLocation) mItems.get(position)).getName());
    }

    @NonNull
    @Override
    public ProjectVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.text_list_item, parent, false);
        return new ProjectVH(view);
    }
}
