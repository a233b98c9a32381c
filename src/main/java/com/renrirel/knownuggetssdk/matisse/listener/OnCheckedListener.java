package com.renrirel.knownuggetssdk.matisse.listener;

/**
 * Listener for observing a checked state.
 */
public interface OnCheckedListener {

    /**
     * Callback when user's checking state changed.
     *
     * @param isChecked checking state
     */
    void onCheck(boolean isChecked);
}
