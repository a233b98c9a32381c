/*
 * Mutable event with five flags about a check-in or check-out attempt: whether it is a check-in,
 * whether to check in anyway, whether to check out anyway, whether to retry, and whether it was
 * cancelled. All flags start false. The one-argument constructor sets only the check-in flag, and
 * each setter changes its flag with no check against the others.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class AttendanceGeoActivityEvent {

    private boolean isCheckIn = false;
    private boolean isCheckInAnyway = false;
    private boolean isCheckOutAnyway = false;
    private boolean isRetry = false;
    private boolean isCancelled = false;

    public AttendanceGeoActivityEvent() {
    }

    public AttendanceGeoActivityEvent(boolean isCheckIn) {
        this.isCheckIn = isCheckIn;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isCheckIn() {
        return isCheckIn;
    }

    public boolean isCheckInAnyway() {
        return isCheckInAnyway;
    }

    public boolean isCheckOutAnyway() {
        return isCheckOutAnyway;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public void setCheckIn(boolean checkIn) {
        isCheckIn = checkIn;
    }

    public void setCheckInAnyway(boolean checkInAnyway) {
        isCheckInAnyway = checkInAnyway;
    }

    public void setCheckOutAnyway(boolean checkOutAnyway) {
        isCheckOutAnyway = checkOutAnyway;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }
}
