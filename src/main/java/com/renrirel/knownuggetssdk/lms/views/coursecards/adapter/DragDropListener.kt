/*
 * Handles drag events for the drag-and-drop quiz. On ACTION_DROP it works out the target list and
 * row from the target view's id or tag. It then marks the dragged source model as answered, stores
 * that model in the target row's sourceValue and refreshes both adapters through updateList.
 * Models are changed in place, because getList copies only the list and not its items. For any
 * other event, the dragged view is made visible again until this instance has seen a drop.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.adapter

import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R

class DragDropListener : View.OnDragListener {

    /**
     * Set on the first drop this instance receives and not cleared anywhere in this class, so
     * after that the final block leaves the dragged view as it is.
     */
    private var isDropped = false

    override fun onDrag(v: View, event: DragEvent): Boolean {

        // Only drops change data; every other action skips to the visibility block and returns
        // true, which Android requires on ACTION_DRAG_STARTED for this view to keep receiving the
        // drag.
        if (event.action == DragEvent.ACTION_DROP) {
            isDropped = true
            val view = event.localState as View?
            val recyclerView: RecyclerView
            var positionDrop = -1
            // The drop target is either one of the two lists or a row frame inside a list; only
            // the row case has an index, read from its tag.
            if (v.id == R.id.recycler_view_1) {
                recyclerView = v.rootView.findViewById<View>(R.id.recycler_view_1) as RecyclerView
            } else if (v.id == R.id.recycler_view_2) {
                recyclerView = v.rootView.findViewById<View>(R.id.recycler_view_2) as RecyclerView
            } else {
                recyclerView = (v.parent) as RecyclerView
                // substring(1) reads the digits after the side letter, e.g. tag "R13"
                // gives 13.
                positionDrop = Integer.parseInt(((v.tag) as String).substring(1))
            }

            if (v.tag == null) return false
            // A tag containing "L" marks a left-side (source) row, so drops onto sources are
            // refused.
            if ((v.tag as String).contains("L")) return false

            // Dropped: move the source item into the drop target's list
            if (view != null) {

                // Any failure here, such as a bad tag, a failed cast or an index out of range, is
                // only printed, and the event still returns true.
                try {
                    val decodeGroup =
                        (view.parent) as RecyclerView  // Recycler view where it is dragging from
                    val adapterSource = decodeGroup.adapter as QuizDragDropAdapter?  //Source Adapter
                    val positionSource =
                        Integer.parseInt((view.tag as String).substring(1)) // Source Position
                    val listSource = adapterSource?.getList()
                    val sourceValue = listSource?.get(positionSource)
                    if (sourceValue != null) {
                        // A source that is already placed cannot be dropped again. Otherwise it is
                        // marked answered, which the drag-drop adapter's bind shows as an
                        // INVISIBLE row.
                        if (sourceValue.isAnswered) {
                            return false
                        } else {
                            sourceValue.isAnswered = true
                        }
                    }

                    val adapterDrop = recyclerView.adapter as QuizDragDropAdapter?
                    val list = adapterDrop?.getList()
                    if (list != null) {
                        val dropValue = list[positionDrop]
                        if (dropValue != null) {
                            // If the slot already holds a source, its id goes to onItemUnselect so
                            // the listener can free it before the new source replaces it.
                            val existingValue = dropValue.sourceValue
                            if (existingValue != null && adapterSource != null) {
                                adapterSource.unselectSource(existingValue.id)
                            }
                            dropValue.sourceValue = sourceValue
                        }
                    }

                    // Both adapters get their copied lists back and rebind one row each; each
                    // updateList also calls onItemDropped, so one drop notifies the listener
                    // twice.
                    if (listSource != null) {
                        adapterSource!!.updateList(listSource, positionSource)
                    }
                    if (list != null) {
                        adapterDrop!!.updateList(list, positionDrop)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Not dropped: show the dragged view again
        if (!isDropped && event.localState != null) {
            (event.localState as View).visibility = View.VISIBLE
        }
        return true
    }
}
