/*
 * Holds a project row's name view, found once at construction and filled by setProject.
 */
package com.renrirel.knownuggetssdk.adapters.projects.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;

public class ProjectVH extends BaseVH {
    private TextView tvName;

    public ProjectVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        tvName = itemView.findViewById(R.id.tvName);
    }

    public void setProject(String name) {
        tvName.setText(name);
    }
}
