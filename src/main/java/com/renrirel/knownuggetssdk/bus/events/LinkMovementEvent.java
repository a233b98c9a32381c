/*
 * Bus event holding a url, which is public and can also be set through the setter.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class LinkMovementEvent {

    public String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
