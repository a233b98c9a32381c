/*
 * Single-method listener for hotspot clicks, given a boolean enabled flag.
 */
package callbacks;

public interface HotSpotCallback {

    void onHotSpotClicked(boolean wasEnabled);
}
