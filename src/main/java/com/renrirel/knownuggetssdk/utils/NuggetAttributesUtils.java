/*
 * Reads and writes a nugget's like and comment state in Firebase Realtime Database, using the app
 * instance the SDK returns. The static methods handle one-off actions. They check for a record
 * under likes/<nuggetKey>/<userUid>, and they write or remove that record, then either push a
 * request node or change the counter under the client organization tree directly. An instance
 * watches one nugget's likes and comments counters instead. Call setListener, then
 * setAttributesListener to attach the two value listeners, and removeListener to detach them and
 * drop the callback. A missing value, an unreadable value or a cancelled read reaches the callback
 * as zero.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.util.Date;
import java.util.HashMap;

public class NuggetAttributesUtils {

    /**
     * Set by setAttributesListener and null until then; removeListener checks them for null before
     * detaching.
     */
    private DatabaseReference nuggetLikeRef;
    private DatabaseReference nuggetCommentRef;

    /**
     * Callback that receives both counts. Each handler checks it for null, so events that arrive
     * while it is unset or after removeListener are discarded.
     */
    private NuggetAttributeListener listener;

    /**
     * Reports the likes counter. The Firebase client returns whole numbers as Long, which the cast
     * expects. Any other stored type throws ClassCastException and is reported as 0, and so are a
     * missing node and a cancelled read. A stored count of 5 arrives as 5L and is passed on as
     * 5.0.
     */
    private ValueEventListener nuggetLikeListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                try {
                    long count = (long) snapshot.getValue();
                    if (listener != null) {
                        listener.onLikeCountChanged((double) count);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onLikeCountChanged(0D);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onLikeCountChanged(0D);
                }
            }

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            if (listener != null) {
                listener.onLikeCountChanged(0D);
            }
        }
    };

    /**
     * Handles the comments counter the same way as the like listener and reports through
     * onCommentCountChanged.
     */
    private ValueEventListener nuggetCommentListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                try {
                    long count = (long) snapshot.getValue();
                    if (listener != null) {
                        listener.onCommentCountChanged((double) count);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onCommentCountChanged(0D);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onCommentCountChanged(0D);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            if (listener != null) {
                listener.onCommentCountChanged(0D);
            }
        }
    };

    /**
     * Resolves true when any value exists under likes/<nuggetKey>/<userUid>, and false otherwise.
     * With no signed-in user it resolves false at once and does not touch the database. A
     * cancelled read also resolves false, so the task completes with a result rather than a fault,
     * and callers cannot tell a failed read from a nugget that is not liked.
     */
    public static Task<Boolean> isNuggetLiked(Context context, Nugget nugget) {
        TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        if (Helper.getUser(context) == null) {
            taskCompletionSource.setResult(false);
            return taskCompletionSource.getTask();
        }
        Query ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("likes")
                .child(nugget.getKey())
                .child(Helper.getUserUid(context));
        // keepSynced keeps this path mirrored in the local cache, so the single-value read can be
        // answered from the synced copy.
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    taskCompletionSource.setResult(true);
                } else {
                    taskCompletionSource.setResult(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                taskCompletionSource.setResult(false);
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Uses the request-based path, with clientLike set to false.
     */
    public static void likeNugget(Context context, Nugget nugget) {
        likeNugget(context, nugget, false);
    }

    /**
     * Does nothing without a signed-in user. Otherwise it stores the like time under the user's
     * like record, then updates the count in one of two ways. With clientLike false, it pushes a
     * record under likeRequest holding the nugget key, user uid, timestamp, organization and
     * nugget type, and it does not touch the counter. With clientLike true, it raises the nugget's
     * likes field under the client organization tree by one. No write is awaited, and any failure
     * goes unreported to the caller.
     */
    public static void likeNugget(Context context, Nugget nugget, boolean clientLike) {
        if (Helper.getUser(context) == null) {
            return;
        }
        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        // A single timestamp, in epoch milliseconds, is shared by the like record and the request
        // body, so both carry the same createdAt.
        Date date = new Date();
        databaseReference.child("likes")
                .child(nugget.getKey())
                .child(Helper.getUserUid(context))
                .child("createdAt")
                .setValue(date.getTime());
        String orgKey = DataUtils.getOrganization(context);
        if (!clientLike) {
            String orgId = DataUtils.getOrganization(context);
            HashMap<String, Object> body = new HashMap<>();
            body.put("nuggetId", nugget.getKey());
            body.put("userId", Helper.getUserUid(context));
            body.put("createdAt", date.getTime());
            body.put("organization", orgId);
            body.put("nuggetType", nugget.getClassificationType());
            databaseReference.child("likeRequest").push().setValue(body);
        } else {
            HashMap<String, Object> body = new HashMap<>();
            // ServerValue.increment applies the change on the server, so concurrent likes from
            // several clients add up without a prior read of the counter.
            body.put("likes", ServerValue.increment(1));
            Helper.clientOrgRef(context).child(orgKey)
                    .child("nuggets")
                    .child(nugget.getClassificationType())
                    .child(nugget.getKey())
                    .updateChildren(body);
        }
    }

    /**
     * Uses the request-based path, with clientLike set to false.
     */
    public static void unLikeNugget(Context context, Nugget nugget) {
        unLikeNugget(context, nugget, false);
    }

    /**
     * Mirrors likeNugget. It removes the user's like record, then either pushes a record under
     * unlikeRequest or lowers the nugget's likes counter by one with a server-side increment of
     * -1. Without a signed-in user nothing is written.
     */
    public static void unLikeNugget(Context context, Nugget nugget, boolean clientLike) {
        if (Helper.getUser(context) == null) {
            return;
        }
        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        databaseReference.child("likes")
                .child(nugget.getKey())
                .child(Helper.getUserUid(context))
                .removeValue();
        String orgKey = DataUtils.getOrganization(context);
        if (!clientLike) {
            String orgId = DataUtils.getOrganization(context);
            HashMap<String, Object> body = new HashMap<>();
            // The timestamp is taken only in this branch, because the removal itself stores no
            // createdAt.
            Date date = new Date();
            body.put("nuggetId", nugget.getKey());
            body.put("userId", Helper.getUserUid(context));
            body.put("createdAt", date.getTime());
            body.put("organization", orgId);
            body.put("nuggetType", nugget.getClassificationType());
            databaseReference.child("unlikeRequest").push().setValue(body);
        } else {
            HashMap<String, Object> body = new HashMap<>();
            body.put("likes", ServerValue.increment(-1));
            Helper.clientOrgRef(context).child(orgKey)
                    .child("nuggets")
                    .child(nugget.getClassificationType())
                    .child(nugget.getKey())
                    .updateChildren(body);
        }
    }

    /**
     * Detaches both value listeners and clears the callback. The null checks let it run before
     * setAttributesListener has been called. Only the refs stored by the latest
     * setAttributesListener call are detached.
     */
    public void removeListener() {
        if (nuggetLikeRef != null && nuggetLikeListener != null) {
            nuggetLikeRef.removeEventListener(nuggetLikeListener);
        }

        if (nuggetCommentRef != null && nuggetCommentListener != null) {
            nuggetCommentRef.removeEventListener(nuggetCommentListener);
        }

        listener = null;
    }

    /**
     * Points the two refs at the likes and comments fields of one nugget under the organization
     * tree and attaches this instance's listeners. Each listener fires with the current value and
     * again on every change. Set the callback with setListener before events arrive, because
     * events seen while it is null are dropped. A repeat call replaces the stored refs, but the
     * earlier refs keep their listeners attached.
     */
    public void setAttributesListener(Context context, String classificationType, String nuggetId) {
        String organizationId = DataUtils.getOrganization(context);
        nuggetLikeRef = Helper.clientOrgRef(context).child(organizationId)
                .child("nuggets")
                .child(classificationType)
                .child(nuggetId)
                .child("likes");
        nuggetLikeRef.keepSynced(true);

        nuggetCommentRef = Helper.clientOrgRef(context).child(organizationId)
                .child("nuggets")
                .child(classificationType)
                .child(nuggetId)
                .child("comments");
        nuggetCommentRef.keepSynced(true);

        nuggetLikeRef.addValueEventListener(nuggetLikeListener);
        nuggetCommentRef.addValueEventListener(nuggetCommentListener);
    }

    public void setListener(NuggetAttributeListener listener) {
        this.listener = listener;
    }

    /**
     * Counts arrive as Double, converted from the Long stored in the database. A value of 0 also
     * stands for a missing, unreadable or cancelled value.
     */
    public interface NuggetAttributeListener {
        void onLikeCountChanged(Double likeCount);

        void onCommentCountChanged(Double commentCount);
    }
}
