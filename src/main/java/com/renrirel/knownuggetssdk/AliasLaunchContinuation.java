/*
 * Starts a launch from an alias lookup. If the alias task has a result, it builds a Nugget key and
 * type from it, checks whether that nugget is already in the user's feed, and hands on to
 * AliasPresenceContinuation. Otherwise it reports the failure through the callback, if there is
 * one.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetAlias;

class AliasLaunchContinuation implements Continuation<NuggetAlias, Object> {
    final KnowNuggetsSDK.NuggetLaunchCallback callback;
    final Context context;
    final KnowNuggetsSDK sdk;

    AliasLaunchContinuation(KnowNuggetsSDK sdk, Context context, KnowNuggetsSDK.NuggetLaunchCallback nuggetLaunchCallback) {
        this.sdk = sdk;
        this.context = context;
        this.callback = nuggetLaunchCallback;
    }

    @Override // bolts.Continuation
    public Object then(Task<NuggetAlias> task) {
        if (task.getResult() != null) {
            Nugget nugget = new Nugget();
            nugget.setKey(task.getResult().getNuggetID());
            nugget.setClassificationType(task.getResult().getType());
            // Passes this object and the alias task down, so the later steps can reach the
            // context, the callback and the alias result.
            Helper.isNuggetPresentInFeed(this.context, nugget).continueWith(new AliasPresenceContinuation(this, task));
            return null;
        }
        KnowNuggetsSDK.NuggetLaunchCallback nuggetLaunchCallback = this.callback;
        // With no callback, an unknown alias ends silently.
        if (nuggetLaunchCallback == null) {
            return null;
        }
        nuggetLaunchCallback.onNuggetLaunchFailed("Wrong Alias Id");
        return null;
    }
}
