package com.renrirel.knownuggetssdk.views.nugget;

import android.view.View;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

/**
 * Item click handler for RecyclerViewItemTouchListener. It opens the clicked item like
 * onItemClicked, and does nothing when the adapter, item or listener is missing.
 */
class MyNuggetsView$3 implements RecyclerViewItemTouchListener.ClickListener {
    MyNuggetsView myNuggetsView;

    @Override
    public void onClick(View view, int position) {
        if (MyNuggetsView.getAdapter(this.myNuggetsView) != null && MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position) != null && MyNuggetsView.getListener(this.myNuggetsView) != null) {
            Helper.recordNuggetOpenEvent(this.myNuggetsView.getContext(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).getNugget().getKey(), "MyNugget");
            MyNuggetsView.getListener(this.myNuggetsView).nuggetSelected(MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).getNugget(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).getAuthor(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).isBookmarked(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).isLiked());
        }

    }

    /**
     * Long presses do nothing here.
     */
    @Override
    public void onLongClick(View view, int position) {
    }
}
