/*
 * Shows a searchable list of users, each row with name, designation and avatar. The constructor
 * copies the given list twice: allItems is the fixed source for filtering, and items is what
 * getCount, getItem and getView read. A filter run builds its matches on a worker thread, then
 * replaces the contents of items on the UI thread and notifies the list. Because both lists are
 * copies, later changes to the caller's list do not reach the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.userObject;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * User list with a name filter. allItems keeps the full set, items holds what is currently shown,
 * and filteredItems holds a fresh list for each filter run.
 */
public class UserAdapter extends ArrayAdapter {
    private List allItems;
    private List items;
    private List filteredItems;

    public UserAdapter(Context context, int resource, List items) {
        // The base ArrayAdapter gets no list, so its own storage stays empty and every count and
        // lookup goes through the overrides here.
        super(context, resource);
        this.allItems = new ArrayList(items);
        this.filteredItems = new ArrayList();
        this.items = new ArrayList(items);
    }

    private class UserViewHolder {
        TextView name;
        TextView designation;
        CheckBox checkBox;
        SimpleDraweeView avatar;

        public UserViewHolder(View view) {
            this.name = view.findViewById(AppResources.id.userName);
            this.avatar = view.findViewById(AppResources.id.avatarUser);
            this.checkBox = view.findViewById(AppResources.id.checkBox);
            this.designation = view.findViewById(AppResources.id.userDesignation);
        }
    }


    @Override
    public int getCount() {
        // The count reflects the current filter result, not the full set.
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final userObject item = getItem(position);
        final UserViewHolder h;
        final UserViewHolder hh;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(AppResources.layout.user_rowview, parent, false);
            UserViewHolder holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
            hh = holder;
        } else {
            hh = ((UserViewHolder) convertView.getTag());
        }
        h = hh;
        // The checkbox is hidden on every row.
        h.checkBox.setVisibility(View.GONE);
        h.name.setText(item.getUser().getFirstName() + " " + item.getUser().getLastName());

        String designation;

        // A non-empty department is appended in brackets, so designation "Engineer" and department
        // "Sales" give "Engineer (Sales)". An empty department shows the designation alone.
        if (!item.getUser().getDepartment().equals("")) {
            designation = item.getUser().getDesignation() + " (" + item.getUser().getDepartment() + ")";
        } else {
            designation = item.getUser().getDesignation();
        }

        h.designation.setText(designation);

        // A failed avatar load is printed and swallowed so that the row still shows its text.
        try {
            ImageLoaderUtils.setProgressiveFeedImage(h.avatar, item.getUser().getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, and every one of them shares this adapter's filteredItems
        // and items.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                if (charSequence != null) {
                    // A fresh list on each run means the next run cannot change a result already
                    // handed to publishResults.
                    filteredItems = new ArrayList();
                    for (userObject user : (List<userObject>) allItems) {
                        // The text to match is first name, last name, getFirstName(false) and
                        // getLastName(false), joined by spaces. Only its start is compared,
                        // ignoring case: for first name "Sam" and last name "Reed", the query "sa"
                        // matches but "reed" does not.
                        String str = user.getUser().getFirstName() + " " + user.getUser().getLastName() + " " + user.getUser().getFirstName(false) + " " + user.getUser().getLastName(false);
                        if (str.toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                            filteredItems.add(user);
                        }
                    }
                    FilterResults filteredList = new FilterResults();
                    filteredList.values = filteredItems;
                    filteredList.count = filteredItems.size();
                    return filteredList;
                }
                // A null query gives empty results, with count 0 and null values.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // items is cleared first. A query with no matches therefore leaves the list empty,
                // while a null query refills it from allItems.
                items.clear();
                if (results != null && results.count > 0) {
                    for (Object obj : (List) results.values) {
                        // Only userObject entries are copied back into the shown list.
                        if (obj instanceof userObject) {
                            items.add((userObject) obj);
                        }
                    }
                } else if (charSequence == null) {
                    items.addAll(allItems);
                }
                notifyDataSetChanged();
            }

            @Override
            public String convertResultToString(Object resultValue) {
                // Returns the same joined text that performFiltering matches against.
                userObject user = ((userObject) resultValue);
                return user.getUser().getFirstName() + " " + user.getUser().getLastName() + " " + user.getUser().getFirstName(false) + " " + user.getUser().getLastName(false);
            }
        };
    }

    @Override
    public userObject getItem(int i) {
        // The cast is unchecked, and the index refers to the currently filtered list.
        return (userObject) items.get(i);
    }

}
