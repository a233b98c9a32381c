/*
 * Reads and watches the nuggets in the organization's general nuggets node whose author field
 * equals the current user's uid, and turns each one into a FeedListItem paired with the current
 * user. getMyNuggets does a single read and returns the list as a Bolts Task.
 * setListenerForSentMessages attaches a live listener and keeps the query and the listener in
 * fields, so removeSentMessageListener can detach them later; it only has an effect after that
 * call. Both paths use the same filter: a child is kept only if it is a map, deserializes to a
 * Nugget, and has a null status.
 */
package com.renrirel.knownuggetssdk.fbHelpers.nuggets;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles Nugget related database operations for the context of Nugget sent by me
 */

public class MyNuggetsViewHelper {
    private static final String TAG = "MyNuggetsViewHelper";
    /**
     * Stored together with sentMessageQuery so removeSentMessageListener detaches this exact
     * listener instance; each call to setListenerForSentMessages replaces both fields, so only the
     * most recent listener can be removed.
     */
    private ValueEventListener sentMessageValueListener;
    private Query sentMessageQuery;

    /**
     * Removes, one by one, the general-nugget entries whose keys match the snapshot's children.
     * Children with a null or empty key are skipped, so a blank key never becomes part of a
     * removal path.
     */
    private void deleteMyNuggets(Context context, DataSnapshot dataSnapshot) {

        for (DataSnapshot child : dataSnapshot.getChildren()) {

            String organization = DataUtils.getOrganization(context);
            if (child.getKey() != null && !child.getKey().isEmpty()) {
                Helper.clientOrgRef(context).child(organization).child("nuggets").child("general").child(child.getKey()).removeValue();
            }
        }
    }

    public Task<ArrayList<FeedListItem>> getMyNuggets(final Context context) {
        final String organization = DataUtils.getOrganization(context);
        final DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("general");
        LogUtils.LOGE(TAG, "DBRef - getMyNuggets() : " + databaseReference.toString());
        // The server-side filter orderByChild("author").equalTo(uid) returns only nuggets written
        // by the current user, and keepSynced keeps this query's data cached locally.
        final Query query = databaseReference.orderByChild("author").equalTo(Helper.getUserUid(context));
        query.keepSynced(true);
        final TaskCompletionSource<ArrayList<FeedListItem>> tcs = new TaskCompletionSource<>();
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Detaching on the first callback makes this a single read, so the
                // TaskCompletionSource is completed only once; a later onDataChange would call
                // setResult on a finished Bolts task, which throws IllegalStateException.
                query.removeEventListener(this);
                ArrayList<FeedListItem> myNuggetList = new ArrayList<>();
                // A missing node completes the task with an empty list rather than an error.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        // Only children that deserialize as maps are treated as nuggets; a scalar
                        // child such as a plain string is skipped before getValue(Nugget.class)
                        // runs.
                        if (dataSnapshot1.getValue() != null && dataSnapshot1.getValue().getClass() == HashMap.class) {
                            Nugget nugget = dataSnapshot1.getValue(Nugget.class);
                            if (nugget != null) {
                                nugget.setKey(dataSnapshot1.getKey());
                                // Any nugget with a status set is left out of the list.
                                if (nugget.getStatus() == null) {
                                    FeedListItem feedListItem = new FeedListItem();
                                    feedListItem.setNugget(nugget);
                                    // The author is the in-memory Helper.user if present,
                                    // otherwise the user saved in shared preferences; if both are
                                    // null the item is still added, just without an author.
                                    if (Helper.user != null) {
                                        feedListItem.setAuthor(Helper.user);
                                    } else if (Helper.getUserFromSharedPrefs(context) != null) {
                                        feedListItem.setAuthor(Helper.getUserFromSharedPrefs(context));
                                    }
                                    myNuggetList.add(feedListItem);
                                }
                            }
                        }
                    }
                    tcs.setResult(myNuggetList);
                } else {
                    tcs.setResult(myNuggetList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                tcs.setError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }


    public void removeSentMessageListener() {
        if (sentMessageQuery != null && sentMessageValueListener != null) {
            sentMessageQuery.removeEventListener(sentMessageValueListener);

        }
    }


    /**
     * Unlike getMyNuggets, the listener stays attached. On every change to the query results,
     * onNuggetLoaded receives a freshly built full list, until removeSentMessageListener is
     * called.
     */
    public void setListenerForSentMessages(final Context context, final SentMessageListener callback) {
        final String organization = DataUtils.getOrganization(context);
        final DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("general");
        LogUtils.LOGE(TAG, "DBRef - getMyNuggets() : " + databaseReference.toString());
        sentMessageQuery = databaseReference.orderByChild("author").equalTo(Helper.getUserUid(context));
        sentMessageQuery.keepSynced(true);
        sentMessageValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<FeedListItem> myNuggetList = new ArrayList<>();
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        if (dataSnapshot1.getValue() != null && dataSnapshot1.getValue().getClass() == HashMap.class) {
                            Nugget nugget = dataSnapshot1.getValue(Nugget.class);
                            if (nugget != null) {
                                nugget.setKey(dataSnapshot1.getKey());
                                if (nugget.getStatus() == null) {
                                    FeedListItem feedListItem = new FeedListItem();
                                    feedListItem.setNugget(nugget);
                                    if (Helper.user != null) {
                                        feedListItem.setAuthor(Helper.user);
                                        // The display name is first name, a space, then last name;
                                        // for example "Ana" and "Ruiz" give "Ana Ruiz", and a null
                                        // part shows up as the text "null".
                                        nugget.setAuthorName(Helper.user.getFirstName() + " " + Helper.user.getLastName());
                                    } else if (Helper.getUserFromSharedPrefs(context) != null) {
                                        feedListItem.setAuthor(Helper.getUserFromSharedPrefs(context));
                                        nugget.setAuthorName(Helper.getUserFromSharedPrefs(context).getFirstName() + " " + Helper.getUserFromSharedPrefs(context).getLastName());
                                    }
                                    myNuggetList.add(feedListItem);
                                }
                            }
                        }
                    }
                    // A null callback is tolerated, so the listener can run without anyone
                    // receiving results.
                    if (callback != null)
                        callback.onNuggetLoaded(myNuggetList);
                } else {
                    if (callback != null)
                        callback.onNuggetLoaded(myNuggetList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (callback != null)
                    callback.onNuggetFailed();
            }
        };

        sentMessageQuery.addValueEventListener(sentMessageValueListener);


    }


    /**
     * onNuggetLoaded may fire many times, once per data change, and an empty list means the user
     * has no matching nuggets; onNuggetFailed fires when the query is cancelled.
     */
    public interface SentMessageListener {
        void onNuggetLoaded(ArrayList<FeedListItem> userNuggetList);

        void onNuggetFailed();
    }
}
