package com.renrirel.knownuggetssdk.views.course.mycourses.presenter;

import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;

// Results the course list model reports to its presenter.
public interface MyCoursesPresenterContract {

    void onMyCoursesAdded(Course course);

    void onMyCourseModified(Course course);

    void onMyCourseRemoved(Course course);

    void onMyCoursesFailed();

    void onNoCourses();
}
