/*
 * Holds a pinned-item row view for RecyclerView, with no fields or binding logic of its own.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PinnedNuggetVH extends RecyclerView.ViewHolder {
    public PinnedNuggetVH(@NonNull View itemView) {
        super(itemView);
    }
}
