// Stand-in for Firebase Storage's OnProgressListener: told how many bytes a task has moved.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
