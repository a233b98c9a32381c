/*
 * Bus event carrying one history remark, fixed at construction and returned as given, not copied.
 */
package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;

public class SharedTaskNewRemarkEvent {

    private final HistoryRemark historyRemark;

    public SharedTaskNewRemarkEvent(HistoryRemark historyRemark) {
        this.historyRemark = historyRemark;
    }

    public HistoryRemark getHistoryRemark() {
        return historyRemark;
    }
}
