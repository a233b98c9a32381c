/*
 * Holds the super-home header row view and has no binding logic of its own.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SuperHomeHeaderVH(itemView : View) : RecyclerView.ViewHolder(itemView)
