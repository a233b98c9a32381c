/*
 * Holds the views of one course nugget row: the clickable parent layout, the thumbnail, the title,
 * the status text and the completion tick. They are looked up once per created row, so binding can
 * reuse them.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

public class CourseDetailViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout parentLayout;
    SimpleDraweeView thumbnailView;
    TextView titleView;
    TextView statusView;
    ImageView tickView;

    public CourseDetailViewHolder(@NonNull View itemView) {
        super(itemView);

        // Each lookup returns null if the inflated row layout has no view with that id.
        thumbnailView = itemView.findViewById(AppResources.id.course_nugget_imageview);
        titleView  =   itemView.findViewById(AppResources.id.nugget_title);
        statusView =   itemView.findViewById(AppResources.id.nugget_status);
        parentLayout =   itemView.findViewById(AppResources.id.row_course_parent_layout);
        tickView  = itemView.findViewById(AppResources.id.course_complete_tick_imageview);
    }
}
