package com.renrirel.knownuggetssdk.fbHelpers.checkLists;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckListsHelper {

    /**
     * Retrieves a list of checklist items from the organization.
     *
     * This method uses the provided context to fetch checklist data from a specific
     * organization's namespace. It asynchronously loads the data and returns a Task
     * containing a List of Checklist objects.
     *
     * @param context The Android context, used for Firebase operations and for
     *                looking up the organization.
     * @return A Task that will resolve to a List of Checklist objects upon successful
     *         retrieval, or deliver an error if the operation fails.
     */
    public static Task<List<Checklist>> getChecklists(Context context) {
        TaskCompletionSource<List<Checklist>> task = new TaskCompletionSource<>();
        List<Checklist> checklistList = new ArrayList<>();

        String organization = DataUtils.getOrganization(context);
        // Get refference to checklists key under organization name space
        Query checklistRef = Helper.clientOrgRef(context).child(organization).child("checklists");
        // Keeps the checklists node mirrored locally so this one-shot read can be served from the
        // cache while offline.
        checklistRef.keepSynced(true);
        checklistRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An absent node resolves with an empty list, not an error. Children that map to
                // null are skipped.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Checklist checklist = child.getValue(Checklist.class);
                        if (checklist != null) {
                            // The key is not stored inside the checklist value, so it is set from
                            // the snapshot key.
                            checklist.setKey(child.getKey());
                            checklistList.add(checklist);
                        }
                    }
                }
                task.setResult(checklistList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                task.setError(databaseError.toException());
            }
        });
        return task.getTask();
    }
}
