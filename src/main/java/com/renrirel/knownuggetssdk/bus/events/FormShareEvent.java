/*
 * Mutable event with two string-keyed maps, one for a form and one for its response. It also has
 * share and return flags that default to true. Both maps are null until they are set. The getters
 * return the same map objects that were passed in, so a later change to one is seen by every
 * holder.
 */
package com.renrirel.knownuggetssdk.bus.events;

import java.util.HashMap;

public class FormShareEvent {

    private boolean canShare = true;
    private boolean canReturn = true;

    private HashMap<String, Object> formMap;
    private HashMap<String, Object> formResponseMap;

    public FormShareEvent() {
    }

    public FormShareEvent(boolean canShare) {
        this.canShare = canShare;
    }

    public HashMap<String, Object> getFormMap() {
        return formMap;
    }

    public HashMap<String, Object> getFormResponseMap() {
        return formResponseMap;
    }

    public boolean isCanReturn() {
        return canReturn;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public void setCanReturn(boolean canReturn) {
        this.canReturn = canReturn;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public void setFormMap(HashMap<String, Object> formMap) {
        this.formMap = formMap;
    }

    public void setFormResponseMap(HashMap<String, Object> formResponseMap) {
        this.formResponseMap = formResponseMap;
    }
}
