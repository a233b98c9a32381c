package com.renrirel.knownuggetssdk.views.task;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each remark the user at the same index. The result must hold a user for every remark, in
 * the same order. Visibility 8 is View.GONE.
 */
class TaskRemarksListView$3 implements Continuation<List<User>, Void> {
    ArrayList remarks;
    TaskRemarksListView listView;

    @Override
    public Void then(Task<List<User>> task) {
        TaskRemarksListView.getProgressLayout(listView).setVisibility(8);
        for (int i = 0; i < this.remarks.size(); i++) {
            ((HistoryRemark) this.remarks.get(i)).setUser(task.getResult().get(i));
        }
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
