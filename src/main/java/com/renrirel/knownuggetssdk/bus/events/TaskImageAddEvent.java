/*
 * Mutable bus event with a count that is 0 until set.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class TaskImageAddEvent {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
