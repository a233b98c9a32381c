/*
 * Callbacks the course list view implements; the modified and removed calls carry the whole
 * current list plus the index of the entry that changed or was taken out.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.view;

import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;

import java.util.ArrayList;

// What the course list presenter shows on its view.
public interface MyCoursesViewContract {

    void onMyCoursesSuccess(ArrayList<CourseDetail> courses);

    void onMyCoursesModified(ArrayList<CourseDetail> courses, int position);

    void onMyCoursesRemoved(ArrayList<CourseDetail> courses, int position);

    void onMyCoursesFailed();

    void onNoCourses();
}
