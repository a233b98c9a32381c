/*
 * Classifies the active network by testing its transports in a fixed order and returning the first
 * match.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** The kind of network the device is on: "WIFI", "MOBILE", "ETHERNET", "OTHER" or "NONE". */
public final class MSReachability {
    private MSReachability() {
    }

    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) return "NONE";
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Capabilities can be missing, for example once the network has gone; that counts as NONE.
        if (caps == null) return "NONE";
        // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports
        // WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "MOBILE";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
        return "OTHER";
    }
}
