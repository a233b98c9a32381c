package com.renrirel.knownuggets.service.models;

/**
 * Carries the page title of the selected main tab, in the form "label@KEY".
 */
public class OnMainTabSwitchEvent {
    private String tabName;

    public OnMainTabSwitchEvent(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}
