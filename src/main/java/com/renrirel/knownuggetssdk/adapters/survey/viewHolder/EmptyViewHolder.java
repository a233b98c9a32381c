/*
 * Wraps a row view with no binding of its own, for rows that the survey and shift adapters create
 * without a specific type.
 */
package com.renrirel.knownuggetssdk.adapters.survey.viewHolder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
