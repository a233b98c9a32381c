/*
 * Adapts a list of User objects to RecyclerView rows and filters them by name, department or
 * designation. It keeps two lists: allUsers, which filtering searches and selection scans read,
 * and displayedUsers, the rows being bound. setUsers points both fields at the same list, and
 * filtering replaces only displayedUsers. Selection is stored on each User through setSelected, so
 * it survives filtering. onSelected toggles a user, reports it to the listener and, in multiSelect
 * or sentToNextForm mode, can finish the hosting Activity with the selection as its result.
 */
package com.renrirel.knownuggetssdk.views.share.adpaters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.share.viewHolders.UserVH;

import java.util.ArrayList;
import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<UserVH> implements Filterable {
    private boolean selectable;
    /**
     * Taken from the parent in onCreateViewHolder and cast to Activity in onSelected, so rows must
     * be created under an Activity context before any selection.
     */
    private Context context;
    private List displayedUsers = new ArrayList<User>();
    private List allUsers = new ArrayList<User>();
    /**
     * The new selection state from the most recent toggle in onSelected.
     */
    private boolean lastSelected;
    private OnUserSelectedListener listener;
    private boolean checkBoxClickable = true;
    private boolean multiSelect = false;
    private int selectedPosition = -1;
    private boolean sentToNextForm;


    @Override
    public void onBindViewHolder(@NonNull UserVH holder, int position) {
        if (multiSelect || sentToNextForm) {
            holder.selectLayout.setVisibility(View.GONE);
        }
        User user = (User) displayedUsers.get(position);
        holder.setUser(user);
        // The checkbox reflects the flag stored on the User, so a selection shows again after
        // filtering or rebinding.
        holder.setCheckBoxState(user.isSelected());


    }

    /**
     * Runs synchronously on the calling thread. Empty text shows every user; otherwise a user
     * matches when the lowercased text occurs in both name forms joined by spaces, the department
     * or the designation. Example: "ann" matches the department "Planning".
     */
    public void filter(String text) {
        text = text.toLowerCase();
        // a fresh list, since the displayed list may be the same instance as allUsers
        displayedUsers = new ArrayList<User>();
        if (text.length() == 0) {
            displayedUsers.addAll(allUsers);
        } else {

            for (int i = 0, listLength = allUsers.size(); i < listLength; i++) {
                User user = (User) allUsers.get(i);

                StringBuilder sb = new StringBuilder();
                sb.append(user.getFirstName());
                sb.append(" ");
                sb.append(user.getLastName());
                sb.append(" ");
                sb.append(user.getFirstName(false));
                sb.append(" ");
                sb.append(user.getLastName(false));

                final String clientData = sb.toString().toLowerCase();
                final String data_department = user.getDepartment().toLowerCase();
                final String data_designation = user.getDesignation().toLowerCase();

                if (clientData.contains(text) || data_department.contains(text) || data_designation.contains(text)) {

                    displayedUsers.add(user);
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Each call builds a new Filter whose performFiltering runs on a worker thread and whose
     * publishResults runs on the main thread. The query is compared as given against lowercased
     * data, so callers lowercase it first. An empty query publishes allUsers itself.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = allUsers;
                    filterResults.count = allUsers.size();
                } else {
                    ArrayList<User> results = new ArrayList<>();
                    for (Object o : allUsers) {
                        User user = (User) o;

                        StringBuilder sb = new StringBuilder();
                        sb.append(user.getFirstName()).append(" ").append(user.getLastName());
                        String data = sb.toString();

                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(user.getFirstName(false)).append(" ").append(user.getLastName(false));
                        String data2 = sb2.toString();

                        if (data.toLowerCase().contains(charSequence)
                                || data2.toLowerCase().contains(charSequence)
                                || user.getDepartment().toLowerCase().contains(charSequence)
                                || user.getDesignation().toLowerCase().contains(charSequence)
                        ) {

                            results.add(user);
                        }
                    }
                    filterResults.values = results;
                    filterResults.count = results.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                displayedUsers = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @NonNull
    @Override
    public UserVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        //for selection
        if (selectable) {
            // Both branches inflate the same row layout; selectable only reaches UserVH.
            View userView = inflater.inflate(AppResources.layout.row_user_share, viewGroup, false);
            return new UserVH(userView, selectable, this);
        }

        //for no selection
        View userView = inflater.inflate(AppResources.layout.row_user_share, viewGroup, false);
        return new UserVH(userView, selectable, this);
    }

    public Object getItem(int position) {
        // Returns null only when nothing is displayed; an index outside the list still throws from
        // get.
        if (displayedUsers.isEmpty()) {
            return null;
        }
        return displayedUsers.get(position);
    }


    @Override
    public int getItemCount() {
        return displayedUsers == null ? 0 : displayedUsers.size();
    }

    /**
     * Scans allUsers, so selected users hidden by the filter are included. It returns an
     * ArrayList, which onSelected relies on when it casts the result.
     */
    public List<User> getSelectedUser() {
        List<User> users = new ArrayList<>();
        for (Object o : allUsers) {
            User user = (User) o;
            if (user.isSelected()) {
                users.add(user);
            }

        }
        return users;
    }

    public List<String> getSelectedUsers() {
        List<String> users = new ArrayList<>();
        for (Object o : allUsers) {
            User user = (User) o;
            if (user.isSelected()) {
                users.add(user.getId());
            }

        }
        return users;
    }


    public void onSelected(int position, User user) {

        // -1 means there is no row position; otherwise position indexes displayedUsers, not
        // allUsers.
        if (position == -1) return;

        if (((User) displayedUsers.get(position)).isSelected()) {
            ((User) displayedUsers.get(position)).setSelected(false);
            lastSelected = false;
        } else {
            ((User) displayedUsers.get(position)).setSelected(true);
            lastSelected = true;
        }
        if (listener != null) {
            listener.onUserSelected((User) displayedUsers.get(position), lastSelected);
        }
        notifyDataSetChanged();
        if (multiSelect || sentToNextForm) {
            ///do not care about the selection states of older contacts. Deselect the earlier checked contact and
            /// check the currently selected one.

            for (Object o : allUsers) {
                ((User) o).setSelected(false);
            }

            // After every user is cleared, only the tapped one gets its new state back, so at most
            // one stays selected. Example: A is selected and B is tapped, so B turns true, all are
            // cleared, B is set true, and the selection is [B].
            User user1 = (User) displayedUsers.get(position);
            if (lastSelected) {
                user1.setSelected(true);
            } else {
                user1.setSelected(false);
            }
            notifyDataSetChanged();
        }
        ArrayList<User> list = (ArrayList<User>) getSelectedUser();

        // If the tap deselected the last user, the tapped user is added anyway, so the list is
        // non-empty whenever user is non-null.
        if (list.isEmpty() && user != null) {
            list.add(user);
        }

        Intent intent = new Intent();
        // Finishes the Activity with RESULT_OK plus the tapped user and the list as extras when
        // sentToNextForm is on, or when multiSelect is on and the list is non-empty.
        if ((list.size() > 0 && multiSelect) || sentToNextForm) {
            intent.putExtra("user", user);
            intent.putExtra("selectedUsers", list);

            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }

    public void setCheckBokClickable(boolean clickable) {
        checkBoxClickable = clickable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }


    public void setSingleSelectSentToNextForm(boolean sentToNextForm) {

        this.sentToNextForm = sentToNextForm;
    }

    public void setUserSelectListener(OnUserSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Does not notify, so the caller must call notifyDataSetChanged. Both fields share this
     * instance, so sorting it elsewhere changes the displayed rows.
     */
    public void setUsers(List<User> users, boolean multiSelect) {
        this.multiSelect = multiSelect;
        this.displayedUsers = users;
        this.allUsers = users;
    }

    public interface OnUserSelectedListener {
        void onUserSelected(User user, boolean selected);
    }

}
