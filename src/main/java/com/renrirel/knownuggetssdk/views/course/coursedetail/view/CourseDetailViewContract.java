/*
 * Three callbacks the course detail view implements: a loaded nugget list, a failed load, and
 * progress updates delivered together with the course's nugget list.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.view;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;

// What the course detail presenter shows on its view.
public interface CourseDetailViewContract {

    void onNuggetListSuccess(ArrayList<CourseDetailNugget> nuggets);

    void onNuggetListFailed();

    void onProgressChanged(ArrayList<Progress> progressList, ArrayList<CourseDetailNugget> courseNuggets);
}
