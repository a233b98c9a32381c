// Stand-in for Firebase Storage's OnPausedListener: told when a task pauses.
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
