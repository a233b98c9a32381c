/*
 * Holds one text view and sets it to the incident type string the caller passes, with no other
 * state and no click handling.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;

public class IssueTypeVH extends BaseVH {

    private TextView tvName;

    public IssueTypeVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view){
        tvName = (TextView) view.findViewById(R.id.tvName);
    }

    public void setIncidentType(String incidentType){
        tvName.setText(incidentType);
    }
}
