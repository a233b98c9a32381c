package com.renrirel.knownuggetssdk.adapters.projects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.projects.viewHolder.ProjectVH;
import com.renrirel.knownuggetssdk.modelClasses.Project;

import java.util.List;

public class ProjectsListAdapter extends RecyclerView.Adapter<ProjectVH> {

    /**
     * Null until set, in which case getItemCount reports 0.
     */
    private List<Project> projects;

    /**
     * Replaces the shown list with the given one and redraws all rows. Unlike setProjects, it
     * notifies.
     */
    public void filterList(List<Project> filteredNames) {
        projects = filteredNames;
        notifyDataSetChanged();
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }

    /**
     * Null when there is no list or it is empty; otherwise the position must be in range.
     */
    public Project getItem(int position) {
        if (projects == null) return null;
        if (projects.isEmpty()) return null;
        return projects.get(position);
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectVH projectVH, int position) {
        projectVH.setProject(projects.get(position).getName());
    }

    @NonNull
    @Override
    public ProjectVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_list_item, parent, false);
        return new ProjectVH(view);
    }
}
