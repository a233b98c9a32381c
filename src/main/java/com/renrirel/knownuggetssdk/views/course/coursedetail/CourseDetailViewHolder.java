package com.renrirel.knownuggetssdk.views.course.coursedetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R_2;

/**
 * Looks up the row's views once per inflated row, so each bind reuses them instead of searching
 * the layout again.
 */
public class CourseDetailViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout parentLayout;
    SimpleDraweeView thumbnailView;
    TextView titleView;
    TextView statusView;
    ImageView tickView;

    public CourseDetailViewHolder(@NonNull View itemView) {
        super(itemView);

        thumbnailView = itemView.findViewById(R_2.id.course_nugget_imageview);
        titleView  =   itemView.findViewById(R_2.id.nugget_title);
        statusView =   itemView.findViewById(R_2.id.nugget_status);
        parentLayout =   itemView.findViewById(R_2.id.row_course_parent_layout);
        tickView  = itemView.findViewById(R_2.id.course_complete_tick_imageview);
    }
}
