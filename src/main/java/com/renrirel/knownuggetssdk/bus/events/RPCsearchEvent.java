/*
 * Event with one flag for whether progress should be shown; it defaults to false and can also be
 * read as a public field.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class RPCsearchEvent {

    public boolean showProgress = false;

    public RPCsearchEvent() {
    }

    public RPCsearchEvent(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
