package com.renrirel.knownuggetssdk.views.course.mycourses.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.mycourses.presenter.MyCoursesPresenterContract;

// Data side of a course list: the user's course feed and the course nodes it names.
public interface MyCoursesModelContract {

    void addListenerForMyCourses(Context context, int count, String tabType);

    void attachPresenter(MyCoursesPresenterContract presenter);

    void detachPresenter();

    void removeMyCoursesListener();
}
