/*
 * Backs a grid of task images, with each cell bound by TaskImageGridVH to one TaskImage and the
 * shared click listener. setScreenWidth has to be called before cells are created, because the
 * width is read only when a holder is built and is used there to size the images.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.images;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.images.viewHolder.TaskImageGridVH;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;

import java.util.ArrayList;
import java.util.List;

public class TaskImagesGridAdapter extends RecyclerView.Adapter<TaskImageGridVH> {

    private List<TaskImage> images;
    private TaskImagesGridItemClickListener listener;
    private int screenWidth;

    public void addTaskImage(TaskImage taskImage) {
        // Creates the list on first use and puts the new image at position 0, so the most recently
        // added image shows first and every earlier row shifts down by one.
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(0, taskImage);
        notifyItemInserted(0);
    }

    /**
     * Hands out the same list the adapter binds from. It is null until setImages or addTaskImage
     * has run.
     */
    public List<TaskImage> getImages() {
        return images;
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public void setImages(List<TaskImage> images) {
        // Replaces the list without sending a change notification.
        this.images = images;
    }

    public void setListener(TaskImagesGridItemClickListener listener) {
        this.listener = listener;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskImageGridVH holder, int position) {
        holder.setTaskImage(images.get(position), listener);
    }

    @NonNull
    @Override
    public TaskImageGridVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.task_image_grid, parent, false);
        return new TaskImageGridVH(rootView, screenWidth);
    }

    public interface TaskImagesGridItemClickListener {
        void onImageClicked(TaskImage taskImage, int index);
    }
}
