/*
 * Drives a RecyclerView of OverTimeRequest rows and supports filtering them by name.
 * setOverTimeRequestList makes the given list both the full list and the shown list, and
 * getItemCount and onBindViewHolder read only the shown list. The Filter from getFilter builds a
 * matching subset and publishResults swaps it in as the shown list. Row taps travel from
 * OverTimeRequestVH to the OverTimeRequestAdapterListener passed to the constructor.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

import java.util.ArrayList;
import java.util.Locale;

public class OverTimeRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * filteredRequests is the list that rows are drawn from; allRequests is the full list that
     * filtering starts from. After setOverTimeRequestList both point to the same object.
     */
    ArrayList<OverTimeRequest> allRequests, filteredRequests;
    OverTimeRequestAdapterListener listener;
    Context context;
    /**
     * Passed through to each row; when false the row shows a fixed label instead of the request
     * name.
     */
    boolean showRequestName;

    public OverTimeRequestAdapter(OverTimeRequestAdapterListener listener, boolean showRequestName, Context context) {
        this.listener = listener;
        this.showRequestName = showRequestName;
        this.context = context;
    }

    public interface OverTimeRequestAdapterListener {
        void onOverTimeRequestClicked(OverTimeRequest request);
    }

    @Override
    public int getItemCount() {
        // Before any list is set there are no rows, instead of a null dereference.
        if (filteredRequests == null) {
            return 0;
        }
        return filteredRequests.size();
    }

    /**
     * Every holder comes from onCreateViewHolder as an OverTimeRequestVH, which is why the cast
     * holds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((OverTimeRequestVH) holder).setData(filteredRequests.get(position), listener, showRequestName, context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_overtime_request, parent, false);
        RecyclerView.ViewHolder holder = new OverTimeRequestVH(v);
        return holder;
    }

    public void setOverTimeRequestList(ArrayList<OverTimeRequest> requestList) {
        // The list is stored by reference, not copied, so later changes by the caller are visible
        // once the adapter is notified.
        allRequests = requestList;
        filteredRequests = requestList;
    }

    @Override
    public Filter getFilter() {
        // Copy of the full list taken on the thread that asks for the filter.
        final ArrayList<OverTimeRequest> snapshot = allRequests == null ? null : new ArrayList<>(allRequests);
        // By Android's Filter contract, performFiltering runs on a worker thread and
        // publishResults runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = allRequests;
                    results.count = allRequests.size();

                } else {

                    ArrayList<OverTimeRequest> filteredItems = new ArrayList<>();

                    for (int i = 0; i < snapshot.size(); i++) {
                        OverTimeRequest overTimeRequest = snapshot.get(i);

                        // Matches a case-insensitive substring of the name: for example the query
                        // "an" matches the name "Dana Lee".
                        if (overTimeRequest.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())
                        ) {
                            filteredItems.add(overTimeRequest);
                        }
                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the result, and the full list stays as it is, so
                // clearing the query restores every row.
                filteredRequests = (ArrayList<OverTimeRequest>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
