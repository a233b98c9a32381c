/*
 * Bus event holding check-in image bytes; the array is stored and returned as given, without
 * copying.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class CheckInImageEvent {

    private final byte[] image;

    public CheckInImageEvent(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
