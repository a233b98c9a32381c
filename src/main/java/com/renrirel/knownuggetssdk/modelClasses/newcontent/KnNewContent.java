/*
 * Plain holder of a title, an id, a creation time, an author name, a content type and a leave
 * response. Every field is null or 0 until its setter runs.
 */
package com.renrirel.knownuggetssdk.modelClasses.newcontent;

// A new item (nugget, form, leave request or response) reported to the host app; type is one of
// KnowNuggetsSDK.KnContentType.
public class KnNewContent {

    private String title;
    private String nuggetId;
    /**
     * A long left at 0 unless set.
     */
    private long createdAt;
    private String authorName;
    /**
     * A free String that accepts any value, so a reader comparing it against the KnContentType
     * names has to handle an unknown one.
     */
    private String type;
    /**
     * Stays null unless set, whatever the type.
     */
    private String leaveRequestResponse;

    public KnNewContent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(String nuggetId) {
        this.nuggetId = nuggetId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLeaveRequestResponse() {
        return leaveRequestResponse;
    }

    public void setLeaveRequestResponse(String leaveRequestResponse) {
        this.leaveRequestResponse = leaveRequestResponse;
    }
}
