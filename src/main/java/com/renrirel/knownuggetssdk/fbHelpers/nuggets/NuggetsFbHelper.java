/*
 * Fetches nuggets by key from the organization's nuggets node under a given category and returns
 * them as Bolts Tasks. getNugget does a single read and resolves to null when the data is missing
 * or fails to deserialize. getNuggets starts one such read per key and combines the results.
 */
package com.renrirel.knownuggetssdk.fbHelpers.nuggets;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NuggetsFbHelper {

    private static String TAG = "NuggetsFbHelper";

    public static Task<Nugget> getNugget(final Context context, String id, String category) {
        String organization = DataUtils.getOrganization(context);
        // The path is organization / nuggets / category / id, so the same id under a different
        // category is a different nugget.
        final DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child(category).child(id);
        databaseReference.keepSynced(true);
        LogUtils.LOGE(TAG, "DBRef - getNugget() : " + databaseReference.toString());
        final TaskCompletionSource<Nugget> tcs = new TaskCompletionSource<>();
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                        }
                        tcs.setResult(nugget);
                    } catch (Exception e) {
                        tcs.setResult(null);
                    }
                } else {
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // setError throws IllegalStateException if the task is already complete; catching
                // it here keeps the listener from crashing in that case.
                try {
                    tcs.setError(databaseError.toException());
                } catch (IllegalStateException e) {

                }
            }
        });

        return tcs.getTask();
    }

    /**
     * Task.whenAllResult keeps the key order: keys ["a","b"] give [nugget a, nugget b], with null
     * where a nugget is missing. An empty key list gives an empty list. The combined task fails
     * only if one of the reads is cancelled.
     */
    public static Task<List<Nugget>> getNuggets(Context context, ArrayList<String> nuggetKeyList, String category) {
        ArrayList<Task<Nugget>> tasks = new ArrayList<>();
        for (String key : nuggetKeyList) {
            tasks.add(getNugget(context, key, category));
        }
        return Task.whenAllResult(tasks);
    }

}
