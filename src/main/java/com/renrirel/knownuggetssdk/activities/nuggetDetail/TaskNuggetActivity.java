/*
 * Shows one task item inside the sequence run by the shared static PlaylistActivity.instance, with
 * a footer of previous and next buttons. onCreate reads the item, its author, the playlist item,
 * the position, the count, the course type and the page type from the intent extras. It then sets
 * the footer labels and hands everything to a TaskDetailView in a single setTaskDetail call.
 * Moving forward from the last item of a course also posts a CourseDoneEvent on the default
 * EventBus and reloads the courses through CourseFbHelper. The two task listener callbacks have
 * empty bodies, so remark and labour actions do nothing on this screen.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.course.CourseFbHelper;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the task view's listener, which is passed to the view in setTaskDetail; both of its
 * callbacks are empty here.
 */
public class TaskNuggetActivity extends BaseToolbarActivity implements TaskDetailView.TaskDetailViewListener {

    private FrameLayout container;
    private Nugget nugget;
    private Nugget playlistNugget;
    private User author;
    private TextView nextButton, previousButton;
    /**
     * Zero-based index from the "Pos" extra; count comes from "Count", and both are 0 when
     * missing.
     */
    private int position;
    private int count;
    private boolean fromCourse;
    private boolean fromPlaylist;
    private Bundle extras;
    /**
     * Read with getString and no default, so it is null when the "pageType" extra is absent; it is
     * passed on to the task view.
     */
    private String pageType = "";
    private LinearLayout footer;
    private String courseType = "";
    /**
     * Cleared only for a course type of "completed", in any letter case, and then forwarded to the
     * task view.
     */
    private boolean notCompleted = true;
    private boolean isLast;

    @Override
    public void onAddRemarkClicked(User user, Nugget nugget, String remark, String rckey, int taskVersion) {
    }

    @Override
    public void onAddLaborClicked(User user, Nugget nugget, String type, String rckey, int taskVersion) {

    }

    /**
     * Back closes this screen and the playlist screen behind it, ending the whole sequence.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (PlaylistActivity.instance != null) {
            PlaylistActivity.instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the entry slide matches the playlist's navigation
        // direction. Here the white status bar is set after the content, not before it.
        applyTransition();
        setContentView(AppResources.layout.activity_task_nugget);
        applyWhiteStatusBar();
        initViews();
        extras = getIntent().getExtras();
        if (extras != null) {

            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");

            playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
            fromPlaylist = extras.getBoolean("is_from_playlist", false);
            fromCourse = extras.getBoolean("is_from_course", false);
            courseType = extras.getString("courseType", "");

            count = extras.getInt("Count");
            position = extras.getInt("Pos");
            pageType = extras.getString("pageType");

            if (courseType.equalsIgnoreCase("completed") ) {
                notCompleted = false;
            }

            // True only at the final index; for example, with count 4 only position 3 is last.
            if (position == count - 1) {
                isLast = true;
            } else isLast = false;

            // The cases are checked in order: a single item, the first of several, the last, and
            // any middle item. Unlike the other item screens, the single and last cases always
            // label next as done, whether or not the item is in a course. A first item of type
            // video-only or youtube hides the whole footer.
            if ((count == 1)) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.done);
            } else if (position == 0 && count > 1) {
                if (!nugget.getType().equalsIgnoreCase("video-only") && !nugget.getType().equalsIgnoreCase("youtube")) {
                    footer.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(AppResources.string.next);
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setText(AppResources.string.back);
                } else {
                    footer.setVisibility(View.GONE);
                }
            } else if (position == count - 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.previous);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.done);
            } else {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.previous);
            }

            // Both buttons are disabled first so that a double tap cannot send two navigation
            // requests.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);

                    // Leaving the last item of a course forward first notifies EventBus
                    // subscribers with a CourseDoneEvent. It then fetches the courses for the
                    // playlist item's key, and only after that navigates.
                    if (position == (count - 1) && fromCourse) {
                        EventBus.getDefault().post(new CourseDoneEvent());
                        CourseFbHelper.getCourses(getApplicationContext(), playlistNugget.getKey());
                    }

                    // Asks the playlist to open the following index, so position 1 opens 2, and
                    // then finishes. At the last index this asks for an index equal to count.
                    int pos = position;
                    if (pos <= count) {
                        PlaylistActivity.instance.navigateTo(pos + 1, true, false);
                    }

                    finish();
                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);

                    int pos = position;
                    // Index 0 has no earlier item, so the screen returns RESULT_OK to whoever
                    // started it and closes.
                    if (pos == 0) {
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                    // finish is inside this check, so when the position is above count the screen
                    // stays open with both buttons disabled.
                    if (pos <= count) {
                        PlaylistActivity.instance.navigateTo(pos - 1, false, true);
                        finish();
                    }
                }
            });

            // A single call gives the view the item, its playlist and course flags, the key, the
            // page type and this activity as listener. No consumption listener is registered and
            // next is never locked, so tasks do not enforce order here.
            TaskDetailView tv = new TaskDetailView(this);
            tv.setTaskDetail(nugget, false, false, fromPlaylist, fromCourse, notCompleted, isLast, nugget.getKey(),pageType, this);
            container.addView(tv);
        }
    }

    /**
     * Picks the slide from the playlist's direction, forward from the right and back from the
     * left, and catches and ignores any exception so that opening is not blocked.
     */
    private void applyTransition() {
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isNavigatingForward()) {
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (PlaylistActivity.instance.isNavigatingBack()) {
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the task layout's container and footer plus the shared next and previous ids; it must
     * follow setContentView.
     */
    private void initViews() {
        container = (FrameLayout) findViewById(AppResources.id.taskFrameLayout);
        nextButton = (TextView) findViewById(AppResources.id.ivNext);
        previousButton = (TextView) findViewById(AppResources.id.ivPrevious);
        footer = (LinearLayout) findViewById(AppResources.id.taskFooter);
    }
}
