/*
 * Receives picks from the sort dialog. It writes the chosen TaskFilterSelection into FilterView's
 * sort holder and FilterValue.sort, and updates the sort label.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

import app.dialog.ItemFilterDialog
import android.app.Activity
import android.widget.TextView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.TaskFilterSelection

class SortFilterListener(private val selections: Array<TaskFilterSelection?>, private val view: TextView?,
                         private val filterView: FilterView) :
        ItemFilterDialog.OnItemSelectedListener {

    /**
     * Restores the label text and clears the holder and FilterValue.sort.
     */
    override fun onClearSelectionClicked() {
        // Clearing happens even when the label view is null, and it leaves the Reset label's alpha
        // as it was.
        selections[0] = null
        FilterValue.sort = null
        if (view != null) {
            view.text = (filterView.context as Activity).getString(AppResources.string.sort)
        }
    }

    /**
     * Non-TaskFilterSelection items are ignored. The holder and FilterValue are always written for
     * a match, but the label and Reset alpha change only when the label exists.
     */
    override fun onItemSelected(selectedItem: Any) {
        if (selectedItem is TaskFilterSelection) {
            selections[0] = selectedItem
            FilterValue.sort = selectedItem
            if (view != null) {
                view.text = selectedItem.name
                filterView.tvReset?.alpha = 1.0f
            }
        }
    }
}
