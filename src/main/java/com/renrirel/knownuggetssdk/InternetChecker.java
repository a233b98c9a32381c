/*
 * Decides whether the device is online in two stages. It first asks ConnectivityManager whether
 * the active network claims internet capability. Only then does it try a short TCP connection to a
 * public DNS server to confirm real reachability. The connection attempt runs on a shared
 * background thread, but the caller blocks until it finishes.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class InternetChecker {
    /**
     * A single worker thread, so concurrent checks queue and run one at a time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static boolean hasNetworkCapability(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // No active network, or no capabilities for it, counts as offline.
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) return false;

            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return false;
    }

    private static Boolean pingDnsServer() {
        try (Socket socket = new Socket()) {
            SocketAddress socketAddress = new InetSocketAddress("8.8.8.8", 53);
            // Port 53 with a 1500 ms timeout. Any failure, including a timeout, returns false, and
            // try-with-resources closes the socket.
            socket.connect(socketAddress, 1500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInternetReachable() {
        Callable<Boolean> task = InternetChecker::pingDnsServer;
        Future<Boolean> future = executor.submit(task);

        try {
            // Blocks the calling thread until the connection attempt completes or times out; an
            // interrupt or execution failure returns false.
            return future.get();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        if (!hasNetworkCapability(context)) {
            return false;
        }
        // Confirm the active network actually reaches the internet
        return isInternetReachable();
    }
}
