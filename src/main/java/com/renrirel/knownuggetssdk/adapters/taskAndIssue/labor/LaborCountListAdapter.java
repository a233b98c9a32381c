/*
 * RecyclerView form of the labor count list. Each row uses the labor_count_list_item layout and is
 * bound by LaborCountVH to one TaskLaborType from the list given to setTaskLaborTypes.
 * getTaskLaborTypes reads back the types whose count is above zero.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.labor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.labor.viewHolder.LaborCountVH;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

public class LaborCountListAdapter extends RecyclerView.Adapter<LaborCountVH> {

    private List<TaskLaborType> taskLaborTypes;

    public LaborCountListAdapter() {
    }

    @Override
    public int getItemCount() {
        return taskLaborTypes != null ? taskLaborTypes.size() : 0;
    }

    public List<TaskLaborType> getTaskLaborTypes() {
      List<TaskLaborType> filtered = new ArrayList<>();
      // Returns null rather than an empty list when no list was set. Null items are skipped, along
      // with any whose count is 0 or below.
      if (taskLaborTypes == null) return null;
        for (TaskLaborType item : taskLaborTypes) {
            if (item != null && item.getCount() > 0) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public void setTaskLaborTypes(List<TaskLaborType> taskLaborTypes) {
        this.taskLaborTypes = taskLaborTypes;
    }

    @Override
    public void onBindViewHolder(@NonNull LaborCountVH holder, int position) {
        holder.setLaborType(taskLaborTypes.get(position));
    }

    @Override
    public LaborCountVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.labor_count_list_item, parent, false);
        return new LaborCountVH(rootView);
    }
}
