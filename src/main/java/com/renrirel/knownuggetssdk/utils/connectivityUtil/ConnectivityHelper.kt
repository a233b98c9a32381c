package com.renrirel.knownuggetssdk.utils.connectivityUtil

import android.content.Context
import com.renrirel.knownuggetssdk.utils.NetworkUtils

object ConnectivityHelper {
    /** True when the active network is connected. */
    fun isConnectedToNetwork(context: Context): Boolean = NetworkUtils.isConnected(context)
}
