package com.renrirel.knownuggets.service.models;

import java.util.HashMap;
import java.util.List;

/**
 * Drawer content: the menu entries and, keyed by an entry's title, their sub entries.
 */
public class NavDrawerItem {
    private List<NavMenu> menu;
    private HashMap<String, List<NavSubmenu>> submenu;

    public List<NavMenu> getMenu() {
        return menu;
    }

    public void setMenu(List<NavMenu> menu) {
        this.menu = menu;
    }

    public HashMap<String, List<NavSubmenu>> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(HashMap<String, List<NavSubmenu>> submenu) {
        this.submenu = submenu;
    }
}
