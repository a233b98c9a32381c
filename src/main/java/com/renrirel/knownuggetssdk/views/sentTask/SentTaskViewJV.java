/*
 * Specialises SentIssueView to list the tasks the current user authored under
 * clientOrgRef/<organization>/nuggets/tasks. loadLatestFeedTime reads the newest such task once to
 * set latestCreatedAt, or marks the view empty when there is none. loadFeedPage loads the growing
 * page through the inherited childListener, and incident-type nuggets also get a live progress
 * listener. The state it sets (dataState, latestCreatedAt, page, queryListeners, valueListeners)
 * comes from the parent class.
 */
package com.renrirel.knownuggetssdk.views.sentTask;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SentTaskViewJV extends SentIssueView {

    public SentTaskViewJV(Context context) {
        super(context);
    }

    public SentTaskViewJV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SentTaskViewJV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadLatestFeedTime() {

        String organization = DataUtils.getOrganization(getContext());
        // Matching tasks share the same author value, so they are ordered by key and
        // limitToLast(1) keeps the one with the highest key.
        Query query = Helper.clientOrgRef(getContext())
                .child(organization)
                .child("nuggets")
                .child("tasks")
                .orderByChild("author")
                .equalTo(Helper.getUserUid())
                .limitToLast(1);

        query.keepSynced(true);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Removed on the first callback, which makes this a one-time read.
                query.removeEventListener(this);
                // No task by this user: the data state becomes 0, the status timer stops and the
                // status view is switched to its flag combination for that case.
                if(snapshot.getValue() == null){
                    dataState = 0;
                    cancelStatusTimer();
                    updateStatusView(false,true,false,false);
                    return;
                }
                for (DataSnapshot item: snapshot.getChildren()) {
                    if (item != null) {
                        try {
                            // Only map-shaped children are parsed. Other values leave
                            // latestCreatedAt as it was; a parse failure falls back to createdAt.
                            if (item.getValue() != null && item.getValue().getClass() == HashMap.class) {
                                FeedItemModel feedItemModel = item.getValue(FeedItemModel.class);
                                if (feedItemModel != null) {
                                    latestCreatedAt = feedItemModel.getCreatedAt();
                                }
                            }
                        } catch (Exception e) {
                            if (item.child("createdAt").getValue() instanceof Number) {
                                latestCreatedAt = ((Number) item.child("createdAt").getValue()).longValue();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                query.removeEventListener(this);
            }
        });

    }

    @Override
    protected void loadFeedPage() {

        String organization = DataUtils.getOrganization(getContext());
        Query query = Helper.clientOrgRef(getContext())
                .child(organization)
                .child("nuggets")
                .child("tasks")
                .orderByChild("author")
                .equalTo(Helper.getUserUid())
                .limitToLast(page * 10);
        query.keepSynced(true);
        if(page > 1) showLoadMore();
        query.addChildEventListener(childListener);
        // Queries are recorded only when the map exists, but the listener is attached either way.
        if(queryListeners !=null )queryListeners.put(query,childListener);

    }

    @Override
    protected void setListenrForIssueStatus(Nugget nugget) {

        // The parent's status handling runs first; incident-type nuggets then also follow their
        // progress child.
        super.setListenrForIssueStatus(nugget);

        if (nugget == null)
            return;

        if (isIncidentType(nugget)) {

            String organization = DataUtils.getOrganization(getContext());

            Query query = Helper.clientOrgRef(getContext())
                    .child(organization)
                    .child("nuggets")
                    .child(nugget.getClassificationType())
                    .child(nugget.getKey())
                    .child("progress");
            query.keepSynced(true);

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // The progress value must be a String, since it is cast directly and
                        // copied into both status and progress before the list row is refreshed.
                        nugget.setStatus((String) dataSnapshot.getValue());
                        nugget.setProgress((String) dataSnapshot.getValue());
                        onChildChanged(nugget);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };

            if (valueListeners != null)
                valueListeners.put(query, valueEventListener);
            query.addValueEventListener(valueEventListener);
        }
    }

    @Override
    protected void postTabEvent(String tab) {
        super.postTabEvent(tab);

        // Matching is case-insensitive, and the event is posted after the parent's handling of the
        // tab.
        if (tab.equalsIgnoreCase("tasklist"))
            EventBus.getDefault().post(new BubbleEvent("TASKS", true));
    }
}
