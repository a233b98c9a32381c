/*
 * Lists checklists by name, prefixed with their type when one is set, and narrows the list by a
 * text filter. The constructor keeps the full list in items and starts filteredItems as the same
 * list; count, item lookup and rows read filteredItems, and ChecklistFilter swaps in a new list of
 * matches and notifies the view. Each filter run starts again from the full list, so a query can
 * widen as well as narrow the result.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends ArrayAdapter<Checklist> {

    private List items;
    private List filteredItems;


    private ChecklistFilter filter = new ChecklistFilter();

    public ChecklistAdapter(Context context, int resource, List items) {
        // The list is not passed to ArrayAdapter, so its own storage stays empty and the overrides
        // below supply every count and item.
        super(context, resource);
        this.items = items;
        this.filteredItems = items;

    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Checklist getItem(int position) {
        return (Checklist)this.filteredItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Checklist checklist = getItem(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.checklist_row_view, parent, false);
        }

        // With no view holder, the label is looked up again on each bind.
        TextView label = (TextView) rowView.findViewById(AppResources.id.checklistLabel);

        if(checklist != null) {
            String labelTxt = checklist.getName();

            // An empty type shows the name alone; otherwise the type is prefixed, so type "Safety"
            // and name "Exits" give "Safety: Exits".
            if(checklist.getType().equals(""))
            {
                label.setText(labelTxt);
            }
            else
            {
                String displayTxt = checklist.getType() + ": " + labelTxt;
                label.setText(displayTxt);
            }
        }

        return rowView;
    }

    private class ChecklistFilter extends Filter {

        /**
         * Matching is a case-insensitive substring test on the name only; an empty query keeps
         * every checklist, since any string contains "".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterSeq = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();


            List filter = ChecklistAdapter.this.items;

            int count = filter.size();
            final ArrayList filteredList = new ArrayList(count);

            Checklist filterableString ;

            for(int i = 0; i < count; i++) {
                filterableString = (Checklist)filter.get(i);
                if(filterableString.getName().toLowerCase().contains(filterSeq)) {
                    filteredList.add(filterableString);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ChecklistAdapter.this.filteredItems = (ArrayList)results.values;
            ChecklistAdapter.this.notifyDataSetChanged();
        }
    }
}
