/*
 * Backs a user search list in which a filter keeps users whose combined name string starts with
 * the typed text and shows them as rows with name, designation and avatar. Three lists share the
 * work: _Alldata is the full source, performFiltering builds _Suggestion from it, and
 * publishResults copies the result into _data. getCount, getItem and getView all read _data. The
 * ArrayAdapter superclass is given no objects, so its own list stays empty and every read goes
 * through the overridden methods.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.userObject;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<userObject> {

    /**
     * Full set of users searched by the filter, filled from the constructor list and changed by
     * addObject and removeObject.
     */
    private List<userObject> _Alldata;
    private List<userObject> _Suggestion;
    /**
     * Rows currently shown; it starts with every user and is replaced on each filter result.
     */
    private List<userObject> _data;


    public SearchAdapter(Context context, int textViewResourcedId, List<userObject> objects) {
        super(context, textViewResourcedId);
        _Alldata = new ArrayList<userObject>(objects);
        _Suggestion = new ArrayList<userObject>();
        _data = new ArrayList<userObject>(objects);

    }

    /**
     * Only the search source changes here; the shown rows stay as they are until the next filter
     * pass.
     */
    public void addObject (userObject uObject) {
        _Alldata.add(uObject);
    }

    public void removeObject (userObject uObject) {
        _Alldata.remove(uObject);
    }

    @Override
    public userObject getItem(int index) {
        return _data.get(index);
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class MyViewHolder {
        public MyViewHolder(View convertView) {
            userName = (TextView) convertView.findViewById(R.id.userName);
            avatarUser = (SimpleDraweeView) convertView.findViewById(R.id.avatarUser);
            checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            designation = (TextView) convertView.findViewById(R.id.userDesignation);
        }

        TextView userName;
        SimpleDraweeView avatarUser;
        TextView designation;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        userObject user = getItem(position);
        MyViewHolder myViewHolder;

        if(convertView == null) {

            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_rowview, parent, false);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        // The layout's checkbox is hidden on every row, recycled ones included.
        myViewHolder.checkBox.setVisibility(View.GONE);
        myViewHolder.userName.setText(user.getUser().getFirstName() + " " + user.getUser().getLastName());
        // A non-empty department is added in parentheses, so "Designer" and "Sales" give "Designer
        // (Sales)"; an empty department shows only "Designer".
        String desig = !user.getUser().getDepartment().equals("") ? user.getUser().getDesignation() + " (" + user.getUser().getDepartment() + ")" : user.getUser().getDesignation();
        myViewHolder.designation.setText(desig);

        // Avatar loading errors are caught and printed, so a failing image still leaves the row
        // filled in and returned.
        try {

            ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.avatarUser, user.getUser().getAvatar());

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // As Android's Filter arranges, performFiltering runs on a worker thread and
        // publishResults runs on the UI thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    // Each pass fills a fresh suggestion list, so a list already handed to
                    // publishResults is never changed.
                    _Suggestion = new ArrayList<userObject>();

                    for (userObject user : _Alldata) {
                        // The tested string is the first name, the last name, then the
                        // getFirstName(false) and getLastName(false) forms, joined by spaces.
                        String namestring = user.getUser().getFirstName() + " " + user.getUser().getLastName() + " " + user.getUser().getFirstName(false) + " " + user.getUser().getLastName(false);

                        // Matching ignores case but only tests the start of the whole string, so
                        // "jo" matches "John Smith ..." while "smith" does not.
                        if (namestring.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            _Suggestion.add(user);
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = _Suggestion;
                    filterResults.count = _Suggestion.size();
                    return filterResults;
                } else {
                    // A null constraint returns empty results, which publishResults treats as a
                    // request to show every user.
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is cleared first, so a non-null constraint with no matches leaves
                // no rows.
                _data.clear();
                if (results != null && results.count > 0) {
                    List<?> result = (List<?>) results.values;
                    for (Object object : result) {
                        // Anything in the result list that is not a userObject is skipped.
                        if (object instanceof userObject) {
                            _data.add((userObject) object);
                        }
                    }
                } else if (constraint == null) {
                    _data.addAll(_Alldata);
                }

                notifyDataSetChanged();
            }

            @Override
            public String convertResultToString(Object resultValue) {

                // Returns the same four-part name string that is used for matching.
                userObject resultUser = (userObject) resultValue;
                String namestring = resultUser.getUser().getFirstName() + " " + resultUser.getUser().getLastName() + " " + resultUser.getUser().getFirstName(false)+ " " + resultUser.getUser().getLastName(false);
                return namestring;
            }
        };
    }


}
