/*
 * Holds references to one course row's child views. They are looked up once by id when the row is
 * created, so CourseAdapter can set them on each bind without searching again.
 */
package com.renrirel.knownuggetssdk.views.course;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public class CourseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private, so CourseAdapter in the same package reads these fields directly.
     */
    SimpleDraweeView thumbnail;
    TextView statusText, completedStatusText, descriptionText;
    TextView titleText;
    ProgressBar progressBar;
    LinearLayout imageLayout;

    /**
     * Each cast assumes the row layout declares these ids with matching widget types.
     */
    public CourseViewHolder(@NonNull View itemView) {
        super(itemView);

        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.course_thumbnail);
        statusText = (TextView) itemView.findViewById(R.id.course_status);
        titleText = (TextView) itemView.findViewById(R.id.course_title);
        descriptionText = (TextView) itemView.findViewById(R.id.course_description);
        progressBar = (ProgressBar) itemView.findViewById(R.id.course_progress);
        imageLayout = (LinearLayout) itemView.findViewById(R.id.course_image_layout);
        completedStatusText = (TextView) itemView.findViewById(R.id.completed_status_tv);

    }

}
