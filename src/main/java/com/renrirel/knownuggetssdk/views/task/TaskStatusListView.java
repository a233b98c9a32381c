/*
 * Shows the status entries of a task nugget, each labelled with the name of its user. setData
 * shows the progress view, starts a 10-second timeout, and fetches the sorted events.
 * setTaskStatus then fetches one user per event, and bindUserNames names each status, sorts the
 * list by name and fills the adapter. A cancelled, faulted or empty result at any step shows the
 * empty text instead. The timeout and the detach handler share timeoutHandler, and
 * defaultEmptyText lets setData undo the timeout's message.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.task.TaskStatusHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskStatus;

import app.taskstatus.TaskStatusAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskStatusListView extends RelativeLayout {

    private RecyclerView recyclerView;
    private TaskStatusAdapter adapter;
    private FrameLayout progressLayout;
    private TextView emptyText;
    /**
     * Read from the layout in bindViews and restored by each setData, because the timeout replaces
     * the empty text.
     */
    private CharSequence defaultEmptyText;
    /**
     * Its only job is the timeout, so cancelTimeout can clear every pending message without
     * touching other work.
     */
    private Handler timeoutHandler = new Handler();

    public TaskStatusListView(Context context) {
        super(context);
        init(context, null);
    }

    public TaskStatusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskStatusListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops a pending timeout from changing this view after it has left the window.
        cancelTimeout();
    }

    public void setData(Nugget nugget) {

        // A null nugget does nothing, so the view keeps whatever it showed before.
        if(nugget != null) {
            emptyText.setText(defaultEmptyText);
            showProgress();
            // Each call posts another timeout runnable; cancelTimeout removes all of them at once.
            startTimeout();

            TaskStatusHelper.getSortedEvents(getContext(), nugget)
                    .continueWith(new Continuation<ArrayList<TaskStatus>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<TaskStatus>> task) {

                            // The timer is cancelled before either branch runs. If it already
                            // fired, a later success still shows the list through showList, but
                            // the server-unreachable text stays until the next setData.
                            cancelTimeout();

                            if(task.isCancelled() || task.isFaulted()) {
                                showErrorState();
                            } else {
                                setTaskStatus(task);
                            }

                            return null;
                        }
                    });
        }
    }

    private void init(Context context, AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_task_status_list, this, true);
        bindViews(view);
        setupAdapter();
    }

    private void bindViews(View view) {

        progressLayout = view.findViewById(AppResources.id.flProgress);
        recyclerView = view.findViewById(AppResources.id.rvTaskStatusList);
        emptyText = view.findViewById(AppResources.id.tvNoStatus);
        defaultEmptyText = emptyText.getText();
    }

    private void setupAdapter() {

        adapter = new TaskStatusAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void setTaskStatus(final Task<ArrayList<TaskStatus>> taskStatus) {

        // A null or empty event list counts as an error rather than an empty list.
        if(taskStatus.getResult() == null || taskStatus.getResult().isEmpty()) {
            showErrorState();
            return;
        }

        // Second lookup: the users for the events, which bindUserNames pairs with the events by
        // index.
        TaskStatusHelper
                .getSortedEventsWithUser(getContext(), taskStatus.getResult())
                .continueWith(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {

                        if(task.isCancelled() || task.isFaulted()) {
                            showErrorState();
                        } else {
                            bindUserNames(taskStatus.getResult(), task.getResult());
                        }

                        return null;
                    }
                });
    }

    /**
     * Pairs by index, so users needs at least as many entries as the status list. A user with
     * first name "A" and last name "B" gives the status the name "A B". A user with a null or
     * empty first name leaves that status's name unchanged.
     */
    private void bindUserNames(ArrayList<TaskStatus> taskStatusArrayList, List<User> users) {

        if(users == null || users.isEmpty()) {
            showErrorState();
            return;
        } else {
            showList();
        }

        for(int i = 0; i < taskStatusArrayList.size(); i++) {

            if(users.get(i).getFirstName() != null && !users.get(i).getFirstName().isEmpty()) {
                taskStatusArrayList.get(i)
                        .setUserName(users.get(i).getFirstName() + " " + users.get(i).getLastName());
            }
        }

        // Sorts in place, ignoring case, on the names set above, so the adapter receives the list
        // in alphabetical order.
        Collections.sort(taskStatusArrayList, new Comparator<TaskStatus>() {
            @Override
            public int compare(TaskStatus first, TaskStatus second) {
                return first.getUserName().compareToIgnoreCase(second.getUserName());
            }
        });

        // init always creates the adapter, so this branch runs once the view is constructed.
        if(adapter != null) {
            adapter.setItems(taskStatusArrayList);
            adapter.notifyDataSetChanged();
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    private void startTimeout() {

        // After 10000 ms (10 s) with no answer, the empty view shows the server-unreachable text.
        // The next setData call restores the normal text.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                showErrorState();
                emptyText.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, 10000);
    }

    private void cancelTimeout() {
        // Passing null to removeCallbacksAndMessages removes every callback and message still
        // pending on this handler.
        if(timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Also hides progress, so a success path needs no separate hideProgress call.
     */
    private void showList() {
        hideProgress();
        recyclerView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    /**
     * Shows the empty text in place of the list; the text itself is set by the layout, setData, or
     * the timeout.
     */
    private void showErrorState() {

        hideProgress();
        recyclerView.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
    }

}
