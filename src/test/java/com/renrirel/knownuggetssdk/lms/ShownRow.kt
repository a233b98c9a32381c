package com.renrirel.knownuggetssdk.lms

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session

/** The row at [position] as the screen's window lays it out: the list scrolled to it first, as a user does. */
fun RecyclerView.shownRow(position: Int): View {
    scrollToPosition(position)
    Session.idle()
    return checkNotNull(findViewHolderForAdapterPosition(position)) { "row $position is not on the screen" }.itemView
}
