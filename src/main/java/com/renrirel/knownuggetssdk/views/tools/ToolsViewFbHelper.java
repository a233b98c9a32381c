/*
 * Reads one Boolean flag for the current user from the realtime database, under the organization's
 * users node, and exposes it as a Bolts task. A TaskCompletionSource bridges the one-shot listener
 * callback to that task. A missing value or a cancelled read resolves to false rather than an
 * error, so a caller's continuation chain keeps going.
 */
package com.renrirel.knownuggetssdk.views.tools;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

public class ToolsViewFbHelper {
    public static Task<Boolean> isBeaconDemoEnabled(Context context) {
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

        String org = DataUtils.getOrganization(context);

        DatabaseReference isDemoEnabled = Helper.clientOrgRef(context).child(org).child("users")
                .child(Helper.getUserUid(context)).child("isBeaconDemo");

        LogUtils.LOGE("ToolsViewFbHelper", "DBRef - isBeaconDemoEnabled() : " + isDemoEnabled.toString());

        // Keeps this path cached locally so later single reads can be served from the cache.
        isDemoEnabled.keepSynced(true);
        isDemoEnabled.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A stored value is cast to Boolean, so the node must hold a boolean.
                if (dataSnapshot.getValue() != null) {
                    tcs.setResult((Boolean) dataSnapshot.getValue());
                } else {
                    tcs.setResult(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Cancellation, such as a denied read, resolves to false instead of faulting.
                tcs.setResult(false);
            }
        });

        // Returned before the listener fires; the result arrives asynchronously.
        return tcs.getTask();
    }
}
