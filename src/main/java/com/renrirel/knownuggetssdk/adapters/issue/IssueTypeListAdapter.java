/*
 * Shows issue type names as a plain text list, one row per type. The list can be swapped with
 * filterList, which refreshes every row, or with setProjects, which does not notify.
 */
package com.renrirel.knownuggetssdk.adapters.issue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueTypeVH;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;

import java.util.ArrayList;

public class IssueTypeListAdapter extends RecyclerView.Adapter<IssueTypeVH>{

    private ArrayList<IssueType> issueTypes;

    /**
     * Replaces the list outright rather than filtering in place, so the caller builds the filtered
     * list. notifyDataSetChanged then redraws all rows.
     */
    public void filterList(ArrayList<IssueType> types){

        this.issueTypes = types;
        notifyDataSetChanged();
    }

    /**
     * Returns null when the list is unset or empty. Otherwise a position outside the list throws
     * from get.
     */
    public IssueType getItem(int position) {

        if (issueTypes != null && !issueTypes.isEmpty()) {

            return issueTypes.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {

        if (issueTypes == null) return 0;

        return issueTypes.size();
    }

    /**
     * No notify happens here, so set the list before the adapter is shown, or refresh afterwards.
     */
    public void setProjects(ArrayList<IssueType> issueTypes) {
        this.issueTypes = issueTypes;
    }

    @Override
    public void onBindViewHolder(@NonNull IssueTypeVH holder, int position) {

        holder.setIncidentType(issueTypes.get(position).getName());
    }

    @NonNull
    @Override
    public IssueTypeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_list_item, parent, false);
        return new IssueTypeVH(v);
    }
}
