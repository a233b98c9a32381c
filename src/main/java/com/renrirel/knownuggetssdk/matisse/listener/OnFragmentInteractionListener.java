/*
 * Declares a single no-argument onClick callback for implementers.
 */
package com.renrirel.knownuggetssdk.matisse.listener;

public interface OnFragmentInteractionListener {

    void onClick();
}
