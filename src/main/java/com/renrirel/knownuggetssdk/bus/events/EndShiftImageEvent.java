/*
 * Bus event holding end-of-shift image bytes; the array is stored and returned uncopied.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class EndShiftImageEvent {

    private final byte[] image;

    public EndShiftImageEvent(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
