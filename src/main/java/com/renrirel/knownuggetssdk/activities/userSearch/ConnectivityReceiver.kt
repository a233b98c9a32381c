package com.renrirel.knownuggetssdk.activities.userSearch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/** Reports each connectivity change (the sticky current state first) to the registered listener. */
class ConnectivityReceiver : BroadcastReceiver() {

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetwork = cm?.activeNetworkInfo
        listener?.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnectedOrConnecting)
    }

    companion object {
        private var listener: ConnectivityReceiverListener? = null

        @JvmStatic
        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener?) {
            this.listener = listener
        }
    }
}
