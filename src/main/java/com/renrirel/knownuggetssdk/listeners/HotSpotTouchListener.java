/*
 * A single callback reporting a hot spot click together with a boolean state.
 */
package com.renrirel.knownuggetssdk.listeners;

public interface HotSpotTouchListener {

    public void onHotSpotClicked(boolean state);

}
