package com.renrirel.knownuggets.service.models;

import java.util.List;

/**
 * Posted with the new list of bottom tab names.
 */
public class BottomBarRefresh {
    private List<String> items;

    public BottomBarRefresh(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }
}
