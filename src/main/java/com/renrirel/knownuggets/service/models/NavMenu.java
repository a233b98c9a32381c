/*
 * Holds one drawer row in one of two shapes, chosen by the constructor used. The int constructors
 * set the icon and title resources. The string constructor sets the organization fields and the
 * organization flag. That flag decides which fields equals and hashCode compare.
 */
package com.renrirel.knownuggets.service.models;

/**
 * A drawer row: either a menu entry (icon and title resources) or an organization the user is
 * signed in to (name, phone number and user name). Two menu entries are equal when they have the
 * same title resource.
 */
public class NavMenu {
    private int imageRes;
    private int menuStrRes;
    /**
     * Defaults to true for menu entries; the organization constructor turns it off.
     */
    private boolean showArrow = true;
    private boolean showRedDot;
    private boolean organization;
    private String menuName = "";
    private String phoneNumber = "";
    private String usrName = "";

    public NavMenu(int imageRes, int menuStrRes) {
        this.imageRes = imageRes;
        this.menuStrRes = menuStrRes;
    }

    public NavMenu(int imageRes, int menuStrRes, boolean showArrow) {
        this(imageRes, menuStrRes);
        this.showArrow = showArrow;
    }

    public NavMenu(String menuName, String phoneNumber, String usrName, boolean showRedDot) {
        this.menuName = menuName;
        this.phoneNumber = phoneNumber;
        this.usrName = usrName;
        this.showRedDot = showRedDot;
        this.organization = true;
        this.showArrow = false;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getMenuStrRes() {
        return menuStrRes;
    }

    /**
     * Returns the resource id, the same int as getMenuStrRes, not a resolved string.
     */
    public int getMenuString() {
        return menuStrRes;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public boolean isOrganization() {
        return organization;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsrName() {
        return usrName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavMenu)) return false;
        NavMenu other = (NavMenu) o;
        // If either row is an organization, both must be and their names must match. An
        // organization row, whose menuStrRes stays 0, therefore never equals a menu entry.
        if (organization || other.organization) {
            return organization == other.organization && menuName.equals(other.menuName);
        }
        // Menu entries compare by title resource only, so two entries with the same title but
        // different icons are equal.
        return menuStrRes == other.menuStrRes;
    }

    @Override
    public int hashCode() {
        return organization ? menuName.hashCode() : menuStrRes;
    }
}
