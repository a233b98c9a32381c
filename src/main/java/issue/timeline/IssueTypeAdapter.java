/*
 * Lists IssueType names as text rows, each a NameHolder inflated from text_list_item, and casts
 * each untyped entry to IssueType. setTypes swaps the list and refreshes every row. replaceTypes
 * swaps the list without notifying, so the rows show stale data until the caller notifies the
 * adapter.
 */
package issue.timeline;

import app.playback.NameHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;

import java.util.ArrayList;

public class IssueTypeAdapter extends RecyclerView.Adapter {
    private ArrayList types;

    public void setTypes(ArrayList types) {
        this.types = types;
        notifyDataSetChanged();
    }

    public void replaceTypes(ArrayList types) {
        this.types = types;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any types arrive.
        if (types == null) {
            return 0;
        } else {
            return types.size();
        }
    }

    public IssueType getType(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range.
        if (types != null && !types.isEmpty()) {
            return (IssueType) this.types.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NameHolder nameHolder = (NameHolder) holder;
        // Only the type's name is shown; no click handling is set up here.
        nameHolder.setNameText(((IssueType) types.get(position)).getName());
    }

    @NonNull
    @Override
    public NameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.text_list_item, parent, false);
        return new NameHolder(view);
    }

}
