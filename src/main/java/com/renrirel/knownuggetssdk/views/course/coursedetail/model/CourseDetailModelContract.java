package com.renrirel.knownuggetssdk.views.course.coursedetail.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenter;

import java.util.ArrayList;

// Data side of the course detail screen: the course's nuggets and the user's progress in it.
public interface CourseDetailModelContract {

    void attachPresenter(CourseDetailPresenter presenter);

    void detachPresenter();

    void addShouldAgreeStatus(Context context, String courseKey, String nuggetKey);

    void addCourseProgressListener(Context context, String courseKey);

    void getNuggets(ArrayList<CourseDetailNugget> courseDetailNuggets, Context context);

    void getNugget(CourseDetailNugget courseDetailNugget, Context context);
}
