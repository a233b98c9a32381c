/*
 * Fills a TaskRemarkAddView's seek bar and remark field from a fetched TaskRemark, and hides the
 * progress overlay whether or not the task succeeded.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;

class TaskRemarkFetchContinuation implements Continuation<TaskRemark, Object> {
TaskRemarkAddView view;

@Override
public Object then(Task<TaskRemark> task) {
        TaskRemarkAddView.getProgressLayout(view).setVisibility(View.GONE);
        if (!task.isCancelled() && !task.isFaulted()) {
        TaskRemark taskRemark = task.getResult();
        // Integer.valueOf throws NumberFormatException if the stored progress is not a decimal
        // integer.
        TaskRemarkAddView.getPercentSeekBar(view).setProgress(Integer.valueOf(taskRemark.getProgress()));
        TaskRemarkAddView.getRemarkEdit(view).setText(taskRemark.getRemark());
        }
        return null;
        }
    }
