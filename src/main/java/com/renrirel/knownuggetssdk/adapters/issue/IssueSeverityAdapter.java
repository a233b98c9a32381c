/*
 * Lists issue severities and marks the one whose name matches the selected severity. Both the list
 * and the selection are set without notifying, so callers refresh after changing either.
 */
package com.renrirel.knownuggetssdk.adapters.issue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueSeverityVH;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;

import java.util.List;

public class IssueSeverityAdapter extends RecyclerView.Adapter<IssueSeverityVH> {

    private String selectedSeverity;
    private List<IssueSeverity> issueSeverityList;

    /**
     * Returns null when the list is unset or empty. Otherwise a position outside the list throws
     * from get.
     */
    public IssueSeverity getItem(int position) {

        if (issueSeverityList != null && !issueSeverityList.isEmpty()) {

            return issueSeverityList.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {

        if (issueSeverityList == null) return 0;

        return issueSeverityList.size();
    }

    public void setIssueSeverityList(List<IssueSeverity> issueSeverityList) {
        this.issueSeverityList = issueSeverityList;
    }

    public void setSelectedSeverity(String selectedSeverity) {
        this.selectedSeverity = selectedSeverity;
    }

    @Override
    public void onBindViewHolder(@NonNull IssueSeverityVH holder, int position) {

        // The name match ignores case, so a selection of "High" marks an entry named "high". A
        // null selection marks nothing, because equalsIgnoreCase returns false for null.
        holder.setIssueSeverity(issueSeverityList.get(position), issueSeverityList.get(position).getName().equalsIgnoreCase(selectedSeverity));
    }

    @NonNull
    @Override
    public IssueSeverityVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_severity_list_item, parent, false);
        return new IssueSeverityVH(v);
    }
}
