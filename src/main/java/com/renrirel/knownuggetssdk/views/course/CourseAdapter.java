/*
 * Binds a list of courses to RecyclerView rows and filters them by a text query.
 * setCourseDetailList must be called before the adapter is used, because it supplies both the full
 * list and the list currently shown. The filter swaps the shown list and triggers a full rebind.
 * Each bound row shows a title, a description and a thumbnail, plus either progress or a
 * completed/passed/failed badge, depending on the screen type given at construction. Binding the
 * last row notifies an optional bottom-reached listener, and on the "myCourses" screen each bind
 * also checks whether the course's reception was recorded and records it if not.
 */
package com.renrirel.knownuggetssdk.views.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesView;

import java.util.ArrayList;
import java.util.Locale;

public class CourseAdapter extends RecyclerView.Adapter<CourseViewHolder> implements Filterable {

    private Context context;
    /**
     * The unfiltered source list; filtering reads from it and never changes it.
     */
    private ArrayList<CourseDetail> allCourses;
    /**
     * The list the rows are bound from. It is the same object as allCourses until a non-empty
     * query installs a filtered list.
     */
    private ArrayList<CourseDetail> displayedCourses;
    private OnCourseClickListener clickListener;
    /**
     * Compared case-insensitively with "myCourses" to choose the progress display; any other value
     * yields the completion badge.
     */
    private String screenType;
    private MyCoursesView.OnBottomReachedListener bottomReachedListener;

    public CourseAdapter(Context context, OnCourseClickListener clickListener, String screenType) {
        this.context = context;
        this.clickListener = clickListener;
        this.screenType = screenType;
    }

    /**
     * True when the list is null or empty, or when every entry's score is null or empty; any one
     * non-empty score makes it false.
     */
    private boolean hasNoScores(ArrayList<Progress> progressList) {
        if (progressList != null) {
            for (Progress score : progressList) {
                if (score.getScore() != null && score.getScore().length() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True unless some entry's result equals "failed", ignoring case; a null or empty list counts
     * as having no failures.
     */
    private boolean hasNoFailedResults(ArrayList<Progress> progressList) {
        if (progressList != null) {
            for (Progress score : progressList) {
                if (score.getResult() != null && score.getResult().equalsIgnoreCase("failed")) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<CourseDetail> tempList = new ArrayList<>();

                // A null or empty query restores the full list object itself, not a copy.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = allCourses.size();
                    filterResults.values = allCourses;

                } else {

                    // A row matches if the lowercased query occurs anywhere in "title
                    // description", so "safe" finds a course titled "Fire Safety".
                    for (CourseDetail row : allCourses) {
                        String stringToCompare = row.getTitle() + " " + row.getDescription();
                        if (stringToCompare.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                            tempList.add(row);
                        }
                    }
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                }
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Whatever the count, the result replaces the shown list; zero matches installs an
                // empty list and leaves no rows.
                if (filterResults.count == 0) {
                    displayedCourses = (ArrayList) filterResults.values;
                } else {
                    displayedCourses = (ArrayList) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Relies on setCourseDetailList having been called; before that, displayedCourses is
        // unset.
        return displayedCourses.size();
    }

    public void setBottomReachedListener(MyCoursesView.OnBottomReachedListener bottomView) {
        this.bottomReachedListener = bottomView;
    }

    /**
     * Stores one list reference in both fields, which drops any filter in effect. It calls no
     * notify method itself.
     */
    public void setCourseDetailList(ArrayList<CourseDetail> courseModelList) {
        this.allCourses = courseModelList;
        this.displayedCourses = courseModelList;
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {

        // Binding the last shown row reports the shown count: with 20 rows, binding position 19
        // sends 20. This fires again whenever that row is rebound, including while a filter is
        // active.
        if (position == displayedCourses.size() - 1) {
            if (bottomReachedListener != null) {
                bottomReachedListener.onBottomReached(position + 1);
            }
        }

        holder.titleText.setText(displayedCourses.get(position).getTitle());

        // Hides the description view when the description is empty, so a recycled row does not
        // keep a previous course's text.
        if(!displayedCourses.get(position).getDescription().isEmpty()) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(displayedCourses.get(position).getDescription());
        }
        else {
            holder.descriptionText.setVisibility(View.GONE);
        }


        // set status and progress based on type of course (completed or to be completed)
        if (screenType.equalsIgnoreCase("myCourses")) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.statusText.setText(displayedCourses.get(position).getCompletedSubCourse()
                    + " of " + displayedCourses.get(position).getTotalSubCourse() +
                    " completed");

            // Gives the percentage of sub-courses done, truncated by the int cast: 2 of 3 gives
            // 66.67 and shows 66. With 0 of 0 the division is NaN, which casts to 0.
            double calculatedProgress =
                    (double) displayedCourses.get(position).getCompletedSubCourse()
                            / (double) displayedCourses.get(position).getTotalSubCourse() * 100;

            holder.progressBar.setProgress((int) calculatedProgress);
        } else {
            holder.statusText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.completedStatusText.setVisibility(View.VISIBLE);
            // The order decides the badge. A course with no scores at all shows Completed even if
            // a result says failed; scores with no failed result show Passed; anything else shows
            // Failed.
            if (hasNoScores(displayedCourses.get(position).getProgressList())) {
                holder.completedStatusText.setText(R.string.completed);
                holder.completedStatusText.setTextColor(context.getResources().getColor(R.color.coursePassFg));
                holder.completedStatusText.setBackground(context.getResources().getDrawable(R.drawable.rect_bg_course_pass));
            } else if (hasNoFailedResults(displayedCourses.get(position).getProgressList())) {
                holder.completedStatusText.setText(R.string.passed);
                holder.completedStatusText.setTextColor(context.getResources().getColor(R.color.coursePassFg));
                holder.completedStatusText.setBackground(context.getResources().getDrawable(R.drawable.rect_bg_course_pass));

            } else {
                holder.completedStatusText.setText(R.string.failed);
                holder.completedStatusText.setTextColor(context.getResources().getColor(R.color.courseFailFg));
                holder.completedStatusText.setBackground(context.getResources().getDrawable(R.drawable.rect_bg_fail_bg));
            }
        }

        loadThumbnail(displayedCourses.get(position), holder);

        // The position is read at click time, not captured at bind, because the row can move or be
        // filtered out after binding. The checks skip clicks on rows that are no longer bound or
        // are out of range.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickListener != null) {
                    if (displayedCourses != null && displayedCourses.size() > holder.getBindingAdapterPosition() && holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onCourseClicked(displayedCourses.get(holder.getBindingAdapterPosition()));
                    }
                }


            }
        });

        // Runs on every bind, so scrolling a row back into view checks its reception again.
        recordCourseReception(context, displayedCourses.get(position).getCourseId());
    }

    @Override
    public @NonNull
    CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached, since
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_course, parent, false);
        CourseViewHolder holder = new CourseViewHolder(view);
        return holder;
    }

    /**
     * Loading waits until the thumbnail is measured, because the image is requested at the view's
     * width and height.
     */
    private void loadThumbnail(final CourseDetail course, final CourseViewHolder holder) {
        holder.thumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // The listener removes itself first, so the load happens once per registration
                // instead of on every frame.
                holder.thumbnail.getViewTreeObserver().removeOnPreDrawListener(this);

                int height = holder.thumbnail.getMeasuredHeight();
                int width = holder.thumbnail.getMeasuredWidth();

                // Prefers the mini thumbnail, falls back to the full thumbnail, and uses a
                // drawable when neither URL is set; load errors are only printed.
                if (course.getMiniThumbnail() != null && !course.getMiniThumbnail().isEmpty()) {
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(holder.thumbnail, course.getMiniThumbnail(), width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (course.getThumbnail() != null && !course.getThumbnail().equals("")) {
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(holder.thumbnail, course.getThumbnail(), width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        ImageLoaderUtils.setImageFromDrawable(holder.thumbnail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returning true lets the current draw proceed.
                return true;
            }
        });
    }

    /**
     * Acts only on the "myCourses" screen: it asks whether this course was already received and
     * records a reception event when the answer is false.
     */
    private void recordCourseReception(Context context, String courseId) {
        Nugget nugget = new Nugget();
        nugget.setKey(courseId);
        nugget.setClassificationType("course");

        if (!screenType.isEmpty() && screenType.equalsIgnoreCase("myCourses")) {
            Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(@NonNull Task<Boolean> task) throws Exception {
                    if (!task.getResult()) {
                        Helper.recordReceptionEventForFeed(context, nugget);
                    }
                    return null;
                }
            });
        }
    }
}
