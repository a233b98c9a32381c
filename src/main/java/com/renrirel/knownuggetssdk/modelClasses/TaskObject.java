/*
 * Holds a subtask's text, its TaskItem and three progress flags (started, finished and uploaded);
 * all three start false and change only through their setters.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

// One subtask of a task list as shown on the task screens; taskID is its index in the list.
public class TaskObject implements Serializable {

    /**
     * The id defaults to 0, the same as the first index, so an item whose id was never set cannot
     * be told apart from the first subtask.
     */
    private int taskID;
    private String task;
    /**
     * The leading underscore stays in the bean property name _taskItem, which is derived from
     * get_taskItem and set_taskItem.
     */
    private TaskItem _taskItem;
    private boolean started;
    private boolean finished;
    private boolean uploaded;

    public TaskObject() {
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public TaskItem get_taskItem() {
        return _taskItem;
    }

    public void set_taskItem(TaskItem _taskItem) {
        this._taskItem = _taskItem;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
