/*
 * Loads shared user forms for the signed-in user from the organization's forms branch of Firebase
 * Realtime Database, and marks form paths to stay synced on the device. Each read returns a Bolts
 * Task completed from a listener that removes itself on its first callback, so it behaves as a
 * single read. A missing or unshared single form cancels its task, while an empty organization
 * fails it with an exception. getUserFormUnderLocation runs its read after
 * FormViewHelper.fetchFormLocationId and takes the location key from NewFormListView's static
 * selectedLocationKey.
 */
package com.renrirel.knownuggetssdk.fbHelpers.forms;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.forms.NewFormListView;

import java.util.ArrayList;
import java.util.List;

public class FormSyncHelper {

    /**
     * Starts one getIndividualForm task per entry, in list order, and combines them with
     * whenAllResult. The combined task completes once every entry has completed, and it fails if
     * any entry failed, which happens only when the organization is empty.
     */
    public static Task<List<String>> getForms(Context context, ArrayList<UserForm> userFormsList) {
        ArrayList<Task<String>> tasks = new ArrayList<>();
        for (UserForm userForm : userFormsList) {
            Task<String> task = getIndividualForm(context, userForm.getKey());
            tasks.add(task);
        }
        return Task.whenAllResult(tasks);
    }

    /**
     * Reads no data. It marks forms/nuggets/<key> as keepSynced so the client keeps that
     * definition cached, then resolves at once with an empty string.
     */
    private static Task<String> getIndividualForm(Context context, String key) {
        TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);

        if(!organization.isEmpty()) {
            Helper.clientOrgRef(context)
                    .child(organization).child("forms")
                    .child("nuggets")
                    .child(key)
                    .keepSynced(true);
            tcs.setResult("");
        } else {
            tcs.setError(new Exception("organization is empty"));
        }

        return tcs.getTask();
    }

    public static Task<UserForm> getUserForm(Context context, String key) {
        TaskCompletionSource<UserForm> tcs = new TaskCompletionSource<>();

        String organization = DataUtils.getOrganization(context);

        if(!organization.isEmpty()) {
            DatabaseReference userFormRef = Helper.clientOrgRef(context)
                    .child(organization).child("forms")
                    .child("user_forms")
                    .child(Helper.getUserUid(context))
                    .child(key);
            userFormRef.keepSynced(true);

            // A persistent listener is attached but removed in its first callback, so exactly one
            // snapshot is handled.
            userFormRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    userFormRef.removeEventListener(this);

                    // Missing data, and a form that is absent or not shared, both cancel the task
                    // rather than fail it, so callers can check isCancelled separately from
                    // isFaulted.
                    if (dataSnapshot.getValue() == null) {
                        tcs.setCancelled();
                    } else {
                        UserForm userForm = dataSnapshot.getValue(UserForm.class);
                        if (userForm == null || !userForm.isIsShared()) {
                            tcs.setCancelled();
                        } else {
                            tcs.setResult(userForm);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    userFormRef.removeEventListener(this);
                    tcs.setError(databaseError.toException());
                }
            });
        } else {
            tcs.setError(new Exception("organization is empty"));
        }


        return tcs.getTask();
    }

    public static Task<ArrayList<UserForm>> getUserFormList(Context context) {

        TaskCompletionSource<ArrayList<UserForm>> task = new TaskCompletionSource<>();

        String organization = DataUtils.getOrganization(context);

        if(!organization.isEmpty()) {
            Query userFormsRef = Helper.clientOrgRef(context).child(organization).child("forms").child("user_forms").child(Helper.getUserUid(context));
            // Filters the user's forms to those whose isShared child equals true. keepSynced is
            // applied to the unfiltered parent, so all of the user's forms stay cached, whether
            // shared or not.
            Query sharedUserFormRef = userFormsRef.orderByChild("isShared").equalTo(true);
            userFormsRef.keepSynced(true);
            sharedUserFormRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    sharedUserFormRef.removeEventListener(this);

                    // The result is an empty list, not null, when no shared forms exist.
                    ArrayList<UserForm> userFormArrayList = new ArrayList<>();
                    if (dataSnapshot.getValue() != null) {

                        for (DataSnapshot child : dataSnapshot.getChildren()) {

                            UserForm userForm = child.getValue(UserForm.class);
                            if (userForm != null) {
                                // Each form's key comes from its child node key.
                                userForm.setKey(child.getKey());
                                userFormArrayList.add(userForm);
                            }
                        }

                        task.setResult(userFormArrayList);

                    } else {
                        task.setResult(userFormArrayList);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    sharedUserFormRef.removeEventListener(this);

                    task.setError(databaseError.toException());
                }
            });

        } else {
            task.setError(new Exception("organization is empty"));
        }

        return task.getTask();
    }

    public static Task<UserForm> getUserFormUnderLocation(Context context, String key) {
        TaskCompletionSource<UserForm> tcs = new TaskCompletionSource<>();

        String organization = DataUtils.getOrganization(context);

        // The read is chained after fetchFormLocationId. continueWith runs however that task ends,
        // including on error, and the organization was captured before the chain started.
        FormViewHelper.fetchFormLocationId(context).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {

                if(!organization.isEmpty()) {
                    // NewFormListView.selectedLocationKey is read when the continuation runs, not
                    // when this method is called.
                    DatabaseReference userFormRef = Helper.clientOrgRef(context)
                            .child(organization).child("forms")
                            .child("locationForms")
                            .child("user_forms")
                            .child(NewFormListView.selectedLocationKey)
                            .child(key);
                    userFormRef.keepSynced(true);

                    userFormRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            userFormRef.removeEventListener(this);

                            // Cancels or resolves under the same rules as getUserForm.
                            if (dataSnapshot.getValue() == null) {
                                tcs.setCancelled();
                            } else {
                                UserForm userForm = dataSnapshot.getValue(UserForm.class);
                                if (userForm == null || !userForm.isIsShared()) {
                                    tcs.setCancelled();
                                } else {
                                    tcs.setResult(userForm);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            userFormRef.removeEventListener(this);
                            tcs.setError(databaseError.toException());
                        }
                    });
                } else {
                    tcs.setError(new Exception("organization is empty"));
                }
                return null;
            }
        });

        return tcs.getTask();
    }
}
