package com.renrirel.knownuggetssdk.views.nugget;

import android.content.DialogInterface;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;

/**
 * Positive-button action of the delete confirmation. It removes the nugget at the captured
 * position locally, then through Helper.removeNugget.
 */
class MyNuggetsView$7$2 implements DialogInterface.OnClickListener {
    final MyNuggetsView$7 deleteClickListener;

    MyNuggetsView$7$2(MyNuggetsView$7 deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Returns with no change when the adapter or its list is missing or empty.
        if (MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView) == null || MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems() == null || MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems().isEmpty()) {
            return;
        }
        // The position was captured when the sheet opened, but it is resolved only now, at confirm
        // time.
        FeedListItem item = MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItem(this.deleteClickListener.position);
        if (item == null || item.getNugget() == null) {
            return;
        }
        MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems().remove(item);
        // An emptied list shows no_content_in_list. Otherwise the adapter is notified to redraw.
        if (MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems().isEmpty()) {
            MyNuggetsView.showNoList(this.deleteClickListener.myNuggetsView, AppResources.string.no_content_in_list);
        } else {
            MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).notifyDataSetChanged();
        }
        Helper.removeNugget(this.deleteClickListener.myNuggetsView.getContext(), item.getNugget(), "general");
    }
}
