package com.renrirel.knownuggetssdk.bus.events;

public class RedDotBadgeEvent {

    private final String title;
    private final boolean show;
    // The subscribers look the tab up by title; position is only their starting value.
    private int position;

    public RedDotBadgeEvent(String title, boolean show) {
        this.title = title;
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public boolean isShow() {
        return show;
    }
}
