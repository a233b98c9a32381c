/*
 * Completes a launch by plain nugget ID after user feed creation finishes. It launches with type
 * "general" and the earlier presence result, which may be null or unavailable; the creation task
 * itself is ignored.
 */
package com.renrirel.knownuggetssdk;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.sdkhelper.NuggetFeedManager;

class FeedCreatedContinuation implements Continuation {
    final Task<FeedItemData> outerTask;
    final FeedLaunchContinuation parent;

    FeedCreatedContinuation(FeedLaunchContinuation feedLaunchContinuation, Task<FeedItemData> task) {
        this.parent = feedLaunchContinuation;
        this.outerTask = task;
    }

    @Override // bolts.Continuation
    public Object then(Task task) {
        new NuggetFeedManager().launchNugget(this.parent.context, this.parent.nuggetId, "general", this.outerTask.getResult(), this.parent.callback);
        return null;
    }
}
