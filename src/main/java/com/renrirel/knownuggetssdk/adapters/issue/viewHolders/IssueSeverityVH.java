/*
 * Binds one IssueSeverity choice in a list: its name, a colour swatch and a check mark for the
 * selected entry. The swatch is hidden when the colour string is null or empty. Otherwise it is
 * filled with Color.parseColor of that string, which throws IllegalArgumentException on an
 * unparsable value.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;

public class IssueSeverityVH extends BaseVH{

    private TextView tvSeverity;
    private View vSeverity;
    private ImageView ivCheck;

    public IssueSeverityVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        tvSeverity = itemView.findViewById(R.id.tvSeverity);
        vSeverity = itemView.findViewById(R.id.vSeverity);
        ivCheck = itemView.findViewById(R.id.ivCheck);
    }

    public void setIssueSeverity(IssueSeverity severity, boolean isSelected) {
        tvSeverity.setText(severity.getName());

        if (severity.getColor() != null && !severity.getColor().isEmpty()) {
            vSeverity.setVisibility(View.VISIBLE);
            vSeverity.setBackgroundColor(Color.parseColor(severity.getColor()));
        } else
            vSeverity.setVisibility(View.GONE);

        // The caller decides selection; since every bind sets the check mark either way, a
        // recycled row never keeps an old selection.
        if (isSelected)
            ivCheck.setVisibility(View.VISIBLE);
        else
            ivCheck.setVisibility(View.GONE);
    }
}
