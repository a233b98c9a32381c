/*
 * Mutable bus event, created empty and then given its shift list item through the setter; it stays
 * null until set.
 */
package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;

public class ShiftSuccessEvent {

    private ShiftListItem shiftListItem;

    public ShiftListItem getShiftListItem() {
        return shiftListItem;
    }

    public void setShiftListItem(ShiftListItem shiftListItem) {
        this.shiftListItem = shiftListItem;
    }
}
