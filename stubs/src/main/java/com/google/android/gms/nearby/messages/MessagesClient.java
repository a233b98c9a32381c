// Stand-in for Play services Nearby's MessagesClient: there are no nearby devices here, so a
// subscription succeeds and never delivers a message.
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessagesClient {
    public Task<Void> subscribe(PendingIntent pendingIntent, SubscribeOptions options) {
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(PendingIntent pendingIntent) {
        return Tasks.forResult(null);
    }
}
