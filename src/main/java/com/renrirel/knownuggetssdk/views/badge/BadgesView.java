/*
 * Shows the user's badges in a grid. The two-argument constructor requires the Context to
 * implement OnBadgeViewInteractionListener. It inflates the grid layout, binds a BadgeAdapter over
 * the shared badges list, then starts an asynchronous Helper.getBadges fetch whose continuation
 * fills that list and refreshes the adapter. A tap on a grid cell is passed back to the listener
 * as the tapped Badge.
 */
package com.renrirel.knownuggetssdk.views.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Badge;

import adapters.BadgeAdapter;

import java.util.ArrayList;
import java.util.List;

public class BadgesView extends RelativeLayout {

    private OnBadgeViewInteractionListener listener;
    private BadgeAdapter adapter;
    /**
     * This list is owned by this view and handed to the adapter. The fetch callback appends into
     * it in place, so the adapter and this field must keep referring to the same list object.
     */
    private List badges = new ArrayList();

    public BadgesView(Context context) {
        super(context);
    }

    public BadgesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (context instanceof OnBadgeViewInteractionListener) {
            listener = (OnBadgeViewInteractionListener) getContext();

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBadgeViewInteractionListener");
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(AppResources.layout.view_badgesgrid, this, true);

        GridView badgeGrid = findViewById(AppResources.id.badge_grid);

        // The adapter is bound before the fetch starts, so the grid stays empty until the
        // continuation adds results and calls notifyDataSetChanged.
        adapter = new BadgeAdapter(getContext(), 0, badges);

        badgeGrid.setAdapter(adapter);

        // continueWith runs the callback whether the task succeeds or faults. The callback returns
        // null because no later step reads its value.
        Helper.getBadges(getContext())
                .continueWith(new Continuation<List<Badge>, Object>() {
                    @Override
                    public Object then(Task<List<Badge>> task) throws Exception {
                        // A faulted fetch leaves the grid empty and is reported through
                        // OnBadgesLoaded, as an empty result is.
                        if (!task.isFaulted()) {


                            // OnBadgesLoaded fires for an empty result or a failed fetch; a
                            // non-empty result just fills the grid.
                            if (task.getResult().size() > 0) {

                                badges.addAll(task.getResult());
                                adapter.notifyDataSetChanged();
                            }else {
                                listener.OnBadgesLoaded();
                            }
                        } else {
                            listener.OnBadgesLoaded();
                        }
                        return null;
                    }
                });


        badgeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter's items, which are the badges the fetch
                // callback appended.
                listener.OnBadgeSelected(adapter.getItem(position));
            }
        });
    }


    public interface OnBadgeViewInteractionListener {

        public void OnBadgeSelected(Badge badge);

        public void OnBadgesLoaded();
    }
}
