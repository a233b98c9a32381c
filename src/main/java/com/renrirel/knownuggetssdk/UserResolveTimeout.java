/*
 * Runs when the user record read has not answered within the delay set by SignInCompleteListener.
 * It detaches the resolve listener first, so a late reply is not handled. It then clears the
 * handler's pending posts and reports 563 to the optional auth callbacks, without logging.
 */
package com.renrirel.knownuggetssdk;

import android.os.Handler;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.KNError;

class UserResolveTimeout implements Runnable {
    final SignInCompleteListener signInListener;
    final DatabaseReference reference;
    final ValueEventListener listener;
    final Handler timeoutHandler;

    UserResolveTimeout(SignInCompleteListener signInListener, DatabaseReference reference, ValueEventListener listener, Handler timeoutHandler) {
        this.signInListener = signInListener;
        this.reference = reference;
        this.listener = listener;
        this.timeoutHandler = timeoutHandler;
    }

    @Override
    public void run() {
        reference.removeEventListener(listener);
        timeoutHandler.removeCallbacksAndMessages(null);
        if (signInListener.tokenListener.backs != null) {
            signInListener.tokenListener.backs.onSdkAuthFailure(new KNError(563, "User resolve timeout."));
        }
    }
}
