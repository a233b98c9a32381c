/*
 * Carries two timer values as longs, both 0 until set, and implements Serializable so the whole
 * object can be written by Java object serialization.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class NearBy implements Serializable {

    private long alarmTimerSec;
    private long scanningTimerSec;

    public NearBy() {
    }

    public long getAlarmTimerSec() {
        return alarmTimerSec;
    }

    public void setAlarmTimerSec(long alarmTimerSec) {
        this.alarmTimerSec = alarmTimerSec;
    }

    public long getScanningTimerSec() {
        return scanningTimerSec;
    }

    public void setScanningTimerSec(long scanningTimerSec) {
        this.scanningTimerSec = scanningTimerSec;
    }
}
