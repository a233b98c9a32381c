/*
 * Feeds a list of TaskStatus items to a RecyclerView. Each row inflates the task_status_list_item
 * layout into a TaskStatusViewHolder and binds the item at its position.
 */
package app.taskstatus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskStatus;
import ui.taskstatus.TaskStatusViewHolder;

import java.util.List;

public class TaskStatusAdapter extends RecyclerView.Adapter<TaskStatusViewHolder> {

    private List<TaskStatus> taskStatuses;

    /**
     * Stores the caller's list as is and does not notify the RecyclerView, so the caller must
     * trigger a refresh for the change to show.
     */
    public void setItems(List<TaskStatus> items) {
        this.taskStatuses = items;
    }

    @Override
    public TaskStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.layout.task_status_list_item, parent, false);

        return new TaskStatusViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Reports 0 before setItems is called, so onBindViewHolder never reads the null list.
        return taskStatuses != null ? taskStatuses.size() : 0;
    }

    @Override
    public void onBindViewHolder(TaskStatusViewHolder holder, int position) {
        // The position comes from the RecyclerView and is within getItemCount, so get does not go
        // out of range as long as the list is unchanged between notifications.
        TaskStatus taskStatus = taskStatuses.get(position);
        holder.bind(taskStatus);
    }

}
