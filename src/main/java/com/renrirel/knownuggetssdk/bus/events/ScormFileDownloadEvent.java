/*
 * Mutable event reporting a download by URL, with a download progress value, a separate extract
 * progress value and a failure flag. Both progress values start at 0, the URL starts as an empty
 * string and not null, and the flag starts false. The two-argument constructor sets only progress
 * and URL.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class ScormFileDownloadEvent {

    int progress = 0;
    int extractProgress = 0;
    String url = "";
    boolean isFailed = false;

    public ScormFileDownloadEvent() {
    }

    public ScormFileDownloadEvent(int progress, String url) {
        this.progress = progress;
        this.url = url;
    }

    public int getExtractProgress() {
        return extractProgress;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setExtractProgress(int extractProgress) {
        this.extractProgress = extractProgress;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
