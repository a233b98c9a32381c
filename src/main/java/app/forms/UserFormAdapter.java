/*
 * Backs a RecyclerView of user forms that can be searched by name. setUsers shares one list as
 * both the full and the shown list, and the filter replaces the shown list with its matches. Each
 * row is bound through UserFormViewHolder with the listener and the list-mode flag.
 */
package app.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserFormAdapter extends RecyclerView.Adapter implements Filterable  {
    public interface UserFormListener {

        void onFormClicked(@NonNull UserForm form, int position);
        void onInfoClicked(@NonNull UserForm form, int position);



    }
    /**
     * Full list searched by the filter. The shown list points to it until a non-empty query runs.
     */
    private List<UserForm> allUsers = new ArrayList<>();
    private List<UserForm> visibleUsers= new ArrayList<UserForm>();
    private UserFormListener userListener;
    private boolean isListMode = false;


    /**
     * Stores the caller's list without copying and sends no change notice, so the caller refreshes
     * the view.
     */
    public void setUsers(List<UserForm> users) {
        allUsers = users;
        visibleUsers = users;
    }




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
                    ArrayList<UserForm> FilteredList = new ArrayList<>();
                    for (UserForm userForm : allUsers) {
                        if (userForm.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                            FilteredList.add(userForm);
                        }
                    }
                    filterResults.values = FilteredList;
                    filterResults.count = FilteredList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.count == 0) {
                    visibleUsers = (List<UserForm>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    visibleUsers = (List<UserForm>) filterResults.values;
                    notifyDataSetChanged();
                }
            }
        };
    }


    @Override
    public int getItemCount() {
        if (visibleUsers == null) {
            return 0;
        }
        return visibleUsers.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        visibleUsers.size();
            // Every holder comes from onCreateViewHolder, so the cast holds.
            UserFormViewHolder userViewHolder= (UserFormViewHolder) holder;
            userViewHolder.bindForm( visibleUsers.get(position), userListener, isListMode);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        return new UserFormViewHolder(v);
    }



    public void setUserListener(UserFormListener userListener) {
        this.userListener = userListener;
    }
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * The layout depends on list mode. Both layouts bind through UserFormViewHolder.
     */
    private int getItemLayout() {
        if (isListMode) {
            return R.layout.forms_list_item;
        } else {
            return R.layout.form_new_list_item;
        }
    }

    /**
     * Position -1 matches RecyclerView.NO_POSITION and yields null, as does a null or empty list.
     * Any other out-of-range position throws.
     */
    public UserForm getUserAt(int position) {
        if (visibleUsers != null && !visibleUsers.isEmpty() && position != -1) {
            return visibleUsers.get(position);
        } else {
            return null;
        }
    }
}
