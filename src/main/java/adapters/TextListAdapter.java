/*
 * RecyclerView adapter that shows one line of text per entry from a list that may hold several
 * types. onBindViewHolder chooses the label by the entry's runtime type, and onCreateViewHolder
 * inflates text_list_item for each new holder. The list can be replaced with or without a change
 * notification.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetCategory;
import com.renrirel.knownuggetssdk.assetmanagement.domain.SubCategory;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.TaskFilterSelection;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListViewHolder> {
    private List items;


    public void setItems(List items) {
        this.items = items;
        // This is a full refresh: every visible row is rebound and no per-item change is reported.
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying, so the caller is responsible for telling RecyclerView
     * that the data changed.
     */
    public void setItemsWithoutNotify(List items) {
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(TextListViewHolder holder, int i) {
        // Types are tested in this order. An entry that matches none of them leaves the holder's
        // text untouched, so a recycled holder keeps its previous label. ServiceOrders shows its
        // key and ServiceCode shows its code.
        if (items.get(i) instanceof ServiceOrders)
            holder.setName(((ServiceOrders) items.get(i)).getKey());
        else if (items.get(i) instanceof ServiceCode)
            holder.setName(((ServiceCode) items.get(i)).getServiceCode());
        else if (items.get(i) instanceof String)
            holder.setName((String) items.get(i));
        else if (items.get(i) instanceof ConfigLocation)
            holder.setName(((ConfigLocation) items.get(i)).getName());
        else if (items.get(i) instanceof TaskFilterSelection)
            holder.setName(((TaskFilterSelection) items.get(i)).getName());
        else if (items.get(i) instanceof AssetCategory)
            holder.setName(((AssetCategory) items.get(i)).getCategoryName());
        else if (items.get(i) instanceof SubCategory)
            holder.setName(((SubCategory) items.get(i)).getName());
    }

    @Override
    public TextListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(AppResources.layout.text_list_item, viewGroup, false);
        return new TextListViewHolder(itemView);
    }


    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise a position out of range still throws
        // from the list.
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.get(position);
    }
}
