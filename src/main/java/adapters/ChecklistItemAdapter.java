/*
 * Shows each checklist item as a labelled checkbox and writes the user's ticks back to the item
 * objects in the list given to the constructor. Count, item lookup and rows read that list
 * directly; ArrayAdapter's own storage stays empty because the list is not passed to it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.ChecklistItem;

import java.util.List;

public class ChecklistItemAdapter extends ArrayAdapter<ChecklistItem> {

    private List items;

    public ChecklistItemAdapter(Context context, int resource, List items) {
        super(context, resource);
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ChecklistItem getItem(int position) {
        return (ChecklistItem)this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChecklistItem item = (ChecklistItem)this.items.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.checklist_item_row_view, parent, false);
        }

        CheckBox checkBox = (CheckBox) rowView.findViewById(AppResources.id.checklistItemBox);
        checkBox.setText(item.getName());
        // The old listener is cleared before setChecked, so restoring this item's state on a
        // recycled row does not fire a listener still bound to the item that row showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both branches record the new state on the item and store it back at the same
                // position, so the list holds the ticked state after the row scrolls away.
                if(b)
                {
                    item.setChecked(true);
                    ChecklistItemAdapter.this.items.set(position, item);
                }
                else
                {
                    item.setChecked(false);
                    ChecklistItemAdapter.this.items.set(position, item);
                }
            }
        });

        return rowView;
    }
}
