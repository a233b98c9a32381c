package com.renrirel.knownuggetssdk.modelClasses;

public class groupObject {

    private String groupName;
    private boolean selected;

    public groupObject() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
