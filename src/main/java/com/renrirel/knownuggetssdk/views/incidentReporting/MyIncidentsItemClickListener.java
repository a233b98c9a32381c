/*
 * Click handler for RecyclerViewItemTouchListener whose tap and long-press callbacks both do
 * nothing, so attaching it leaves item touches without effect.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.view.View;

import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

class MyIncidentsItemClickListener implements RecyclerViewItemTouchListener.ClickListener {

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
