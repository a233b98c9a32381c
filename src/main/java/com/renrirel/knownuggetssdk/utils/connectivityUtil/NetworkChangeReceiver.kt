/*
 * Passes the connection state from ConnectivityHelper to one shared listener on each broadcast.
 */
package com.renrirel.knownuggetssdk.utils.connectivityUtil

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkChangeReceiver : BroadcastReceiver() {

    companion object {
        lateinit var networkChangeListener: NetworkChangeListener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            val isConnected = ConnectivityHelper.isConnectedToNetwork(it)
            // networkChangeListener must be assigned before the first broadcast, or this lateinit
            // access throws; a null context skips the notice.
            networkChangeListener.onNetworkChanged(isConnected)
        }
    }
}
