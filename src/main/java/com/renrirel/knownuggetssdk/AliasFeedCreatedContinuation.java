/*
 * Final step of the alias launch chain, run after user feed creation finishes. It launches the
 * nugget with the resolved alias's ID and type and the FeedItemData from the earlier presence
 * check, which may be null or marked as not in the feed; the creation task passed to then is not
 * read.
 */
package com.renrirel.knownuggetssdk;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.sdkhelper.NuggetFeedManager;

class AliasFeedCreatedContinuation implements Continuation {
    final AliasPresenceContinuation parent;
    final Task<FeedItemData> presenceTask;

    AliasFeedCreatedContinuation(AliasPresenceContinuation aliasPresenceContinuation, Task<FeedItemData> task) {
        this.parent = aliasPresenceContinuation;
        this.presenceTask = task;
    }

    @Override // bolts.Continuation
    public Object then(Task task) {
        new NuggetFeedManager().launchNugget(this.parent.parent.context, this.parent.aliasTask.getResult().getNuggetID(), this.parent.aliasTask.getResult().getType(), this.presenceTask.getResult(), this.parent.parent.callback);
        return null;
    }
}
