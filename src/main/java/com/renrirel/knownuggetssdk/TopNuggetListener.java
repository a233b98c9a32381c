/*
 * Builds a feed item from a fetched nugget and decides whether to deliver it. A notification not
 * yet received is recorded as received first. In topOnly mode an item is delivered only if it is
 * not older than the SDK's last-seen creation time, which then moves forward. Otherwise only
 * notifications not yet received are delivered. A null nugget reports 557.
 */
package com.renrirel.knownuggetssdk;

import com.google.android.gms.tasks.OnSuccessListener;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemNotification;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.newcontent.KnNewContent;
import com.renrirel.knownuggetssdk.sdkhelper.NuggetFeedManager;

class TopNuggetListener implements OnSuccessListener {
    final FeedItemsListener listener;
    final FeedItemNotification notification;

    TopNuggetListener(FeedItemsListener listener, FeedItemNotification notification) {
        this.listener = listener;
        this.notification = notification;
    }

    public void onNuggetLoaded(Nugget nugget) {
        if (nugget != null) {
            String nuggetId = nugget.getKey();
            KnNewContent feedItem = new KnNewContent();
            feedItem.setTitle(nugget.getName());
            feedItem.setNuggetId(nugget.getKey());
            feedItem.setCreatedAt(nugget.getCreatedAt());
            feedItem.setAuthorName(nugget.getAuthorName());
            feedItem.setType(listener.type);

            // Recording happens in both modes and before delivery, keyed by classification type
            // and nugget id.
            if (notification.isReceived() == false)
                new NuggetFeedManager().recordFeedReception(listener.context, notification.getClassificationType(), nuggetId);

            if (listener.topOnly) {
                if (listener.callback != null) {
                    long nuggetCreateDate = nugget.getCreatedAt();
                    // Example: last seen 1000, with nuggets created at 900 then 1200. The 900 one
                    // is skipped, the 1200 one is delivered and last seen becomes 1200. An equal
                    // time is delivered too.
                    if (nuggetCreateDate >= KnowNuggetsSDK.getLastSeenCreatedAt(listener.sdk)) {
                        listener.callback.onSuccess(feedItem);
                        KnowNuggetsSDK.setLastSeenCreatedAt(listener.sdk, nugget.getCreatedAt());
                    }
                }
            } else if (notification.isReceived() == false) {
                if (listener.callback != null) {
                    listener.callback.onSuccess(feedItem);
                }
            }
        } else {
            if (listener.callback != null)
                listener.callback.onFailure(new KNError(557, "No Top Nugget data."));
            return;
        }
    }

    @Override
    public void onSuccess(Object nObj) {
        // The fetch result is cast to Nugget, so a result of another type would throw
        // ClassCastException here.
        onNuggetLoaded((Nugget) nObj);
    }
}
