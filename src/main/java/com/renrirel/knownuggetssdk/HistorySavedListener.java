/*
 * Runs after a history remark is saved. It updates the shared task progress only when progress
 * parses to a positive integer, for example "40" but not "0" or "-5".
 */
package com.renrirel.knownuggetssdk;

import com.google.android.gms.tasks.OnSuccessListener;

class HistorySavedListener implements OnSuccessListener<Void> {

    private final HistoryRemarkContinuation owner;

    HistorySavedListener(HistoryRemarkContinuation owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // A non-numeric progress string makes Integer.valueOf throw a NumberFormatException.
        if (owner.progress != null && Integer.valueOf(owner.progress) > 0) {
            Helper.updateSharedTaskProgress(owner.context,
                    owner.nugget,
                    owner.position,
                    owner.progress)
                    .onSuccess(new ProgressUpdateContinuation(this));
        }
    }
}
