/*
 * Launches a nugget by ID with the fixed type "general", once a feed presence lookup has finished.
 * If the nugget is already available in the feed it launches directly. Otherwise it creates the
 * user feed first and launches through FeedCreatedContinuation, which reads the context, ID and
 * callback from this object.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.sdkhelper.NuggetFeedManager;

class FeedLaunchContinuation implements Continuation<FeedItemData, Object> {
    final KnowNuggetsSDK.NuggetLaunchCallback callback;
    final Context context;
    final String nuggetId;
    final KnowNuggetsSDK sdk;

    FeedLaunchContinuation(KnowNuggetsSDK sdk, Context context, String nuggetId, KnowNuggetsSDK.NuggetLaunchCallback nuggetLaunchCallback) {
        this.sdk = sdk;
        this.context = context;
        this.nuggetId = nuggetId;
        this.callback = nuggetLaunchCallback;
    }

    @Override // bolts.Continuation
    public Object then(Task<FeedItemData> task) {
        // A null result is treated the same as one that is not in the feed.
        if (task.getResult() != null && task.getResult().isAvailableInFeed()) {
            new NuggetFeedManager().launchNugget(this.context, this.nuggetId, "general", task.getResult(), this.callback);
            return null;
        }
        // The presence task is handed on so the eventual launch still receives its FeedItemData.
        Helper.createUserFeed(this.context, this.nuggetId, "general").continueWith(new FeedCreatedContinuation(this, task));
        return null;
    }
}
