/*
 * Shows checklist items as checkboxes and writes each tick straight back into the ChecklistItem
 * objects of the list it was given. The caller can then read the checked state from that list
 * afterwards. The count and items come from that list rather than the superclass, which holds
 * none.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.ChecklistItem;

import java.util.List;

public class ChecklistItemAdapter extends ArrayAdapter<ChecklistItem> {

    private List<ChecklistItem> checklistItems;

    public ChecklistItemAdapter(Context context, int resourceId, List<ChecklistItem> items){
        super(context, resourceId);
        checklistItems = items;
    }

    @Override
    public @NonNull View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final ChecklistItem item = checklistItems.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.checklist_item_row_view, parent, false);
        }

        CheckBox itemBox = convertView.findViewById(R.id.checklistItemBox);
        itemBox.setText(item.getName());
        // Clearing the listener first keeps setChecked on a recycled row from firing the previous
        // item's listener and overwriting that item's state.
        itemBox.setOnCheckedChangeListener(null);
        itemBox.setChecked(item.isChecked());
        // The new listener captures this row's item and position, so each rebind after recycling
        // replaces both.
        itemBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets the flag on the same object and stores it back at its position in the list.
                if(isChecked) {
                    item.setChecked(true);
                    getChecklistItems().set(position, item);
                } else {
                    item.setChecked(false);
                    getChecklistItems().set(position, item);
                }
            }

        });

        return convertView;

    }

    @Override
    public ChecklistItem getItem(int position) {
        return checklistItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return checklistItems.size();
    }

    private List<ChecklistItem> getChecklistItems() {
        return checklistItems;
    }

}
