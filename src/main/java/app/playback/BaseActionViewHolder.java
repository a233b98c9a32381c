/*
 * Base for the issue-timeline view holders. It binds the date/time, remarks and type-icon views
 * common to the row layouts, formats the row time, shows, hides and fills the remarks text, and
 * reads String fields from a payload's nested "value" map. Any of these views may be absent from a
 * layout, so each view helper null-checks it first.
 */
package app.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.HashMap;

import recycler.ContextViewHolder;

public abstract class BaseActionViewHolder extends ContextViewHolder implements View.OnClickListener {
    private ImageView typeIcon;
    private String text;
    protected TextView dateTimeText;
    protected TextView remarksText;

    public BaseActionViewHolder(View itemView) {
        super(itemView);
        // Private, so a subclass's own bindViews does not replace it; this one runs first, then
        // the subclass constructor binds its own views.
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        dateTimeText = itemView.findViewById(R.id.tvDateTime);
        remarksText = itemView.findViewById(R.id.tvRemarks);
        typeIcon = itemView.findViewById(R.id.ivTypeIcon);

        if (remarksText != null) {
            // The listener is this, so subclasses that override onClick, such as AudioViewHolder
            // and IssueViewHolder, also receive remarks clicks; they ignore them because they
            // match only their own view ids.
            remarksText.setOnClickListener(this);
        }
    }

    protected void setRemarksColored(String remarks, int color) {
        this.text = remarks;
        if (remarksText != null) {
            remarksText.setText(remarks);
            remarksText.setTextColor(color);
            // setTextSize(float) takes scaled pixels, so remarks show at 16sp.
            remarksText.setTextSize(16f);
        }
    }

    protected void showQuotedRemark(String remark, boolean showQuotes) {
        text = remark;
        if (remarksText != null) {
            // The remark is wrapped in literal double quotes, e.g. ok becomes "ok".
            remarksText.setText("\"" + remark + "\"");
        }
    }

    protected void hideTypeIcon() {
        if (typeIcon != null) {
            typeIcon.setVisibility(View.GONE);
        }
    }

    protected void hideRemarks() {
        if (remarksText != null) {
            remarksText.setVisibility(View.GONE);
        }
    }

    protected void showRemarks() {
        if (remarksText != null) {
            remarksText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    protected void setDateTime(long timestamp) {
        String formattedDate = TimeUtils.getDateString(timestamp, "hh:mm aa");
        if (dateTimeText != null) {
            // Lowercasing also lowers the AM/PM marker, e.g. "PM" becomes "pm".
            dateTimeText.setText(formattedDate.toLowerCase());
        }
    }

    protected void setRemarks(String remarks) {
        this.text = remarks;
        if (remarksText != null) {
            remarksText.setText(remarks);
        }
    }

    // Reads a String entry from the nested "value" map of the payload, or "" if absent.
    public String getString(String key, HashMap payload) {
        String value = "";
        if (payload.containsKey("value") && payload.get("value") instanceof HashMap) {
            HashMap formMap = (HashMap) payload.get("value");
            if (formMap != null) {
                if (formMap.containsKey(key) && formMap.get(key) instanceof String) {
                    value = (String) formMap.get(key);
                }
            }
        }
        return value;
    }


}
