/*
 * Runs after a task that yields a list of image strings. If the list is non-empty, it writes a new
 * history remark under the organization's sharedTaskProgress for this nugget and position. The
 * remark holds progress, remarks, creation time, user id and the images. After a successful save,
 * HistorySavedListener, which reads this object's fields, may go on to update the shared progress.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HistoryRemarkContinuation implements Continuation {

    final Context context;
    final Nugget nugget;
    final int position;
    final String progress;
    final String remarks;

    HistoryRemarkContinuation(Context context, Nugget nugget, int position, String progress, String remarks) {
        this.context = context;
        this.nugget = nugget;
        this.position = position;
        this.progress = progress;
        this.remarks = remarks;
    }

    @Override
    public Object then(Task task) {
        // An empty image list writes nothing and still returns null.
        if (!(((List<String>) task.getResult()).isEmpty())) {
            String orgKey = DataUtils.getOrganization(context);
            // push() creates a new child key under historyRemarks, so each call adds an entry
            // instead of overwriting one.
            DatabaseReference historyRemarkRef = Helper.clientOrgRef(context)
                    .child(orgKey).child("sharedTaskProgress")
                    .child(nugget.getKey())
                    .child(Integer.toString(position))
                    .child("historyRemarks").push();

            Map<String, Object> history = new HashMap<>();
            // progress is optional, but remarks must not be null because isEmpty is called on it.
            if (progress != null) {
                history.put("progress", progress);
            }
            if (!remarks.isEmpty()) {
                history.put("remarks", remarks);
            }
            history.put("createdAt", new Date().getTime());
            history.put("userId", Helper.getUserUid(context));
            // The image list from the previous task is stored as the images value.
            history.put("images", task.getResult());

            historyRemarkRef.setValue(history)
                    .addOnSuccessListener(new HistorySavedListener(this))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
        }
        return null;
    }


}
