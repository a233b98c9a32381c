/*
 * Process-wide holder of one Volley RequestQueue: getInstance creates the holder lazily, and
 * addToRequestQueue builds the queue on the first request and afterwards only enqueues.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** One Volley request queue for the SDK's server calls, made on first use. */
public final class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton() {
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) instance = new VolleySingleton();
        return instance;
    }

    public synchronized <T> void addToRequestQueue(Context context, Request<T> request) {
        if (requestQueue == null) {
            // The application context keeps the queue from holding an Activity; later calls ignore
            // the context they pass.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
