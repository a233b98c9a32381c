/*
 * Shows task images in a two-column grid where each cell shows the image, the uploader's name and
 * the upload date. Every cell is a square whose side is half the width given to setSpanCount. That
 * size is applied only in onCreateViewHolder, so setSpanCount must be called before holders are
 * created. prependImage inserts at the top with a notification, while setImages swaps the list
 * without one. A tap reports the image at the row's current position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of task progress images: the image, who uploaded it and when. A tap goes to the
 * ImageClickListener with the image and its position.
 */
public class TaskImageAdapter extends RecyclerView.Adapter<TaskImageAdapter.TaskImageVH> {

    /**
     * The width is divided by this value with integer division, so a width of 1080 gives 540-pixel
     * cells and 1081 also gives 540.
     */
    private static final int COLUMNS = 2;

    private List<TaskImage> images = new ArrayList<>();
    private ImageClickListener listener;
    /**
     * This holds a width in pixels, not a span count.
     */
    private int spanCount;

    public interface ImageClickListener {
        void onImageClicked(TaskImage image, int position);
    }

    /** Width the grid spreads over (callers pass the screen width); each image is a square cell of it. */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter's own list is returned, so changes made by the caller alter the shown data
     * without any notification.
     */
    public List<TaskImage> getImages() {
        return images;
    }

    /** Keeps the list given; the caller notifies. */
    public void setImages(List<TaskImage> images) {
        this.images = images;
    }

    public void prependImage(TaskImage image) {
        images.add(0, image);
        notifyItemInserted(0);
    }

    @NonNull
    @Override
    public TaskImageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.task_image_grid, parent, false);
        TaskImageVH holder = new TaskImageVH(view);
        // When the width is 0, because it was never set, the layout's own image size is kept.
        if (spanCount > 0) {
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = spanCount / COLUMNS;
            params.height = spanCount / COLUMNS;
            holder.image.setLayoutParams(params);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskImageVH holder, int position) {
        TaskImage image = images.get(position);
        holder.image.setImageURI(image.getUrl());
        User user = image.getUser();
        // A null first or last name counts as empty, and trim removes the leftover space. First
        // name "Ana" with a null last name gives "Ana", and a missing user gives an empty label.
        holder.uploadedBy.setText(user != null ? ((user.getFirstName() != null ? user.getFirstName() : "") + " " + (user.getLastName() != null ? user.getLastName() : "")).trim() : "");
        // A createdAt of zero or below is treated as unknown and leaves the date blank.
        holder.uploadedOn.setText(image.getCreatedAt() > 0 ? TimeUtils.msToDate(image.getCreatedAt()) : "");
        holder.itemView.setOnClickListener(v -> {
            // The image is looked up again at click time, so it still matches the row after
            // prependImage shifts positions.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onImageClicked(images.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    static class TaskImageVH extends RecyclerView.ViewHolder {

        final SimpleDraweeView image;
        final TextView uploadedBy;
        final TextView uploadedOn;

        TaskImageVH(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(AppResources.id.ivTaskImage);
            uploadedBy = itemView.findViewById(AppResources.id.tvUploadedBy);
            uploadedOn = itemView.findViewById(AppResources.id.tvUploadedOn);
        }
    }
}
