package com.renrirel.knownuggets.service.models;

/**
 * Asks the learn screen to show the tab with the given title, e.g. "MY COURSES".
 */
public class ShowCourseTabEvent {
    private String show;

    public ShowCourseTabEvent(String show) {
        this.show = show;
    }

    public String getShow() {
        return show;
    }
}
