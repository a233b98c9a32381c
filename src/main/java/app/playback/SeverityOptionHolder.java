/*
 * Shows one severity choice: its name, an optional color swatch, and a check mark when it is
 * selected. bind sets the visibility of both the swatch and the check on every call, so a recycled
 * row never keeps a stale swatch or check.
 */
package app.playback;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;

import recycler.ContextViewHolder;

public class SeverityOptionHolder extends ContextViewHolder {

    private TextView severityText;
    private View severityColorView;
    private ImageView checkIcon;

    public SeverityOptionHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }
    private void bindViews(View view) {
        severityText = view.findViewById(R.id.tvSeverity);
        severityColorView = view.findViewById(R.id.vSeverity);
        checkIcon = view.findViewById(R.id.ivCheck);
    }

    /**
     * Selection state comes from the caller; the holder stores none.
     */
    public void bind(IssueSeverity issueSeverity, boolean selected) {

        severityText.setText(issueSeverity.getName());
        // A null or empty color hides the swatch. A non-empty color that Color.parseColor cannot
        // read throws on the next line but one.
        if (issueSeverity.getColor() != null && !issueSeverity.getColor().isEmpty()) {
            severityColorView.setVisibility(View.VISIBLE);
            severityColorView.setBackgroundColor(Color.parseColor(issueSeverity.getColor()));
        } else {
            severityColorView.setVisibility(View.GONE);
        }

        if (selected) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }
    }
}
