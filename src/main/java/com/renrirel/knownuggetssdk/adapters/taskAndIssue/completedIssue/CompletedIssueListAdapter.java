/*
 * Lists completed tasks and issues in a RecyclerView and narrows them with a text search.
 * setNuggets installs one list as both the source and the shown list. The Filter builds a subset
 * from the source, and publishResults swaps it into filteredNuggets and redraws. Binding, counting
 * and getItem all read filteredNuggets, so positions refer to the filtered list. Subclasses can
 * change the row layout through getLayout and can read filteredNuggets and listener directly.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedIssue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedIssue.viewHolder.CompletedIssueVH;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompletedIssueListAdapter extends RecyclerView.Adapter<CompletedIssueVH> implements Filterable {

    /**
     * Handed to every holder at bind time; it stays null if setListener was never called.
     */
    protected CompletedTaskListItemClickListener listener;

    /**
     * Full unfiltered list that every search runs over.
     */
    private List<NuggetData> nuggets = new ArrayList<>();
    /**
     * Shown list. After setNuggets it is the same object as nuggets, until a non-empty search
     * replaces it with a new list.
     */
    protected List<NuggetData> filteredNuggets = new ArrayList<>();

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query restores the full source list.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = nuggets;
                    filterResults.count = nuggets.size();
                } else {
                    ArrayList<NuggetData> nList = new ArrayList<>();
                    for (NuggetData n : nuggets) {
                        // Each item is matched against one string that joins its name, notes,
                        // author first and last name, status, incident type and severity, with a
                        // null in the last three becoming empty; both sides are lowercased.
                        // Example: the query "Fire" becomes "fire" and matches an item whose
                        // incident type is "Fire Hazard".
                        if ((n.getNugget().getName() + " "
                                + n.getNugget().getNotes() + " "
                                + n.getAuthor().getFirstName() + " "
                                + n.getAuthor().getLastName() + " "
                                + (n.getNugget().getStatus() != null ? n.getNugget().getStatus() : "") + " "
                                + (n.getNugget().getIncidentType() != null ? n.getNugget().getIncidentType() : "") + " "
                                + (n.getNugget().getSeverity() != null ? n.getNugget().getSeverity() : ""))
                                .toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase()))
                            nList.add(n);

                    }
                    filterResults.values = nList;
                    filterResults.count = nList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers this on the main thread. The result list replaces
                // filteredNuggets and the whole list is redrawn.
                if (filterResults.count == 0) {
                    filteredNuggets = (List<NuggetData>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    filteredNuggets = (List<NuggetData>) filterResults.values;
                    notifyDataSetChanged();
                }

            }
        };
    }

    public NuggetData getItem(int position) {
        // Returns null instead of indexing when the position is NO_POSITION or the shown list is
        // null or empty.
        if (position == RecyclerView.NO_POSITION
                || filteredNuggets == null
                || filteredNuggets.isEmpty())
            return null;
        return filteredNuggets.get(position);
    }

    @Override
    public int getItemCount() {
        // Guards against setNuggets having been given null.
        if (filteredNuggets == null)
            return 0;
        return filteredNuggets.size();
    }

    /**
     * Callback for a row's more action; it receives the bound item and its adapter position.
     */
    public interface CompletedTaskListItemClickListener {
        void onMoreClicked(NuggetData nuggetData, int position);
    }

    @Override
    public void onBindViewHolder(@NonNull CompletedIssueVH holder, int position) {
        holder.setCompletedTask(filteredNuggets.get(position), listener);
    }

    @NonNull
    @Override
    public CompletedIssueVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = getLayout();
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CompletedIssueVH(view);
    }

    /**
     * Override point that lets subclasses inflate a different row layout with the same holder.
     */
    protected int getLayout() {
        return R.layout.completed_task_list_item;
    }

    public void setNuggets(List<NuggetData> nuggetDataList) {
        // Stores the reference without redrawing, so the caller must notify the adapter
        // afterwards.
        this.nuggets = nuggetDataList;
        this.filteredNuggets = nuggetDataList;
    }

    public void setListener(CompletedTaskListItemClickListener listener) {
        this.listener = listener;
    }
}
