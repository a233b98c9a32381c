/*
 * Connects a MyCoursesModel to a MyCoursesViewContract. attachView creates and attaches the model,
 * and addListenerForMyCourses restarts its feed listener with a count and a course type. The
 * model's added, modified and removed callbacks update one shared list, which goes back to the
 * view together with the affected position. Each Course is converted by the static toCourseDetail,
 * which flattens its nugget and progress maps into lists and counts the completed nuggets. Every
 * callback does nothing once detachView has cleared the view.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.MyCoursesModel;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.MyCoursesModelContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesViewContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Keeps one course list (my courses or completed) for its view: each course the model reports is
 * turned into a CourseDetail, and the list is kept newest first by the feed entry's createdAt.
 */
public class MyCoursesPresenter implements MyCoursesPresenterContract {

    private MyCoursesViewContract view;
    private MyCoursesModelContract model;
    private Context context;
    /**
     * This one list is handed to the view on every update; detachView does not clear it.
     */
    private final ArrayList<CourseDetail> courses = new ArrayList<>();

    /**
     * Each call creates and attaches a new MyCoursesModel.
     */
    public void attachView(MyCoursesViewContract view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new MyCoursesModel();
        this.model.attachPresenter(this);
    }

    public void detachView() {
        this.view = null;
        if (model != null) {
            // The feed listener is removed before the presenter is detached, and the model
            // reference is then dropped, so addListenerForMyCourses does nothing until the next
            // attachView.
            model.removeMyCoursesListener();
            model.detachPresenter();
        }
        model = null;
    }

    /**
     * Asks for the newest count entries of the list; a larger count (the next page) replaces the
     * listener of the previous request.
     */
    public void addListenerForMyCourses(int count, String courseType) {
        // Does nothing before attachView or after detachView; the old listener is always removed
        // before the new one is added.
        if (model != null) {
            model.removeMyCoursesListener();
            model.addListenerForMyCourses(context, count, courseType);
        }
    }

    @Override
    public void onMyCoursesAdded(Course course) {
        // Results that arrive after detachView are dropped here.
        if (view == null) {
            return;
        }
        CourseDetail courseDetail = toCourseDetail(course);
        // The lookup relies on CourseDetail.equals, so a course already in the list is replaced in
        // place instead of being added twice.
        int index = courses.indexOf(courseDetail);
        if (index != -1) {
            courses.set(index, courseDetail);
        } else {
            courses.add(courseDetail);
        }
        // Sorted by createdAt in descending order: entries at 300, 100 and 200 end up as 300, 200,
        // 100, and equal values keep their relative order because the sort is stable.
        Collections.sort(courses, (a, b) -> Long.compare(b.getCreatedAt(), a.getCreatedAt()));
        // The view receives this presenter's own list, not a copy, so it also sees later changes.
        view.onMyCoursesSuccess(courses);
    }

    @Override
    public void onMyCourseModified(Course course) {
        if (view == null) {
            return;
        }
        CourseDetail courseDetail = toCourseDetail(course);
        int index = courses.indexOf(courseDetail);
        // An unknown course is ignored, and the list is not re-sorted, so an entry keeps its
        // position even if its createdAt changed.
        if (index != -1) {
            courses.set(index, courseDetail);
            view.onMyCoursesModified(courses, index);
        }
    }

    @Override
    public void onMyCourseRemoved(Course course) {
        if (view == null) {
            return;
        }
        // A temporary CourseDetail is built only to find the matching entry through equals.
        int index = courses.indexOf(toCourseDetail(course));
        if (index != -1) {
            courses.remove(index);
            // The index passed to the view is where the entry sat before it was removed.
            view.onMyCoursesRemoved(courses, index);
        }
    }

    @Override
    public void onMyCoursesFailed() {
        if (view != null) {
            view.onMyCoursesFailed();
        }
    }

    @Override
    public void onNoCourses() {
        if (view != null) {
            view.onNoCourses();
        }
    }

    // The mini thumbnail is preferred; the full one is set only when there is no mini thumbnail.
    public static CourseDetail toCourseDetail(Course course) {
        CourseDetail courseDetail = new CourseDetail();
        MyCourses myCourses = course.getMyCourses();
        if (course.getMiniThumbnail() != null && !course.getMiniThumbnail().isEmpty()) {
            courseDetail.setMiniThumbnail(course.getMiniThumbnail());
        } else if (course.getThumbnail() != null && !course.getThumbnail().isEmpty()) {
            courseDetail.setThumbnail(course.getThumbnail());
        }
        courseDetail.setTitle(course.getName());
        courseDetail.setDescription(course.getDescription());
        courseDetail.setCourseId(course.getKey());
        // Counts the entries of the course's nugget map, or 0 when it has none; the completed
        // count comes from the progress data below.
        courseDetail.setTotalSubCourse(course.getNuggets() != null ? course.getNuggets().size() : 0);
        courseDetail.setNuggets(buildCourseNuggets(course));
        // Without a feed entry, the completed count, progress list and createdAt are left at
        // CourseDetail's initial values.
        if (myCourses != null) {
            courseDetail.setCompletedSubCourse(countCompletedCourses(myCourses));
            courseDetail.setProgressList(buildProgressList(myCourses));
            courseDetail.setCreatedAt(myCourses.getCreatedAt());
        }
        courseDetail.setIsScorm(course.isIsScorm());
        courseDetail.setLanguageEnabled(course.isLanguageEnabled());
        courseDetail.setLanguages(course.getLanguages());
        courseDetail.setShouldConsumeInSequence(course.getShouldConsumeInSequence());
        return courseDetail;
    }

    /**
     * A nugget counts as done when its status is "completed" and it needs no agreement
     * (shouldAgree missing or false) or was agreed to (agreedAt above 0).
     */
    private static int countCompletedCourses(MyCourses myCourses) {
        int num = 0;
        // A null progress map yields 0 instead of failing.
        if (myCourses.getProgress() == null) {
            return 0;
        }
        for (HashMap<String, Object> progress : myCourses.getProgress().values()) {
            // For example, status "completed" with shouldAgree true and agreedAt 0 is not counted.
            // Neither is an agreedAt stored as an Integer, because only a Long passes the check. A
            // shouldAgree that is not a Boolean counts as needing no agreement.
            if (progress != null && "completed".equals(progress.get("status"))
                    && (!Boolean.TRUE.equals(progress.get("shouldAgree"))
                    || (progress.get("agreedAt") instanceof Long && (Long) progress.get("agreedAt") > 0L))) {
                num++;
            }
        }
        return num;
    }

    // Each field is read on its own, so a missing or wrongly typed field leaves only that one unset.
    private static ArrayList<Progress> buildProgressList(MyCourses myCourses) {
        ArrayList<Progress> progressList = new ArrayList<>();
        if (myCourses.getProgress() == null) {
            return progressList;
        }
        // One Progress is built per key, in the map's iteration order, so the order of the list is
        // not fixed.
        for (String key : myCourses.getProgress().keySet()) {
            HashMap<String, Object> values = myCourses.getProgress().get(key);
            Progress progress = new Progress();
            progress.setKey(key);
            if (values != null) {
                if (values.get("status") instanceof String) {
                    progress.setStatus((String) values.get("status"));
                }
                if (values.get("startedAt") instanceof Long) {
                    progress.setStartedAt((Long) values.get("startedAt"));
                }
                if (values.get("skipped") instanceof Boolean) {
                    progress.setSkipped((Boolean) values.get("skipped"));
                }
                if (values.get("agreedAt") instanceof Long) {
                    progress.setAgreedAt((Long) values.get("agreedAt"));
                }
            }
            // Added even when the key's values are null, in which case it carries only its key.
            progressList.add(progress);
        }
        return progressList;
    }

    /**
     * Reads the course's nugget map field by field, in the same way as buildProgressList; order is
     * stored on each item, but the list is not sorted by it.
     */
    private static ArrayList<CourseDetailNugget> buildCourseNuggets(Course course) {
        ArrayList<CourseDetailNugget> nuggets = new ArrayList<>();
        if (course.getNuggets() == null) {
            return nuggets;
        }
        for (String key : course.getNuggets().keySet()) {
            HashMap<String, Object> values = course.getNuggets().get(key);
            CourseDetailNugget item = new CourseDetailNugget();
            item.setKey(key);
            if (values != null) {
                if (values.get("classificationType") instanceof String) {
                    item.setClassificationType((String) values.get("classificationType"));
                }
                if (values.get("createdAt") instanceof Long) {
                    item.setCreatedAt((Long) values.get("createdAt"));
                }
                if (values.get("mandatory") instanceof Boolean) {
                    item.setMandatory((Boolean) values.get("mandatory"));
                }
                if (values.get("order") instanceof Long) {
                    item.setOrder((Long) values.get("order"));
                }
            }
            nuggets.add(item);
        }
        return nuggets;
    }
}
