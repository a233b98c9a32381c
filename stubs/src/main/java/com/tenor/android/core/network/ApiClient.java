// Stand-in for Tenor Android Core's ApiClient: init() keeps the configured API key; no request is made.
package com.tenor.android.core.network;

import android.content.Context;

public class ApiClient {
    private static String apiKey;

    public static synchronized void init(Context context, ApiService.Builder<IApiClient> builder) {
        apiKey = builder.apiKey;
    }
}
