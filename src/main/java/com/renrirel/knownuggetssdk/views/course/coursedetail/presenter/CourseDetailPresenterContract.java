/*
 * Declares both directions of the presenter's work. Outgoing calls attach a CourseDetailView,
 * start the progress listener, and ask for nuggets together with their progress, status, caching
 * and SCORM options. Callbacks come back for a single nugget, a fetched nugget list, a failure, or
 * changed progress.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Presenter of the course detail screen: requests from the view, results from the model.
public interface CourseDetailPresenterContract {

    void attachView(CourseDetailView view, Context context);

    void detachView();

    void addProgressListener(Context context, String id);

    /**
     * The scormData map is keyed by string at two levels, and id names the course whose nuggets
     * are wanted.
     */
    void getNuggets(ArrayList<Progress> progresses, ArrayList<CourseDetailNugget> courseNuggets,
                    String status, String id, boolean shouldCache, boolean scormPayloadEnabled,
                    HashMap<String, HashMap<String, Object>> scormData, Context context);

    void onNuggetFailed();

    void onNuggetFetchSuccess(List<Nugget> nuggets, ArrayList<CourseDetailNugget> courseDetailNuggets);

    void onNuggetSuccess(CourseDetailNugget courseDetailNugget);

    void onProgressChanged(ArrayList<Progress> progresses);
}
