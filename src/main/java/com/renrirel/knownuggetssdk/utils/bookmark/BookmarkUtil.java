/*
 * Manages a user's bookmarks of nuggets in the Firebase Realtime Database, under the
 * organization's "bookmarks" node and then the user uid and the nugget key. isNuggetBookmarked
 * reads one node and turns the asynchronous listener callback into a Bolts Task of a boolean.
 * addBookMark writes a map of the bookmark's metadata at that node, and both removeBookMark
 * overloads delete it. Every method reads the organization and user uid from the context at call
 * time, so all of them target the same path for a given signed-in user.
 */
package com.renrirel.knownuggetssdk.utils.bookmark;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NuggetUtils;

import java.util.HashMap;

public class BookmarkUtil {

    /**
     * Resolves to true when any value exists at the bookmark node and to false otherwise. A
     * cancelled read also resolves to false, so callers cannot tell a failure from "not
     * bookmarked".
     */
    public static Task<Boolean> isNuggetBookmarked(Context context, Nugget nugget) {
        final String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> taskSource = new TaskCompletionSource<>();
        final Query bookmarksQuery = Helper.clientOrgRef(context)
                .child(organization)
                .child("bookmarks")
                .child(Helper.getUserUid(context))
                .child(nugget.getKey());
        // keepSynced keeps this node cached and refreshed locally, so later reads can be served
        // from the local copy.
        bookmarksQuery.keepSynced(true);
        // A single-value listener fires once and then detaches itself, so the task is completed at
        // most once per call.
        bookmarksQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    // Guards against setting a result on an already completed task, because
                    // TaskCompletionSource.setResult throws in that case.
                    if (!(taskSource.getTask().isCompleted())) {
                        taskSource.setResult(true);
                    }
                } else {
                    if (!(taskSource.getTask().isCompleted())) {
                        taskSource.setResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (!(taskSource.getTask().isCompleted())) {
                    taskSource.setResult(false);
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * Writes the whole bookmark record in one setValue call. The entry always holds
     * classificationType and a server createdAt, and it holds the other fields only when they are
     * present.
     */
    public static void addBookMark(Context context, Nugget nugget, long feedConsumedAt, boolean updateAgreedAt) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference bookmarksRef = Helper.clientOrgRef(context)
                .child(organization).child("bookmarks").child(Helper.getUserUid(context));
        HashMap<String, Object> bookmarksMap = new HashMap<>();
        bookmarksMap.put("classificationType", nugget.getClassificationType());
        // This branch uses the nugget's own feedConsumedAt, not the feedConsumedAt parameter. The
        // value is stored as consumedAt only when it is positive.
        if (nugget.getFeedConsumedAt() > 0) {
            bookmarksMap.put("consumedAt", nugget.getFeedConsumedAt());
        }
        bookmarksMap.put("createdAt", ServerValue.TIMESTAMP);

        // With updateAgreedAt, agreedAt becomes the server time. However, a positive
        // feedConsumedAt below replaces it, because a later put on the same key overwrites the
        // earlier one.
        if (updateAgreedAt) {
            bookmarksMap.put("agreedAt", ServerValue.TIMESTAMP);
        }
        if (nugget.getPayload() != null && NuggetUtils.isPayloadPresent(nugget.getPayload())) {
            bookmarksMap.put("payload", nugget.getPayload());
        }

        if (nugget.getPdfAttachment() != null && !nugget.getPdfAttachment().isEmpty()) {
            bookmarksMap.put("pdfAttachment", nugget.getPdfAttachment());
        }

        // For example, with updateAgreedAt true and feedConsumedAt 1500, the stored agreedAt is
        // 1500, not the server timestamp.
        if (feedConsumedAt > 0) {
            bookmarksMap.put("agreedAt", feedConsumedAt);
        }

        // setValue replaces the entire node, so any field of an earlier bookmark that is missing
        // from this map is removed.
        bookmarksRef.child(nugget.getKey()).setValue(bookmarksMap);
    }

    /**
     * Deletes the bookmark node for the nugget's key.
     */
    public static void removeBookMark(Context context, Nugget nugget) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference bookmarksRef = Helper.clientOrgRef(context)
                .child(organization).child("bookmarks").child(Helper.getUserUid(context));
        bookmarksRef.child(nugget.getKey()).removeValue();
    }

    /**
     * Deletes the bookmark node by raw id, for callers that hold only the nugget id and not a
     * Nugget object.
     */
    public static void removeBookMark(Context context, String nuggetId) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference bookmarksRef = Helper.clientOrgRef(context)
                .child(organization).child("bookmarks").child(Helper.getUserUid(context));
        bookmarksRef.child(nuggetId).removeValue();
    }
}
