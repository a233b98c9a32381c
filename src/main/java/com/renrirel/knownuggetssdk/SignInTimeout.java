/*
 * Runs when custom-token sign-in has not completed within the delay set by CustomTokenListener. It
 * clears its handler and reports 564 to the optional auth callbacks, without logging.
 */
package com.renrirel.knownuggetssdk;

import android.os.Handler;

import com.renrirel.knownuggetssdk.modelClasses.KNError;

class SignInTimeout implements Runnable {
    final CustomTokenListener tokenListener;
    final Handler timeoutHandler;

    SignInTimeout(CustomTokenListener tokenListener, Handler timeoutHandler) {
        this.tokenListener = tokenListener;
        this.timeoutHandler = timeoutHandler;
    }

    @Override
    public void run() {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (tokenListener.backs != null) {
            tokenListener.backs.onSdkAuthFailure(new KNError(564, "Timed out. Couldn't reach server."));
        }
    }
}
