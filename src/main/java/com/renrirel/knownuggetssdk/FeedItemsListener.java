/*
 * Reads a set of feed notifications and starts a nugget fetch for each one that passes its checks.
 * TopNuggetListener handles each fetch's success and TopNuggetFailureListener its failure. Each
 * child is decoded, stamped with its database key and validated. A child that fails a check
 * reports an error and the loop moves on, so one read can yield several failures and several
 * results. The type and topOnly fields are read by the success listener when it builds items.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemNotification;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;

class FeedItemsListener implements ValueEventListener {
    final KnowNuggetsSDK sdk;
    final KnowNuggetsSDK.KNResult callback;
    final Context context;
    final String type;
    final boolean topOnly;

    FeedItemsListener(KnowNuggetsSDK sdk, KnowNuggetsSDK.KNResult callback, Context context, String type, boolean topOnly) {
        this.sdk = sdk;
        this.callback = callback;
        this.context = context;
        this.type = type;
        this.topOnly = topOnly;
    }

    //        when unable to fetch nuggets
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // The callback gets 558 only if set, but the code is logged either way.
        if (callback != null)
            callback.onFailure(new KNError(558, "Failed to load Nugget."));
        KnowNuggetsSDK.logMessageFor(sdk, context, "E" + 558);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A node with no value reports 555 once instead of iterating.
        if (dataSnapshot.getValue() != null) {
            for (DataSnapshot notificationNode : dataSnapshot.getChildren()) {

                FeedItemNotification notification = notificationNode.getValue(FeedItemNotification.class);
                if (notification != null) {
                    // The key is copied from the node onto the decoded object; the key check below
                    // and the fetch both use it.
                    notification.setKey(notificationNode.getKey());

                    // Without a callback no checks run and nothing is fetched.
                    if (callback != null) {
                        if (!ValidationUtils.isValidFeedItem(notification)) {
                            callback.onFailure(new KNError(555, "No Feed data."));
                            continue;
                        }

                        if (notification.getClassificationType() == null || notification.getClassificationType().isEmpty()) {
                            callback.onFailure(new KNError(555, "No Feed data."));
                            continue;
                        }

                        if (notification.getKey() == null || notification.getKey().isEmpty()) {
                            callback.onFailure(new KNError(567, "Invalid nugget id."));
                            continue;
                        }

                        // Fetches run independently, so results and failures for several children
                        // may reach the callback in any order.
                        KnowNuggetsSDK.fetchNuggetTask(sdk, context, notification.getCreatedAt(), notification.getKey(), notification.getClassificationType())
                                .addOnFailureListener(new TopNuggetFailureListener(FeedItemsListener.this))
                                .addOnSuccessListener(new TopNuggetListener(FeedItemsListener.this, notification));
                    }
                }
            }
        } else {
            if (callback != null)
                callback.onFailure(new KNError(555, "No Feed data."));
        }
    }
}
