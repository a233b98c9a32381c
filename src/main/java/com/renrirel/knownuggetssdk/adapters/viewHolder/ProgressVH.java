/*
 * Holds a loading row and makes its llProgress view visible as soon as the holder is built.
 */
package com.renrirel.knownuggetssdk.adapters.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

public class ProgressVH extends RecyclerView.ViewHolder {

    public ProgressVH(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
    }


}
