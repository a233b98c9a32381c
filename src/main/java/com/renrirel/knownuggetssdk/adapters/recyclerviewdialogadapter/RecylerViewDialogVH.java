/*
 * Row holder for the dialog list. It looks up tvName once when created, and setProject writes each
 * row's label into it for every data type.
 */
package com.renrirel.knownuggetssdk.adapters.recyclerviewdialogadapter;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;

public class RecylerViewDialogVH extends BaseVH {

    private TextView tvName;

    public RecylerViewDialogVH(View itemView) {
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
