/*
 * Serializable value object describing a downloadable item by URL, content type and title, each
 * defaulting to an empty string. Equality and hashing use exactly those three fields, so items can
 * be matched or deduplicated in sets and maps.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class TaskItem implements Serializable {

    private String downloadUrl = "";
    private String contentType = "";
    private String title = "";

    /**
     * Compares all three fields null-safely, so two items that both have null titles still match.
     * Because the check uses instanceof, a subclass instance can equal a plain TaskItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskItem)) return false;

        TaskItem that = (TaskItem) o;

        if (downloadUrl != null ? !downloadUrl.equals(that.downloadUrl) : that.downloadUrl != null)
            return false;
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null)
            return false;
        return title != null ? title.equals(that.title) : that.title == null;
    }

    /**
     * Combines the same three fields as equals with the usual multiplier of 31, with a null field
     * contributing 0, so equal items get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = downloadUrl != null ? downloadUrl.hashCode() : 0;
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTitle() {
        return title;
    }


    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TaskItem() {

    }

    public TaskItem(String downloadUrl, String contentType, String title) {
        this.downloadUrl = downloadUrl;
        this.contentType = contentType;
        this.title = title;
    }
}
