package com.renrirel.knownuggetssdk.modelClasses;

// Shows or hides the red dot on the home tab whose key is title.
public class BubbleEvent {

    private String orgId;

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    private final String title;
    private final boolean show;
    private String subType;
    // The subscriber looks the tab up by title; position is only its starting value.
    private int position;

    public BubbleEvent(String title, boolean show) {
        this.title = title;
        this.show = show;
    }

    public BubbleEvent(String title, boolean show, String subType) {
        this.title = title;
        this.show = show;
        this.subType = subType;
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

    public String getSubType() {
        return subType;
    }
}
