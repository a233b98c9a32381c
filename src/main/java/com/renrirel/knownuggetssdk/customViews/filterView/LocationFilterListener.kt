/*
 * Receives picks from the location dialog. It writes the chosen ConfigLocation into FilterView's
 * one-slot holder and FilterValue.location, and updates the location label.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

import app.dialog.ItemFilterDialog
import android.app.Activity
import android.widget.TextView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation

class LocationFilterListener(private val locations: Array<ConfigLocation?>, private val view: TextView?,
                             private val filterView: FilterView) :
        ItemFilterDialog.OnItemSelectedListener {
    /**
     * When the label view is null, clearing changes nothing, not even the holder or FilterValue.
     */
    override fun onClearSelectionClicked() {
        if (view != null) {
            FilterValue.location = null
            locations[0] = null
            view.text = (filterView.context as Activity).getString(AppResources.string.all_locations)
        }
    }

    /**
     * Non-ConfigLocation items are ignored. The holder and FilterValue are written even without a
     * label, but Reset is lit only when the label exists.
     */
    override fun onItemSelected(selectedItem: Any) {
        if (selectedItem is ConfigLocation) {
            locations[0] = selectedItem
            FilterValue.location = selectedItem
            if (view != null) {
                view.text = selectedItem.name
                filterView.tvReset?.alpha = 1.0f
            }
        }
    }


}
