/*
 * Supplies the tab pages of a ViewPager for one task, where each tab title picks a remarks list,
 * an image grid or a status list. Each of these views is built once, cached in a field and handed
 * back on later visits. Callers set the titles, nugget, user, task object, remarks and images
 * before the pager first asks for pages, because the views take their data only when created. On
 * notifyDataSetChanged, getItemPosition refreshes the cached views in place and keeps them at
 * fixed indexes.
 */
package app.nugget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.task.TaskImagesGridView;
import com.renrirel.knownuggetssdk.views.task.TaskRemarksListView;
import com.renrirel.knownuggetssdk.views.task.TaskStatusListView;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for the tasks' pager tabs
 */
public class TaskPagerAdapter extends PagerAdapter {

    /**
     * Tab labels that getCount and getPageTitle read directly, so they must be set before the
     * pager uses the adapter; instantiateItem matches each entry against string resources.
     */
    private List titles;
    private TaskRemarksListView remarksView;
    private TaskImagesGridView imagesView;
    private TaskStatusListView statusView;

    private Nugget nugget;
    private TaskObject taskObject;

    private ArrayList images;
    private ArrayList remarks;
    private User user;

    public TaskPagerAdapter() {

    }

    public void setTitles(List titles) {
        this.titles = titles;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public void setImages(ArrayList images) {
        this.images = images;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached field still holds it, so instantiateItem adds the
        // same instance back later.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Requires nugget to be set. Shared task lists put status at index 1 and the others put
        // images there, while remarks is index 0 in both; any other object gets POSITION_NONE, so
        // the pager destroys and recreates it.
        if (nugget.getType().equals("tasklist_shared")) {
            if (object instanceof TaskRemarksListView) {
                if (remarksView != null) {
                    remarksView.refreshRemarksList();
                }
                return 0;
            } else if (object instanceof TaskStatusListView) {
                if (statusView != null) {
                    statusView.setData(nugget);
                }
                return 1;
            } else {
                return POSITION_NONE;
            }
        } else {
            if (object instanceof TaskRemarksListView) {
                if (remarksView != null) {
                    remarksView.refreshRemarksList();
                }
                return 0;
            } else if (object instanceof TaskImagesGridView) {
                if (imagesView != null) {
                    imagesView.refreshImagesList();
                }
                return 1;
            } else {
                return POSITION_NONE;
            }
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        String title = (String) titles.get(position);
        Context context = container.getContext();
        // Titles are compared in any letter case with the localized strings, so the matched text,
        // not the position, decides which view a page gets.
        if (title.equalsIgnoreCase(context.getString(R.string.remarks))) {
            // Data is applied only on first creation; later setter calls reach an existing view
            // only through the refresh in getItemPosition.
            if (remarksView == null) {
                remarksView = new TaskRemarksListView(container.getContext());
                remarksView.setData(nugget, user);
                remarksView.setRemarksList(remarks);
            }
            container.addView(remarksView);
            return remarksView;
        } else if (title.equalsIgnoreCase(context.getString(R.string.images))) {
            if (imagesView == null) {
                imagesView = new TaskImagesGridView(container.getContext());
                imagesView.setNugget(nugget);
                imagesView.setTaskObject(taskObject);
                imagesView.setImagesList(images);
            }
            container.addView(imagesView);
            return imagesView;
        } else if (title.equalsIgnoreCase(context.getString(R.string.status))) {

            //task status view

            if (statusView == null) {
                statusView = new TaskStatusListView(container.getContext());
                statusView.setData(nugget);
            }
            container.addView(statusView);
            return statusView;
        } else {
            return new View(container.getContext());
        }
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setTaskObject(TaskObject taskObject) {
        this.taskObject = taskObject;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setRemarks(ArrayList remarks) {
        this.remarks = remarks;
    }
}
