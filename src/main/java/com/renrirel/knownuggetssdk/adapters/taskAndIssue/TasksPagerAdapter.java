/*
 * Supplies the pages of a ViewPager for a task, choosing each page by its title: remarks, images
 * or status, matched case-insensitively against string resources. Callers must set the titles,
 * nugget, author, task object, images and remarks through the setters before the pager asks for
 * pages, because instantiateItem reads them. Each page view is created once, cached in a field,
 * and then re-added whenever the pager asks for it again. After notifyDataSetChanged,
 * getItemPosition refreshes the cached pages in place instead of rebuilding them.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.task.TaskImagesGridView;
import com.renrirel.knownuggetssdk.views.task.TaskRemarksListView;
import com.renrirel.knownuggetssdk.views.task.TaskStatusListView;

import java.util.ArrayList;
import java.util.List;

public class TasksPagerAdapter extends PagerAdapter {
    private List<String> titles;
    private ArrayList<TaskImage> imageUrls;
    private Nugget nugget;
    private User author;
    private TaskImagesGridView taskImagesGridView;
    private TaskRemarksListView taskRemarksListView;
    private TaskStatusListView taskStatusListView;
    private TaskObject taskObject;
    private ArrayList<HistoryRemark> historyRemarks;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cached field still holds the removed view, so a later instantiateItem re-adds the
        // same instance along with its state.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count comes straight from titles, so setTitles must be called before the pager
        // uses this adapter.
        return titles.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // The pager calls this for each existing page after notifyDataSetChanged. Refreshing the
        // cached view and returning a fixed index keeps the page. For a "tasklist_shared" nugget,
        // remarks are at 0 and status at 1; otherwise remarks are at 0 and images at 1.
        if (nugget.getType().equals("tasklist_shared")) {
            if (object instanceof TaskRemarksListView) {
                if (taskRemarksListView != null)
                    taskRemarksListView.refreshRemarksList();
                return 0;
            } else if (object instanceof TaskStatusListView) {
                if (taskStatusListView != null)
                    taskStatusListView.setData(nugget);
                return 1;
            }
        } else {
            if (object instanceof TaskRemarksListView) {
                if (taskRemarksListView != null)
                    taskRemarksListView.refreshRemarksList();
                return 0;
            } else if (object instanceof TaskImagesGridView) {
                if (taskImagesGridView != null)
                    taskImagesGridView.refreshImagesList();
                return 1;
            }
        }


        // Any other page, including the blank placeholder view or a page type not expected for
        // this nugget type, is destroyed and built again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Example: titles ["Remarks", "Images"] put remarks at position 0 and images at 1. A title
        // that matches no resource falls through to a plain View.
        String title = titles.get(position);
        Context context = container.getContext();
        View view;
        if (title.equalsIgnoreCase(context.getString(R.string.remarks))) {
            // Built only on the first request. Later calls reuse the same instance, so setData and
            // the remarks list are applied once and fresh data arrives through refreshRemarksList.
            if (taskRemarksListView == null) {
                taskRemarksListView = new TaskRemarksListView(container.getContext());
                taskRemarksListView.setData(nugget, author);
                taskRemarksListView.setRemarksList(historyRemarks);
            }
            container.addView(taskRemarksListView);
            return taskRemarksListView;
        } else if (title.equalsIgnoreCase(context.getString(R.string.images))) {
            if (taskImagesGridView == null) {
                taskImagesGridView = new TaskImagesGridView(container.getContext());
                taskImagesGridView.setNugget(nugget);
                taskImagesGridView.setTaskObject(taskObject);
                taskImagesGridView.setImagesList(imageUrls);
            }
            container.addView(taskImagesGridView);
            return taskImagesGridView;
        } else if (title.equalsIgnoreCase(context.getString(R.string.status))) {
            if (taskStatusListView == null) {
                taskStatusListView = new TaskStatusListView(container.getContext());
                taskStatusListView.setData(nugget);
            }
            container.addView(taskStatusListView);
            return taskStatusListView;
        } else {
            // A title that matches none of the three resources gets an empty View as its page.
            view = new View(container.getContext());
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page objects are the views themselves, so an identity comparison is enough.
        return view == object;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Read only when the images page is first built.
     */
    public void setImageUrls(ArrayList<TaskImage> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    /**
     * Read only when the remarks page is first built.
     */
    public void setHistoryRemarks(ArrayList<HistoryRemark> historyRemarks) {
        this.historyRemarks = historyRemarks;
    }

    /**
     * Read only when the images page is first built.
     */
    public void setTaskObject(TaskObject taskObject) {
        this.taskObject = taskObject;
    }
}
