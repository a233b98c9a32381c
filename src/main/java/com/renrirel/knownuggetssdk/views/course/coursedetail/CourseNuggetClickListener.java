package com.renrirel.knownuggetssdk.views.course.coursedetail;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;

import java.util.ArrayList;

// Told when a nugget of a course's nugget list is tapped.
public interface CourseNuggetClickListener {

    void onCourseNuggetClicked(ArrayList<CourseDetailNugget> nuggetList, int position, String clickedNuggetType);
}
