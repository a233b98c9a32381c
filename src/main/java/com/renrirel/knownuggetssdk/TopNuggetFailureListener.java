/*
 * Turns a failed nugget fetch into a KNError for the feed listener's callback and logs its code.
 * An SDK exception keeps its own code and message; any other exception is reported as 562 with its
 * message.
 */
package com.renrirel.knownuggetssdk;

import com.google.android.gms.tasks.OnFailureListener;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;

class TopNuggetFailureListener implements OnFailureListener {
    final FeedItemsListener listener;

    TopNuggetFailureListener(FeedItemsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof KNSDKException) {
            KNSDKException exception = (KNSDKException) e;
            // No null check is needed on the callback, because FeedItemsListener attaches this
            // listener only when its callback is set.
            listener.callback.onFailure(new KNError(exception.getErrorCode(), e.getMessage()));
            KnowNuggetsSDK.logMessageFor(listener.sdk, listener.context, "E" + exception.getErrorCode());
        } else {
            listener.callback.onFailure(new KNError(562, e.getMessage()));
            KnowNuggetsSDK.logMessageFor(listener.sdk, listener.context, "E" + 562);
        }
    }
}
