/*
 * Callback contract for reporting whether the device is currently connected.
 */
package com.renrirel.knownuggetssdk.utils.connectivityUtil

interface NetworkChangeListener {
    fun onNetworkChanged(isConnected: Boolean)
}
