/*
 * Pairs one Group with a selected flag that starts false; toggling the flag never touches the
 * Group, and the Group stays null until set.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class groupObject {

    private Group groupName;
    private boolean selected;

    public groupObject() {
    }

    public Group getGroupName() {
        return groupName;
    }

    public void setGroupName(Group groupName) {
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
