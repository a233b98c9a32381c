/*
 * Holds one task-image grid cell: the picture, who uploaded it and when. The constructor works out
 * the picture width once from the screen width. setTaskImage fills the cell on each bind and keeps
 * the TaskImage and listener, so a tap on the card reports that image and its current position.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.images.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.images.TaskImagesGridAdapter;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

public class TaskImageGridVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private TaskImage taskImage;
    private CardView cvItem;
    private SimpleDraweeView ivTaskImage;
    private TextView tvUploadedBy, tvUploadedOn;
  private int imgWidth;
    private TaskImagesGridAdapter.TaskImagesGridItemClickListener listener;

    public TaskImageGridVH(@NonNull View itemView, int screenWidth) {
        super(itemView);
        this.context = itemView.getContext();
    // Two columns share the width less 60. A screen width of 1080 gives (1080 - 60) / 2 = 510, and
    // integer division drops an odd half, so 1081 also gives 510.
    imgWidth = (screenWidth - 60) / 2;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        cvItem = itemView.findViewById(R.id.cvItem);
        ivTaskImage = itemView.findViewById(R.id.ivTaskImage);
        tvUploadedBy = itemView.findViewById(R.id.tvUploadedBy);
        tvUploadedOn = itemView.findViewById(R.id.tvUploadedOn);
        cvItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cvItem) {
            if (listener != null) {
                // The position is read at click time and can differ from the bind position once
                // addTaskImage has inserted at the top.
                listener.onImageClicked(taskImage, getAdapterPosition());
            }
        }
    }

    public void setTaskImage(TaskImage taskImage, TaskImagesGridAdapter.TaskImagesGridItemClickListener listener) {
        this.taskImage = taskImage;
        this.listener = listener;

        try {
      // Height is fixed at 450 while width follows the screen. A load failure is only printed, so
      // the text fields below are still filled.
      ImageLoaderUtils.setProgressiveTaskImage(ivTaskImage, taskImage.getUrl(), imgWidth, 450);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String time = TimeUtils.getDateStringTimeFirst(taskImage.getCreatedAt());
        tvUploadedOn.setText(time);
        if (taskImage.getUser() != null) {
            tvUploadedBy.setVisibility(View.VISIBLE);
            // A null first or last name is left out of the shown text.
            String firstName = taskImage.getUser().getFirstName();
            String lastName = taskImage.getUser().getLastName();
            // With only a first name set, the joined text ends in a space that trim removes. With
            // both names null the label is empty but stays visible.
            String userName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
            tvUploadedBy.setText(userName);
        } else {
            tvUploadedBy.setVisibility(View.GONE);
        }
    }
}
