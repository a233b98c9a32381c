/*
 * Immutable carrier of a tab name and a fromHome flag, both set at construction; it has no
 * behaviour beyond its getters.
 */
package com.renrirel.knownuggets.service.models;

public class OnSuperMainTabSwitchEvent {
    private String tabName;
    private boolean fromHome;

    public OnSuperMainTabSwitchEvent(String tabName, boolean fromHome) {
        this.tabName = tabName;
        this.fromHome = fromHome;
    }

    public String getTabName() {
        return tabName;
    }

    public boolean isFromHome() {
        return fromHome;
    }
}
