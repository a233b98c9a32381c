/*
 * Continuation chained after a shared-task progress update succeeds; it ignores the task and
 * returns null.
 */
package com.renrirel.knownuggetssdk;

import bolts.Continuation;
import bolts.Task;

class ProgressUpdateContinuation implements Continuation {

    private final HistorySavedListener listener;

    ProgressUpdateContinuation(HistorySavedListener listener) {
        this.listener = listener;
    }

    @Override
    public Object then(Task task) {
        return null;
    }
}
