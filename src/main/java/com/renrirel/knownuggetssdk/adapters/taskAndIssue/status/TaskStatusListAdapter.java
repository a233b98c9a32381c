/*
 * Feeds TaskStatus items into a RecyclerView. Each row is inflated from task_status_list_item and
 * wrapped in a TaskStatusVH, which is given the item at its position. The list is held by
 * reference and replaced through setTaskStatusList.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.status.viewHolder.TaskStatusVH;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskStatus;

import java.util.List;

public class TaskStatusListAdapter extends RecyclerView.Adapter<TaskStatusVH> {

    private List<TaskStatus> taskStatusList;

    @NonNull
    @Override
    public TaskStatusVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskStatusVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_status_list_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskStatusVH holder, int position) {
        holder.setTaskStatus(taskStatusList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked to read from it before
        // a list is set.
        return taskStatusList != null ? taskStatusList.size() : 0;
    }

    /**
     * Method to set task list with updates
     *
     * @param taskStatusList List<TaskStatus> instance
     */
    public void setTaskStatusList(List<TaskStatus> taskStatusList) {
        // Only the reference is swapped and no notify call is made, so the caller must trigger a
        // refresh for rows to redraw.
        this.taskStatusList = taskStatusList;
    }

}
