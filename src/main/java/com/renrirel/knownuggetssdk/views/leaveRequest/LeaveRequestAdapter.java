/*
 * Lists leave requests in a RecyclerView and filters them by name. setReceivedLeaveApplicationList
 * stores the full list and shows all of it. getFilter returns a Filter whose results replace the
 * shown list and refresh the view. Each row is bound by LeaveRequestVH, which receives the click
 * listener and the showRequestName choice.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.ArrayList;
import java.util.Locale;

public class LeaveRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The list actually shown. It is the same list object as requests until a filter publishes its
     * results.
     */
    ArrayList<Requests> filteredRequests;
    ArrayList<Requests> requests;
    LeaveRequestAdapterListener listener;
    boolean showRequestName;
    Context context;

    /**
     * The list is supplied later through setReceivedLeaveApplicationList, and the item count is
     * zero until then.
     */
    public LeaveRequestAdapter(LeaveRequestAdapterListener listener, boolean showRequestName, Context context) {
        this.listener = listener;
        this.showRequestName = showRequestName;
        this.context = context;
    }


    @Override
    public Filter getFilter() {
        // Copy of the full list, taken on the calling thread when the filter is made.
        final ArrayList<Requests> snapshot = requests == null ? null : new ArrayList<>(requests);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); //create a filter result
                // An empty search returns the current requests field, not the snapshot.
                if (constraint == null || constraint.length() == 0) { //return all values if not filtered
                    results.values = requests;
                    results.count = requests.size();
                } else {
                    ArrayList<Requests> filteredRequests = new ArrayList<>();
                    // The loop variable shadows the field. The list being iterated is a copy of the field,
                    // and inside the loop the name means the current element.
                    for (Requests requests : snapshot) { // iterate through all requests
                        // Both sides are lowercased, so a search for "plan" matches a name such as
                        // "Annual Plan". The name is lowercased with the default locale passed
                        // explicitly, and the search text with the default used by toLowerCase().
                        if (requests.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) { //check if the request name contains the search text
                            filteredRequests.add(requests);
                        }
                    }
                    results.values = filteredRequests;
                    results.count = filteredRequests.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches store the results and refresh, so a search with no matches shows
                // an empty list instead of keeping the previous one.
                if (results.count == 0) {
                    filteredRequests = (ArrayList<Requests>) results.values;
                    notifyDataSetChanged();
                } else {
                    filteredRequests = (ArrayList<Requests>) results.values;
                    notifyDataSetChanged();
                }

            }
        };
    }

    @Override
    public int getItemCount() {
        if (filteredRequests == null) {
            return 0;
        }
        return filteredRequests.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LeaveRequestVH) holder).setData(filteredRequests.get(position), listener, showRequestName, context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_leave_applications, parent, false);
        return new LeaveRequestVH(view);
    }

    /**
     * No refresh is requested here, so the caller has to notify the adapter after setting the
     * list.
     */
    public void setReceivedLeaveApplicationList(ArrayList<Requests> requests) {
        this.requests = requests;
        filteredRequests = requests;
    }

    /**
     * Implemented by the host to react when a row is tapped.
     */
    public interface LeaveRequestAdapterListener {
        void onReceivedLeaveApplicationClicked(Requests receivedLeaveApplicationModel);
    }
}
