// Stand-in for Play services Nearby's entry point: hands out a Messages client.
package com.google.android.gms.nearby;

import android.content.Context;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;

public final class Nearby {
    private Nearby() {
    }

    public static MessagesClient getMessagesClient(Context context, MessagesOptions options) {
        return new MessagesClient();
    }
}
