/*
 * Holds the icon and title resource ids of one drawer sub entry, set once at construction and only
 * read back.
 */
package com.renrirel.knownuggets.service.models;

public class NavSubmenu {
    private int imageRes;
    private int submenuStrRes;

    public NavSubmenu(int imageRes, int submenuStrRes) {
        this.imageRes = imageRes;
        this.submenuStrRes = submenuStrRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getSubmenuStrRes() {
        return submenuStrRes;
    }
}
