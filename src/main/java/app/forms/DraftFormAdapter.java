/*
 * Backs a RecyclerView of draft or response forms that can be narrowed by a name search and grown
 * or edited in sorted order. One of the three setters picks the mode and hands in the list, which
 * at first serves as both the full list and the shown list. A non-empty search then swaps in a
 * separate list of matches for display. Row types come from comparing each form id with the one
 * above, and onCreateViewHolder turns that type into a FormViewHolder flag. Inserts and
 * replacements keep the lists in comparator order and skip response keys already seen, while a
 * listener hears when the last row is bound.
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
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DraftFormAdapter extends RecyclerView.Adapter  implements Filterable {
    /**
     * Rows currently shown, and every position argument in this class indexes this list. After a
     * non-empty search it is a different list from allForms.
     */
    private List<DraftForm> visibleForms = new ArrayList<>();
    /**
     * Unfiltered source for searches. It stays null until one of the setters runs, so a setter
     * must be called before filtering.
     */
    private List<DraftForm> allForms;
    private boolean isSublist = false;
    private boolean isReadOnly = false;
    private boolean isDraftList = false;
    private DraftFormListener formListener;
    /**
     * Response keys of forms added through insertSorted, used to skip duplicates. Forms passed to
     * the setters are not recorded here.
     */
    private ArrayList<String> responseKeys=new ArrayList<>();
    private DraftFormAdapter.BottomReachedListener bottomListener;



    /**
     * Draft mode makes the shown and full lists the same caller-owned list, later edited in place,
     * and selects the draft layout. It leaves isSublist and isReadOnly as they were and sends no
     * change notice, so the caller refreshes the view.
     */
    public void setForms(@NonNull List<DraftForm> forms) {
        this.visibleForms = forms;
        this.allForms = forms;
        isDraftList = true;
    }
    /**
     * Sublist mode makes every row type 1 and selects the response layout.
     */
    public void setSublistForms(@NonNull List<DraftForm> forms) {
        this.visibleForms = forms;
        this.allForms = forms;
        isSublist = true;
        isDraftList = false;

    }

    public void setReadOnlyForms(@NonNull List<DraftForm> forms) {
        this.visibleForms = forms;
        this.allForms = forms;
        isReadOnly = true;
        isDraftList = false;

    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = allForms;
                    filterResults.count = allForms.size();
                } else {
                    ArrayList<DraftForm> FilteredList = new ArrayList<>();
                    for (DraftForm draftForm : allForms) {
                        if (draftForm.getFormName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                            FilteredList.add(draftForm);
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
                    visibleForms = (ArrayList<DraftForm>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    visibleForms = (ArrayList<DraftForm>) filterResults.values;
                    notifyDataSetChanged();

                }
            }
        };
    }

    @Override
    public int getItemCount() {
        if (visibleForms == null) {
            return 0;
        }
        return visibleForms.size();
    }

    // 0 starts a new form group, 1 continues the form of the previous row
    @Override
    public int getItemViewType(int position) {
        // In sublist mode every row is a continuation, whatever its id.
        if(isSublist) {
            return 1;
        }

        else if (position == 0) {
            // The first row has no row above it, so it always starts a group.
            return 0;
        } else {
            String tempFormsheetRowKeyPrevious;
            String tempFormsheetRowKeyCurrent;
            // Ids are compared ignoring case, and two empty ids count as equal. For example, "F1"
            // above "f1" gives 1, "F1" above "F2" or "" gives 0, and "" above "" gives 1.
            tempFormsheetRowKeyPrevious = visibleForms.get(position).getFormId();
            tempFormsheetRowKeyCurrent=  visibleForms.get(position - 1).getFormId();
            boolean tempItemIsPresent = !(tempFormsheetRowKeyPrevious.equalsIgnoreCase(""))
                    && !(tempFormsheetRowKeyCurrent.equalsIgnoreCase(""));
            if(tempItemIsPresent){
                if(tempFormsheetRowKeyPrevious.equalsIgnoreCase(tempFormsheetRowKeyCurrent)){
                    return 1;
                } else {
                    return 0;
                }

            } else if(!tempFormsheetRowKeyPrevious.equalsIgnoreCase("") && !tempFormsheetRowKeyCurrent.equalsIgnoreCase("")){
                return 0;
            } else {
                if(visibleForms.get(position).getFormId().equalsIgnoreCase( visibleForms.get(position - 1).getFormId())){
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is raw, so this override receives the base holder type. The cast holds
        // because onCreateViewHolder only returns FormViewHolder.
        onBindViewHolder((FormViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull FormViewHolder holder, int position) {
        // Binding the last row reports the row count as the next index, e.g. 20 rows bind position
        // 19 and report 20. This fires every time that row is bound, rebinds included.
        if (position == visibleForms.size() - 1) {
            if (bottomListener != null) {
                bottomListener.onBottomReached(position + 1);
            }
        }
        holder.bind(visibleForms.get(position), formListener);
    }

    @NonNull
    @Override
    public FormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 holders get true and type 1 holders get false as their second argument. Both
        // inflate the same layout and take the current sublist and read-only flags.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            return new FormViewHolder(v, true, isSublist, isReadOnly);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            return new FormViewHolder(v, false, isSublist, isReadOnly);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            return new FormViewHolder(v);

        }
    }

    /**
     * Requires the shown list, and allForms when it is separate, to be sorted by comparator. A
     * form whose response key is already recorded is ignored. A negative binarySearch result
     * encodes the insertion point as -(point)-1, so -3 becomes index 2.
     */
    public void insertSorted(@NonNull DraftForm form, Comparator<DraftForm> comparator) {
        if (responseKeys.contains(form.getResponseKey())) return;
        int insertAt = Collections.binarySearch(visibleForms, form, comparator);
        int index = insertAt < 0 ? -insertAt - 1 : insertAt;
        responseKeys.add(form.getResponseKey());
        // With no search active both fields hold the same list, so inserting into allForms as well
        // would add the form twice.
        if (allForms != null && allForms != visibleForms) {
            int allAt = Collections.binarySearch(allForms, form, comparator);
            allForms.add(allAt < 0 ? -allAt - 1 : allAt, form);
        }
        visibleForms.add(index, form);
        notifyItemInserted(index);
    }
    /**
     * Removes from the shown list only. During a search the form stays in allForms and comes back
     * when the query is cleared.
     */
    public void removeAt(int position) {
        visibleForms.remove(position);
        notifyItemRemoved(position);
    }
    /**
     * Removes the old form from both lists, then re-inserts the new one at its sorted spot, which
     * may differ from position.
     */
    public void replaceAt(int position, DraftForm newForm, Comparator<DraftForm> comparator) {
        DraftForm oldForm = visibleForms.remove(position);
        if (allForms != null && allForms != visibleForms) {
            allForms.remove(oldForm);
        }
        notifyItemRemoved(position);
        // Dropping the new form's key first stops insertSorted from ignoring it when an earlier
        // insert recorded that key.
        responseKeys.remove(newForm.getResponseKey());
        insertSorted(newForm, comparator);
    }
    /**
     * Scans only the shown list and returns -1 when the key is absent. responseKey must not be
     * null, since equals is called on it.
     */
    public int indexOfResponseKey(String responseKey) {
        for (int i = 0; i < visibleForms.size(); i++) {
            if (responseKey.equals(visibleForms.get(i).getResponseKey())) {
                return i;
            }
        }
        return -1;
    }


    public interface DraftFormListener {
        void onEditFormClicked(DraftForm form);
        void onViewAllClicked(@NonNull UserForm form);
        void onEditFormLongClicked(@NonNull DraftForm form);


    }

    public void setFormListener(DraftFormListener formListener) {
        this.formListener = formListener;
    }
    /**
     * Only draft mode uses the draft layout. Sublist and read-only modes share the response
     * layout.
     */
    private int getItemLayout() {
        if (isDraftList) {
            return R.layout.draft_form_item;
        } else {
            return R.layout.response_sublist_new_item;
        }
    }
    /**
     * Returns null for a null or empty list. Otherwise position must be in range.
     */
    public String getTimeStampAt(int position) {
        if (visibleForms != null && !visibleForms.isEmpty()) {
            return visibleForms.get(position).getTimeStamp();
        }
        return null;
    }
    public interface BottomReachedListener {
        void onBottomReached(int nextIndex);
    }
    public void setBottomReachedListener(DraftFormAdapter.BottomReachedListener listener) {
        this.bottomListener = listener;
    }

}
