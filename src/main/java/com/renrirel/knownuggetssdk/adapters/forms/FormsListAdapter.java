/*
 * RecyclerView adapter for a list of user forms, with name filtering and a callback when the last
 * row binds. setFormList or setMyResponsesList loads the data into both the full and the displayed
 * list; the latter also switches to the my-responses row layout and display mode. Binding hands
 * each FormsListVH the form, the click listener and that mode flag. getFilter replaces the
 * displayed list with matches from the full list.
 */
package com.renrirel.knownuggetssdk.adapters.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.forms.viewHolders.FormsListVH;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    private static final int TYPE_NEW_FORM_HEADER = 0;
    private static final int TYPE_NEW_FORM = 1;
    /**
     * Full list used as the filter source.
     */
    private List<UserForm> formList = new ArrayList<>();
    /**
     * Displayed list that binding, counting and getForms read.
     */
    private List<UserForm> filteredFormList = new ArrayList<>();

    private FormsListItemClickListener listener;
    private boolean isMyResponsesForm = false;
    private HeaderFragmentListener mHeaderFragmentListener;

    public void setHeaderFragmentListener(HeaderFragmentListener headerFragmentListener){
        this.mHeaderFragmentListener = headerFragmentListener;
    }

    private OnBottomReachListener mOnBottomReachListener;

    public interface FormsListItemClickListener {
        void onFormClicked(UserForm userForm, int type);
        void onInfoClicked(UserForm userForm, int type);
        void onFormFolderClicked(FormCategoryFolder formCategoryFolder, int type);

    }

    public interface HeaderFragmentListener{
        void onHeaderFragment(int type);
    }

    /**
     * Chosen at holder creation, so the mode must be set before rows are first created.
     */
    private int getLayout() {
        if(isMyResponsesForm)
            return R.layout.forms_list_item;
        return R.layout.form_new_list_item;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // All branches inflate the same layout and build the same holder type; getItemViewType
        // only ever returns TYPE_NEW_FORM.
        switch (viewType) {
            case TYPE_NEW_FORM_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(), parent, false);

                return new FormsListVH(view);
            case TYPE_NEW_FORM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(), parent, false);
                return new FormsListVH(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
                FormsListVH formsListVH = new FormsListVH(view);
                return formsListVH;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Called on every bind of the last row with the item count, e.g. position 9 of 10 reports
        // 10.
        if (position == filteredFormList.size()-1){
            if(mOnBottomReachListener != null){
                mOnBottomReachListener.onBottomReached(position+1);
            }
        }
        ((FormsListVH) holder).setForm(filteredFormList.get(position), listener,isMyResponsesForm);
    }



    /**
     * Returns null for a null or empty list or for position -1, and otherwise indexes directly, so
     * other out-of-range values throw.
     */
    public UserForm getFormItem(int position) {
        if (filteredFormList != null && !filteredFormList.isEmpty()) {
            if (position != -1) {
                return filteredFormList.get(position);
            }
        }
        return null;
    }

    /**
     * Returns the displayed list itself through a cast rather than a copy, or a new empty list
     * when there is nothing to show.
     */
    public ArrayList<UserForm> getForms() {
        if (filteredFormList != null && !filteredFormList.isEmpty()) {
            return (ArrayList<UserForm>) filteredFormList;
        }
        return new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NEW_FORM;
    }

    @Override
    public int getItemCount() {
        return filteredFormList == null ? 0 : filteredFormList.size();
    }

    public void setListener(FormsListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence == null || charSequence.length() == 0) {
                    //set data back
                    filterResults.values = formList;
                    filterResults.count = formList.size();

                } else {
                    ArrayList<UserForm> filterResultsData = new ArrayList<>();
                    for (UserForm data : formList) {
                        if (data.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                            //apply filter
                            filterResultsData.add(data);
                        }
                    }
                    filterResults.values = filterResultsData;
                    filterResults.count = filterResultsData.size();

                }
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.count == 0) {
                    filteredFormList = (ArrayList<UserForm>) filterResults.values;
                    notifyDataSetChanged();

                } else {
                    filteredFormList = (ArrayList<UserForm>) filterResults.values;
                    notifyDataSetChanged();

                }

            }
        };
    }

    /**
     * Both lists share the same instance until a filter runs. The caller must notify the adapter
     * afterwards.
     */
    public void setFormList(List<UserForm> userForms) {
        this.formList = userForms;
        filteredFormList = userForms;
    }

    /**
     * Sets the flag that picks the my-responses layout and is passed to every bound holder.
     * Nothing here resets it to false.
     */
    public void setMyResponsesList(List<UserForm> userForms) {
        this.formList = userForms;
        filteredFormList = userForms;
        isMyResponsesForm = true;
    }

    public void setBottomReachListener(OnBottomReachListener bottomReachListener){
        this.mOnBottomReachListener = bottomReachListener;
    }
    /**
     * Receives the number of items shown when the last row binds.
     */
    public interface OnBottomReachListener{
        void onBottomReached(int pos);
    }
}
