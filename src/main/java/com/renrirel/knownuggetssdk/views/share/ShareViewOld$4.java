package com.renrirel.knownuggetssdk.views.share;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.groupObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ShareViewOld$4 implements Continuation<List<Group>, Object> {

    ShareViewOld shareView;

    @Override
    public Object then(Task<List<Group>> task) {
        // Pending callbacks are removed first so that nothing queued earlier runs after the result
        // has arrived.
        ShareViewOld.callCancelPendingCallbacks(shareView);
        ShareViewOld.callHideProgress(shareView);
        if (task.isCancelled() || task.isFaulted()) {
            ShareViewOld.callShowToast(shareView, shareView.getContext().getString(R.string.error_occured));
        } else {
            List result = task.getResult();
            // The result list is sorted in place by case-sensitive name before it is wrapped.
            Collections.sort(result, new Comparator<Group>() {
                @Override
                public int compare(Group group1, Group group2) {
                    return group1.getName().compareTo(group2.getName());
                }
            });
            // Groups are appended to the existing list. An empty result leaves the list empty, and
            // setupGroupAdapter then shows the no-groups message.
            for (int i = 0; i < result.size(); i++) {
                groupObject g = new groupObject();
                g.setGroupName((Group) result.get(i));
                g.setSelected(false);
                ShareViewOld.groupsOf(shareView).add(g);
            }
            ShareViewOld.callSetupGroupAdapter(shareView);
        }
        return null;
    }
}
