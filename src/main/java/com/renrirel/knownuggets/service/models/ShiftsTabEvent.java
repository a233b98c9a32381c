package com.renrirel.knownuggets.service.models;

/**
 * Asks the shifts screen to show the tab with the given title, e.g. "MY SHIFTS".
 */
public class ShiftsTabEvent {
    private String show;

    public ShiftsTabEvent(String show) {
        this.show = show;
    }

    public String getShow() {
        return show;
    }
}
