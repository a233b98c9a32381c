package com.renrirel.knownuggetssdk.views.course;

import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;

// Told when a course card of a course list is tapped.
public interface OnCourseClickListener {

    void onCourseClicked(CourseDetail courseDetail);
}
