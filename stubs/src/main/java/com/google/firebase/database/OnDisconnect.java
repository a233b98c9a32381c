// Stand-in for Firebase Realtime Database's OnDisconnect: the in-memory database never disconnects,
// so the queued write is dropped.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    public Task<Void> setValue(Object value) {
        return Tasks.forResult(null);
    }
}
