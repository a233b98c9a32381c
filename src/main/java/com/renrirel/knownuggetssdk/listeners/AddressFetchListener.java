/*
 * A callback pair for an address lookup, delivering either the result string or an error message.
 */
package com.renrirel.knownuggetssdk.listeners;

public interface AddressFetchListener {
    void onAddressFetched(String result);

    void onError(String msg);
}
