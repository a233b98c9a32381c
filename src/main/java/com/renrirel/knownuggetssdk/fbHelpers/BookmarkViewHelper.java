/*
 * Loads the current user's bookmarked feed items for their organization from the Firebase Realtime
 * Database and returns them through a Bolts Task. The query filters the user's feed node on
 * bookmarked equal to true and reads it once. Only items that pass validation are kept, and the
 * task resolves with that list. A cancelled read fails the task instead.
 */
package com.renrirel.knownuggetssdk.fbHelpers;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;

import java.util.ArrayList;

public class BookmarkViewHelper {

    public Task<ArrayList<FeedItem>> getBookmarkedNuggets(final Context context) {
        final TaskCompletionSource<ArrayList<FeedItem>> taskCompletion = new TaskCompletionSource<>();
        String clientOrg = DataUtils.getOrganization(context);

        // The path is clientOrg/feed/<user uid>, and the equalTo(true) filter returns only
        // children whose bookmarked field is boolean true.
        Helper.clientOrgRef(context)
                .child(clientOrg)
                .child("feed")
                .child(Helper.getUserUid(context))
                .orderByChild("bookmarked")
                .equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<FeedItem> feedItems = new ArrayList<>();
                // A null value means nothing matched, so the task resolves with an empty list
                // rather than null; both branches complete the task.
                if (snapshot.getValue() != null) {
                    for (DataSnapshot feedSnapshot : snapshot.getChildren()) {
                        FeedItem item = feedSnapshot.getValue(FeedItem.class);
                        if (ValidationUtils.isValidFeedItem(item)) {
                            feedItems.add(item);
                        }
                    }
                    taskCompletion.setResult(feedItems);
                } else {
                    taskCompletion.setResult(feedItems);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletion.setError(databaseError.toException());
            }
        });

        return taskCompletion.getTask();
    }
}
