/*
 * A RecyclerView adapter that keeps two lists: allRequests, the full list passed to
 * setAttendanceEditRequestList, and displayedRequests, the list that rows are bound from.
 * getFilter keeps requests whose name contains the search text, ignoring case, and publishResults
 * swaps displayedRequests and refreshes. Rows are inflated from item_attendance_edit_request and
 * filled by AttendanceEditRequestVH, which forwards clicks to the listener.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

import java.util.ArrayList;
import java.util.Locale;

public class AttendanceEditRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    AttendanceEditRequestAdapterListener listener;
    /**
     * Both fields are raw lists holding AttendanceEditRequest. They share one reference until a
     * filter publishes a new displayed list.
     */
    ArrayList allRequests, displayedRequests;
    boolean showRequestName = false;
    Context context;

    public AttendanceEditRequestAdapter(AttendanceEditRequestAdapterListener listener, boolean showRequestName, Context ctx) {
        this.listener = listener;
        this.showRequestName = showRequestName;
        this.context = ctx;
    }

    @Override
    public Filter getFilter() {
        // Copy of the full list, taken on the calling thread when the filter is made.
        final ArrayList snapshot = allRequests == null ? null : new ArrayList(allRequests);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // An empty or null constraint restores the whole list.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = allRequests;
                    filterResults.count = allRequests.size();
                } else {
                    ArrayList list = new ArrayList();
                    // Android runs performFiltering on a worker thread, so the loop reads the copy
                    // taken in getFilter rather than the live list.
                    for (AttendanceEditRequest request : (ArrayList<AttendanceEditRequest>) snapshot) {
                        // Both sides are lowercased, so a query of "RAO" becomes "rao" and matches
                        // the name "Asha Rao".
                        if (request.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                            list.add(request);
                        }
                    }
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls publishResults on the main thread, so swapping the displayed list
                // and notifying here is in step with binding.
                displayedRequests = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Before any list is set there are zero rows, and onBindViewHolder is not called.
        if (displayedRequests == null) {
            return 0;
        } else {
            return displayedRequests.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AttendanceEditRequestVH) holder).setData((AttendanceEditRequest) displayedRequests.get(position), listener, showRequestName, context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_attendance_edit_request, parent, false);
        return new AttendanceEditRequestVH(view);
    }

    /**
     * Resets any filter: displayed and full lists become the same object, which the caller may
     * keep changing.
     */
    public void setAttendanceEditRequestList(ArrayList<AttendanceEditRequest> allRequests) {
        this.allRequests = allRequests;
        this.displayedRequests = allRequests;
    }

    public interface AttendanceEditRequestAdapterListener {
        void onAttendanceEditRequestClicked(AttendanceEditRequest request);
    }
}
