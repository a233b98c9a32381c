/*
 * Immutable bus event holding filter text after a change, together with the page type it belongs
 * to; both are set once in the constructor.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class FilterOnAfterTextChangeEvent {

    private final String pageType;
    private final String text;

    public FilterOnAfterTextChangeEvent(String pageType, String text) {
        this.pageType = pageType;
        this.text = text;
    }

    public String getPageType() {
        return pageType;
    }

    public String getText() {
        return text;
    }
}
