/*
 * Bus event naming a tab, fixed at construction.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class OnTabSelectedEvent {

    private final String tab;

    public OnTabSelectedEvent(String tab) {
        this.tab = tab;
    }

    public String getTab() {
        return tab;
    }
}
