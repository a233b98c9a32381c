/*
 * Backs a RecyclerView of labor types, inflating one row layout per holder and handing each
 * TaskLaborType to LaborTypeViewHolder.bind. The item list is set by setItems and read back
 * through getTypesWithCount, which picks out types with a positive count.
 */
package app.labor.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

public class LaborCountAdapter extends RecyclerView.Adapter<LaborTypeViewHolder> {

    private List<TaskLaborType> items;

    /**
     * Stores the reference only; this method sends no change notification.
     */
    public void setItems(List<TaskLaborType> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;

    }


    /**
     * Returns null when no list was set, otherwise a new list of non-null types with a count above
     * 0 in list order; counts 2, 0, 5 yield the first and third types.
     */
    public List<TaskLaborType> getTypesWithCount() {
        List<TaskLaborType> newList = new ArrayList<>();
        if (items == null) return null;
        for (TaskLaborType laborType : items) {
            if (laborType != null && laborType.getCount() > 0) {
                newList.add(laborType);
            }
        }
        return newList;
    }


    @Override
    public void onBindViewHolder(LaborTypeViewHolder holder, final int position) {
        holder.bind(items.get(position));
    }

    @Override
    public LaborTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.labor_count_list_item, parent, false);
        LaborTypeViewHolder holder = new LaborTypeViewHolder(view);
        return holder;
    }
}
