/*
 * Receives picks from an item filter dialog and stores the chosen ConfigLocation in slot 0 of a
 * one-element array whose reference is shared with whoever set the fields, so the caller reads the
 * choice without a return value. Null picks and objects that are not a ConfigLocation are ignored.
 * The label is only touched when one was set.
 */
package com.renrirel.knownuggetssdk.views.sentTask;

import app.dialog.ItemFilterDialog;

import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;

class LocationSelectionListener implements ItemFilterDialog.OnItemSelectedListener {
    ConfigLocation[] selection;
    TextView locationLabel;
    SentIssueView owner;
    @Override
    public void onItemSelected(Object object) {
        if (object == null) {
            return;
        }

        if (!(object instanceof ConfigLocation)) {
            return;
        }

        selection[0] = (ConfigLocation) object;
        if (locationLabel != null) {
            locationLabel.setText(selection[0].getName());
        }
    }

    @Override
    public void onClearSelectionClicked() {
        // Clearing empties slot 0 and resets the label.
        selection[0] = null;
        if (locationLabel != null) {
            locationLabel.setText(owner.getContext().getString(AppResources.string.all_locations));
        }
    }
}
