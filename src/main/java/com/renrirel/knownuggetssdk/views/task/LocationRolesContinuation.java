/*
 * Continues the location-role lookup started in onLocationsFetched. It adds each returned id, then
 * the current locationKey, to the static locationIds without duplicates. It then registers a
 * completed-feed listener on the view for every id in that list.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Iterator;

class LocationRolesContinuation implements Continuation<ArrayList<String>, Object> {
    final CompletedIssuesView view;

    LocationRolesContinuation(CompletedIssuesView controller) {
        this.view = controller;
    }

    public Object then(Task<ArrayList<String>> task) {
        if(task.getResult() != null) {
            Iterator iterator = (task.getResult()).iterator();

            while (iterator.hasNext()) {
                String locationId = (String) iterator.next();
                Log.d("setListenerLR", "" + locationId);
                // locationIds is static and only grows, so ids from earlier lookups are registered
                // again on each pass.
                if (CompletedIssuesView.locationIds != null && !CompletedIssuesView.locationIds.contains(locationId)) {
                    CompletedIssuesView.locationIds.add(locationId);
                }
            }
        }

        if(CompletedIssuesView.locationIds != null && !CompletedIssuesView.locationIds.contains(CompletedIssuesView.locationKey)) {
            CompletedIssuesView.locationIds.add(CompletedIssuesView.locationKey);
        }

        Iterator idIterator = CompletedIssuesView.locationIds.iterator();

        while(idIterator.hasNext()) {
            String id = (String)idIterator.next();
            this.view.setCompletedTaskLocationListener(id);
        }

        return null;
    }
}
