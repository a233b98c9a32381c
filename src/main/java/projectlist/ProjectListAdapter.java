/*
 * RecyclerView adapter that lists Project names in TextListViewHolder rows. The list can be
 * replaced with or without a refresh, and a null list counts as empty. getProject maps a position
 * back to its Project.
 */
package projectlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Project;

import adapters.TextListViewHolder;

import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter {

    /**
     * Elements must be Project, because binding and getProject cast them.
     */
    private List projects;

    public void setProjects(List projects) {
        this.projects = projects;
        notifyDataSetChanged();
    }

    /**
     * The caller must notify the adapter itself; until then the RecyclerView keeps the item count
     * and rows it already has.
     */
    public void setProjectsWithoutNotify(List projects) {
        this.projects = projects;
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards to the typed overload; the cast holds because onCreateViewHolder creates only
        // TextListViewHolder.
        onBindViewHolder((TextListViewHolder) holder, position);
    }

    public void onBindViewHolder(TextListViewHolder holder, int position) {
        holder.setName(((Project) projects.get(position)).getName());
    }

    @Override
    public TextListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(AppResources.layout.text_list_item, parent, false);
        return new TextListViewHolder(view);
    }

    public Project getProject(int position) {
        // Returns null for a null or empty list; with a non-empty list an out-of-range position
        // still throws.
        return projects != null && !projects.isEmpty() ? (Project) projects.get(position) : null;
    }
}
