/*
 * Bus event holding start-of-shift image bytes; the array is kept and returned uncopied.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class StartShiftImageEvent {

    private final byte[] image;

    public StartShiftImageEvent(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
