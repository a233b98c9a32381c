/*
 * Bundles a task step's shared remarks and images with two lists of user ids, keeping the data in
 * four independent lists that a reader pairs by index.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;

// Remarks and images of a shared task step, with the user id of each (remarkUserIds[i] wrote
// sharedHistoryRemarks[i], userIds[i] added taskImages[i]).
public class SharedHistoryRemarkWrapper {

    private ArrayList<HistoryRemark> sharedHistoryRemarks;
    private ArrayList<TaskImage> taskImages;
    /**
     * Each setter replaces one list on its own, so nothing keeps the lengths matched. A caller
     * adding taskImages.get(3) must add its user id at index 3 of userIds, or every later image is
     * credited to the wrong user.
     */
    private ArrayList<String> userIds;
    private ArrayList<String> remarkUserIds;

    public SharedHistoryRemarkWrapper() {
    }

    public ArrayList<HistoryRemark> getSharedHistoryRemarks() {
        return sharedHistoryRemarks;
    }

    public void setSharedHistoryRemarks(ArrayList<HistoryRemark> sharedHistoryRemarks) {
        this.sharedHistoryRemarks = sharedHistoryRemarks;
    }

    public ArrayList<TaskImage> getTaskImages() {
        return taskImages;
    }

    public void setTaskImages(ArrayList<TaskImage> taskImages) {
        this.taskImages = taskImages;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<String> getRemarkUserIds() {
        return remarkUserIds;
    }

    public void setRemarkUserIds(ArrayList<String> remarkUserIds) {
        this.remarkUserIds = remarkUserIds;
    }
}
