/*
 * Bus event pairing a history remark with its task images. The list is kept as passed, so any
 * later change the sender makes to it is seen by subscribers.
 */
package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;

import java.util.List;

public class SharedTaskNewRemarkImageEvent {

    private final HistoryRemark remark;
    private final List<TaskImage> images;

    public SharedTaskNewRemarkImageEvent(HistoryRemark remark, List<TaskImage> images) {
        this.remark = remark;
        this.images = images;
    }

    public HistoryRemark getRemark() {
        return remark;
    }

    public List<TaskImage> getImages() {
        return images;
    }
}
