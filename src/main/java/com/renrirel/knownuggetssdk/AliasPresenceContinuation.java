/*
 * Middle step of the alias launch chain. It launches the nugget at once when the presence check
 * found it in the feed. Otherwise it first creates the user feed for the alias's nugget ID and
 * type, then finishes through AliasFeedCreatedContinuation.
 */
package com.renrirel.knownuggetssdk;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.NuggetAlias;
import com.renrirel.knownuggetssdk.sdkhelper.NuggetFeedManager;

class AliasPresenceContinuation implements Continuation<FeedItemData, Object> {
    final Task<NuggetAlias> aliasTask;
    final AliasLaunchContinuation parent;

    AliasPresenceContinuation(AliasLaunchContinuation aliasLaunchContinuation, Task<NuggetAlias> task) {
        this.parent = aliasLaunchContinuation;
        this.aliasTask = task;
    }

    @Override // bolts.Continuation
    public Object then(Task<FeedItemData> task) {
        // A null result and a result not available in the feed both fall through to feed creation.
        if (task.getResult() != null && task.getResult().isAvailableInFeed()) {
            new NuggetFeedManager().launchNugget(this.parent.context, this.aliasTask.getResult().getNuggetID(), this.aliasTask.getResult().getType(), task.getResult(), this.parent.callback);
            return null;
        }
        // The presence task is kept so the final launch still gets this FeedItemData, even though
        // the feed was only just created.
        Helper.createUserFeed(this.parent.context, this.aliasTask.getResult().getNuggetID(), this.aliasTask.getResult().getType()).continueWith(new AliasFeedCreatedContinuation(this, task));
        return null;
    }
}
