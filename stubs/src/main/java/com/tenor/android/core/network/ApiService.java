// Stand-in for Tenor Android Core's ApiService: its Builder collects the API key.
package com.tenor.android.core.network;

import android.content.Context;

public class ApiService {
    public static class Builder<T> {
        String apiKey;

        public Builder(Context context, Class<T> cls) {
        }

        public Builder<T> apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }
    }
}
