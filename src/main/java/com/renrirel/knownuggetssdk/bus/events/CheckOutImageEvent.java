/*
 * Bus event holding check-out image bytes; the array is stored and returned as given.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class CheckOutImageEvent {

    private final byte[] image;

    public CheckOutImageEvent(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
