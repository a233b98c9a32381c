/*
 * Shows a nugget's remarks in a list and keeps it current. setData must run first, because it
 * stores the nugget and user and builds the adapter that every later step writes to. For nuggets
 * that are not of type "tasklist_shared", refreshRemarksList loads the remarks through
 * Helper.getRemarks. For shared task lists, setRemarksList shows a list the caller supplies and
 * starts a Firebase child listener. New remarks then arrive as SharedTaskNewRemarkEvent over
 * EventBus while the view is attached; each gets its user looked up and is added to the adapter.
 * Tapping a remark's images opens CarouselActivity, and tapping its text opens a message dialog.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkEvent;
import com.renrirel.knownuggetssdk.fbHelpers.task.TaskRemarksHelper;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import remark.RemarkAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click listener; setupAdapter registers this view with each adapter it
 * creates.
 */
public class TaskRemarksListView extends LinearLayout implements RemarkAdapter.OnRemarkClickListener {

    private RecyclerView remarksRecyclerView;
    private RemarkAdapter adapter;
    private TextView noRemarksText;
    private FrameLayout progressLayout;

    /**
     * Both stay null until setData runs; refreshRemarksList checks both and setChildListener
     * checks nugget before using them.
     */
    private Nugget nugget;
    private User user;

    public TaskRemarksListView(Context context) {
        super(context);
        init(context, null);
    }

    public TaskRemarksListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskRemarksListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    // Accessors used by RemarkUsersContinuation
    static FrameLayout getProgressLayout(TaskRemarksListView view) {
        return view.progressLayout;
    }

    static RemarkAdapter getAdapter(TaskRemarksListView view) {
        return view.adapter;
    }

    static void showEmptyState(TaskRemarksListView view) {
        view.showEmptyState();
    }

    static void showList(TaskRemarksListView view) {
        view.showList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here, paired with the unregister on detach, means remark events reach this
        // view only while it is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Removes the listener that setChildListener added through the shared helper, so live
        // remark updates stop once the view leaves the window.
        TaskRemarksHelper.getInstance().removeChildEventListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewRemarkEvent(SharedTaskNewRemarkEvent event) {

        // The user is looked up before the remark is shown. Because this is onSuccess, a failed or
        // cancelled lookup skips the continuation and the remark is never added.
        Helper.getUser(getContext(), event.getHistoryRemark().getUserID())
                .onSuccess(new Continuation<User, Object>() {
                    @Override
                    public Object then(Task<User> task) {

                        event.getHistoryRemark().setUser(task.getResult());
                        setToAdapter(event.getHistoryRemark());

                        return null;
                    }
                });
    }

    private void init(Context context, AttributeSet attrs) {

        // attachToRoot is true, so the layout's children are added under this LinearLayout and the
        // returned view is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_task_remarks_list, this, true);
        bindViews(view);
    }

    private void bindViews(View view) {

        progressLayout = view.findViewById(AppResources.id.flProgress);
        remarksRecyclerView = view.findViewById(AppResources.id.rvRemarks);
        noRemarksText = view.findViewById(AppResources.id.tvNoRemarks);
    }

    /**
     * Runs on every setData call and builds a fresh adapter each time, so items from an earlier
     * adapter are not carried over.
     */
    private void setupAdapter() {

        adapter = new RemarkAdapter();
        adapter.setListener(this);

        // The alternate row layout applies to shared task lists; this check ignores case.
        if(nugget != null && nugget.getType().equalsIgnoreCase("tasklist_shared")) {
            adapter.setAlternateLayout(true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        remarksRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        remarksRecyclerView.addItemDecoration(dividerItemDecoration);
        remarksRecyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until setData has created the adapter. If the empty state hid the list, the
     * list is shown again before the remark is added, and scrolling to position 0 brings the top
     * of the list into view.
     */
    private void setToAdapter(HistoryRemark remark) {

        if(adapter != null) {

            if(remarksRecyclerView.getVisibility() == GONE) {
                showList();
            }

            adapter.addRemark(remark);
            remarksRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Call this before refreshRemarksList or setRemarksList, since both depend on the adapter it
     * creates.
     */
    public void setData(Nugget nugget, User user) {

        this.nugget = nugget;
        this.user = user;
        setupAdapter();
    }

    public void refreshRemarksList() {

        // Shared task lists are skipped here; their remarks come in through setRemarksList and the
        // child listener.
        if(nugget != null && user != null && !nugget.getType().equals("tasklist_shared")) {
            progressLayout.setVisibility(VISIBLE);

            // continueWith runs after both success and failure. A failed fetch has no result, so
            // it ends in the empty state.
            Helper.getRemarks(getContext(), nugget, 0)
                    .continueWith(new Continuation<ArrayList<HistoryRemark>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<HistoryRemark>> task) {

                            progressLayout.setVisibility(GONE);

                            if (task.getResult() != null && task.getResult().size() > 0) {
                                showList();
                                // The user goes to the adapter before the items are set, so it is
                                // in place when the rows bind.
                                adapter.setUser(user);
                                adapter.setItems(task.getResult());
                                adapter.notifyDataSetChanged();

                            } else {

                                showEmptyState();
                            }

                            return null;
                        }
                    });
        }
    }

    public void setRemarksList(List<HistoryRemark> remarksList) {

        // A null list shows the empty state. A shared list still gets its listener, handed a new
        // empty list, so remarks added later can be tracked.
        if(remarksList == null) {

            showEmptyState();

            if(nugget != null && nugget.getType().equals("tasklist_shared")) {

                setChildListener(new ArrayList<HistoryRemark>());
            }

            return;
        }

        if(remarksList.isEmpty()) {
            showEmptyState();
        } else {

            showList();

            // Only non-shared lists give the adapter a single user.
            if(!nugget.getType().equals("tasklist_shared")) {
                adapter.setUser(user);
            }

            adapter.setItems(remarksList);
            adapter.notifyDataSetChanged();
        }

        // Runs for both empty and non-empty lists; setChildListener itself does nothing for
        // non-shared nuggets.
        setChildListener(remarksList);
    }

    private void setChildListener(List<HistoryRemark> remarksList) {

        if(nugget != null && nugget.getType().equals("tasklist_shared")) {

            String orgId = DataUtils.getOrganization(getContext());
            // For example, a nugget key "n1" gives the path
            // <orgId>/sharedTaskProgress/n1/0/historyRemarks under the client org reference.
            DatabaseReference childEventRef
                    = Helper.clientOrgRef(getContext())
                    .child(orgId)
                    .child("sharedTaskProgress")
                    .child(nugget.getKey())
                    .child("0")
                    .child("historyRemarks");

            TaskRemarksHelper.getInstance().addChildEventListener(childEventRef, remarksList);
        }
    }

    private void showList() {
        remarksRecyclerView.setVisibility(VISIBLE);
        noRemarksText.setVisibility(GONE);
    }

    private void showEmptyState() {
        remarksRecyclerView.setVisibility(GONE);
        noRemarksText.setVisibility(VISIBLE);
    }

    public void onRemarkItemClicked(HistoryRemark remark, int pos) {
        // no action on item click
    }

    @Override
    public void onRemarkImageClicked(HistoryRemark remark, int position, int selectedPosition) {

        // Null or empty image lists only show a toast. Otherwise the carousel receives the URLs,
        // the tapped image index as "POS", and the nugget key.
        ArrayList<String> urls = remark.getImages();
        if(urls == null || urls.isEmpty()) {
            showToast("No images available");
        } else {
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            intent.putStringArrayListExtra("urls", urls);
            intent.putExtra("POS", selectedPosition);
            intent.putExtra("nuggetId", nugget.getKey());
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onRemarkTextClicked(HistoryRemark remark, int position) {
        showRemarkDialog(remark);
    }

    private void showRemarkDialog(HistoryRemark remark) {

        // Null or blank remark text opens no dialog.
        if(remark == null || remark.getRemarks() == null
                ||  remark.getRemarks().isEmpty()) {
            return;
        }

        AlertDialogHelper.showMessageDialog(getContext(), remark.getRemarks());

    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives each remark the user at the same index. The result must hold a user for every remark, in
     * the same order.
     */
    static class RemarkUsersContinuation implements Continuation<List<User>, Void> {
        /**
         * A raw list whose elements then casts to HistoryRemark, and the view whose progress, list
         * and adapter it updates through the static accessors.
         */
        ArrayList remarks;
        TaskRemarksListView listView;

        @Override
        public Void then(Task<List<User>> task) {
            // Progress is hidden before the users are assigned, whatever the outcome.
            TaskRemarksListView.getProgressLayout(listView).setVisibility(View.GONE);
            for (int i = 0; i < this.remarks.size(); i++) {
                ((HistoryRemark) this.remarks.get(i)).setUser(task.getResult().get(i));
            }
            // An empty remark list switches to the empty state and leaves the adapter's items
            // unchanged.
            if (this.remarks.size() > 0) {
                TaskRemarksListView.showList(listView);
                TaskRemarksListView.getAdapter(listView).setItems(this.remarks);
                TaskRemarksListView.getAdapter(listView).notifyDataSetChanged();
            } else {
                TaskRemarksListView.showEmptyState(listView);
            }
            return null;
        }
    }
}
