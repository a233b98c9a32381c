/*
 * Keeps the Context of the item view captured at construction so subclasses can read it through
 * getContext.
 */
package com.renrirel.knownuggetssdk.adapters.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseVH extends RecyclerView.ViewHolder {

    private Context context;

    public BaseVH(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    protected Context getContext() {
        return context;
    }
}
