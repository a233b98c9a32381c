/*
 * Shows checklists as one-line labels and narrows them with a name filter. The superclass is given
 * no items; getCount and getItem instead read filteredChecklist. That list starts as the full list
 * and is replaced by each filter result. The filter always searches the full checklist, so
 * successive queries do not compound.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends ArrayAdapter<Checklist> {

    private List<Checklist> checklist;
    private List<Checklist> filteredChecklist;
    /**
     * One filter per adapter, returned by getFilter for a search field to drive.
     */
    private ItemFilter mFilter = new ItemFilter();

    public ChecklistAdapter(Context context, int resourceId, List<Checklist> items){
        // Items are not passed up, so ArrayAdapter's own add, remove and clear do not change what
        // is shown.
        super(context, resourceId);
        checklist = items;
        filteredChecklist = items;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Checklist item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.checklist_row_view, parent, false);
        }

        // Looked up on every bind, since no holder is kept.
        TextView checklistLabel = convertView.findViewById(R.id.checklistLabel);

        if (item != null){
            String name = item.getName();

            // A non-empty type is prefixed. For example, type Safety and name Exit show as Safety:
            // Exit.
            if (!item.getType().equals("")){
                name = item.getType() + ": " + name;
            }

            checklistLabel.setText(name);
        }

        return convertView;

    }

    @Override
    public Checklist getItem(int position) {
        return filteredChecklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return filteredChecklist.size();
    }

    @Override
    public @NonNull
    Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        /**
         * Filter runs this on a worker thread and publishResults on the UI thread. Matching is a
         * case-insensitive substring test on the name only, not the type prefix. An empty query
         * matches every item, since every string contains the empty string.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Always starts from the unfiltered list.
            List<Checklist> list = checklist;
            int count = list.size();
            final ArrayList<Checklist> nlist = new ArrayList<>(count);
            String filterableString;

            for (int i = 0; i < count; i++) {
                Checklist item = list.get(i);
                filterableString = item.getName();

                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(item);
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new list and redraws. The full list stays in checklist for the next
            // query.
            filteredChecklist = (ArrayList<Checklist>) results.values;
            notifyDataSetChanged();
        }

    }

}
