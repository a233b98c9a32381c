/*
 * RecyclerView adapter for draft forms and response lists, with a name filter and a callback when
 * the last row binds. One of the three setters loads the list and sets mode flags, which pick the
 * row layout and header behaviour. getItemViewType marks a row with a header when its form ID
 * differs from the previous row's. getFilter swaps the displayed list while keeping the full list
 * for resetting.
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
import com.renrirel.knownuggetssdk.adapters.forms.viewHolders.EditFormVH;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditFormsListAdapter extends RecyclerView.Adapter<EditFormVH>
        implements Filterable {

    private static final int ITEM_WITH_HEADER = 0;
    private static final int ITEM_WITHOUT_HEADER = 1;
    /**
     * The list currently displayed; the filter replaces it with a filtered copy.
     */
    private List<DraftForm> editForms;
    /**
     * The unfiltered list; an empty query restores it.
     */
    private List<DraftForm> mFinalEditedForms;

    private EditFormListItemClickListener listener;
    private boolean isMyResponses = false;
    private boolean isReceivedResponses = false;
    private boolean isDraftForm = false;
    private OnBottomReachListener mOnBottomReachListener;

    public interface EditFormListItemClickListener {
        void onEditFormClicked(DraftForm draftForm);
        void onViewAllClicked(UserForm form);
        void onEditFormLongClicked(DraftForm draftForm);
    }

    /**
     * Draft mode uses the draft row layout, every other mode the response row layout; it is read
     * when holders are created.
     */
    private int getLayout() {
        if (isDraftForm) {
            return R.layout.draft_form_item;
        }
        return R.layout.response_sublist_new_item;
    }

    @Override
    @NonNull
    public EditFormVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns only 0 or 1, so the default branch, which uses the one-argument
        // holder constructor, is reached only for other view types.
        switch (viewType) {
            case ITEM_WITH_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(), parent, false);

                return new EditFormVH(view, true, isMyResponses, isReceivedResponses);
            case ITEM_WITHOUT_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(), parent, false);
                return new EditFormVH(view, false, isMyResponses, isReceivedResponses);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
                EditFormVH viewHolder = new EditFormVH(view);
                return viewHolder;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull EditFormVH holder, int position) {
        // Fires on each bind of the last row, passing the item count; with 20 items, binding
        // position 19 calls onBottomReached(20). Scrolling back to it fires again.
        if (position == editForms.size()-1){
            if(mOnBottomReachListener != null){
                mOnBottomReachListener.onBottomReached(position+1);
            }
        }
        holder.setForm(editForms.get(position), listener);
    }

    /**
     * Both fields point at the same list. None of these setters calls notifyDataSetChanged, and
     * none clears flags set by earlier calls, so for example isMyResponses stays true after
     * setEditForms.
     */
    public void setEditForms(List<DraftForm> forms) {
        editForms = forms;
        mFinalEditedForms= forms;
        isDraftForm = true;
    }

    public void setMyResponsesForms(List<DraftForm> forms) {
        editForms = forms;
        mFinalEditedForms= forms;
        isMyResponses = true;
        isDraftForm = false;
    }
    public void setReceivedResponses(List<DraftForm> forms) {
        editForms = forms;
        mFinalEditedForms= forms;
        isReceivedResponses = true;
        isDraftForm = false;
    }

    public void setOnBottomReachListener(OnBottomReachListener onBottomReachListener){
        this.mOnBottomReachListener = onBottomReachListener;
    }
    /**
     * Returns the timestamp at the position, or null for a null or empty list; an out-of-range
     * position still throws.
     */
    public String getFormItem(int position) {

        if (editForms != null && !editForms.isEmpty()) {
            return editForms.get(position).getTimeStamp();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // My-responses mode never shows headers.
        if (isMyResponses) return ITEM_WITHOUT_HEADER;
        if (position == 0) {
            return ITEM_WITH_HEADER;
        } else {
            // Example with IDs "a","a","b": position 0 gets a header, 1 none since it matches "a",
            // and 2 a header. Two consecutive empty IDs are equal, so the second gets no header.
            // An empty ID next to a non-empty one always gets a header.
            String currentFormId, previousFormId;
            currentFormId = editForms.get(position).getFormId();
            previousFormId = editForms.get(position - 1).getFormId();
            if (!currentFormId.equalsIgnoreCase("") && !previousFormId.equalsIgnoreCase("")) {
                if (currentFormId.equalsIgnoreCase(previousFormId)) {
                    return ITEM_WITHOUT_HEADER;
                } else {
                    return ITEM_WITH_HEADER;
                }
            } else if (currentFormId.equalsIgnoreCase("") && previousFormId.equalsIgnoreCase("")) {
                if (editForms.get(position).getFormId()
                        .equalsIgnoreCase(editForms.get(position - 1).getFormId())) {
                    return ITEM_WITHOUT_HEADER;
                } else {
                    return ITEM_WITH_HEADER;
                }
            } else {
                return ITEM_WITH_HEADER;
            }
        }
    }

    @Override
    public int getItemCount() {
        return editForms == null ? 0 : editForms.size();
    }

    public void setListener(EditFormListItemClickListener listener) {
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
                    filterResults.values = mFinalEditedForms;
                    filterResults.count = mFinalEditedForms.size();

                } else {
                    ArrayList<DraftForm> filterResultsData = new ArrayList<>();
                    for (DraftForm data : mFinalEditedForms) {
                        if (data.getFormName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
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
                    editForms = (ArrayList<DraftForm>) filterResults.values;
                    notifyDataSetChanged();

                } else {
                    editForms = (ArrayList<DraftForm>) filterResults.values;

                    notifyDataSetChanged();

                }

            }
        };
    }
    /**
     * Receives the number of items bound when the last row is reached.
     */
    public interface OnBottomReachListener{
        void onBottomReached(int pos);
    }

}
