package com.zensadex.beaconstac.utils;

/** How quickly the SDK lets go of a beacon it camped on: a level from 1 (low) to 3 (high). */
public enum LatchLatency {
    LOW(1),
    MEDIUM(2),
    HIGH(3);

    private final int value;

    LatchLatency(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
