/*
 * Handles taps on rows of a responses detail list. A tap reaches into its owner's adapter and
 * checks for a timestamp at that row before it touches the owner's listener. Long presses do
 * nothing.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.view.View;

import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import app.forms.DraftFormAdapter;

class ResponsesDetailListViewItemClickListener implements RecyclerViewItemTouchListener.ClickListener {
    /**
     * Must be set before the first tap, because onClick reaches the owner only through
     * ResponsesDetailListView's static accessors.
     */
    ResponsesDetailListView owner;

    @Override
    public void onClick(View view, int position) {
        // The adapter is read from the owner at each tap, not from the tapped view.
        DraftFormAdapter adapter = ResponsesDetailListView.adapterOf(this.owner);
        // Taps are ignored when there is no adapter or no timestamp at that position.
        if (adapter != null && adapter.getTimeStampAt(position) != null) {
            ResponsesDetailListView.listenerOf(this.owner);
        }
    }

    @Override
    public void onLongClick(View view, int position) {
    }
}
