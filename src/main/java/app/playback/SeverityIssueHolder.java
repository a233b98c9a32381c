/*
 * Renders a severity-change event as action text plus a tag built from the first payload entry's
 * "value" and "color". With no payload the tag is blanked. With a missing, non-String or empty
 * color, the tag gets a red 1.5dp outline and red text. Otherwise the tag is filled and outlined
 * in the parsed color, and its text color follows ColorUtil.isColorDark. A new drawable is built
 * on every bind, so no background is shared between rows.
 */
package app.playback;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class SeverityIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private TextView severityTag;
    private UserIssue userIssue;
    private IssueTimelineAdapter.IssueActionListener listener;

    public SeverityIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        userActionText = view.findViewById(R.id.tvProgressUserAction);
        severityTag = view.findViewById(R.id.tgBlue);
    }

    public void bind(UserIssue userIssue) {
        this.userIssue = userIssue;
        setDateTime(userIssue.getTimestamp());
        userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.changed_the_severity_to), new String[]{this.userIssue.getName()}));

        applySeverityStyle(userIssue);
    }

    private void applySeverityStyle(UserIssue userIssue) {

        ArrayList<HashMap<String, Object>> payload = userIssue.getPayload();
        // A null or empty payload clears the tag's text and background.
        if (payload == null || payload.isEmpty()) {
            // Removing the background and text still leaves the text color from any earlier bind.
            severityTag.setBackground(null);
            severityTag.setText(null);
            return;
        }

        // Without a usable color the tag is drawn as a red outline
        if (payload.get(0).get("color") == null || !(payload.get(0).get("color") instanceof String) || ((String) payload.get(0).get("color")).isEmpty()) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // The float pixel width is truncated to an int for setStroke, while the corner radius
            // below keeps its fraction.
            gradientDrawable.setStroke((int) UIUtils.dp2px(getContext().getResources(), 1.5f), Color.RED);
            gradientDrawable.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 2));
            severityTag.setBackground(gradientDrawable);
            severityTag.setTextColor(Color.RED);
            // A null "value" gives empty text. A non-String value throws ClassCastException.
            severityTag.setText((String) payload.get(0).get("value"));
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException on
        // anything it cannot parse, which nothing here catches.
        gradientDrawable.setColor(Color.parseColor((String) payload.get(0).get("color")));
        gradientDrawable.setStroke((int) UIUtils.dp2px(getContext().getResources(), 1.5f), Color.parseColor((String) payload.get(0).get("color")));
        // The filled tag uses 4dp corners, the red outline 2dp.
        gradientDrawable.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 4));


        // GradientDrawable.setPadding exists only from API 29 (Q), so older devices get no
        // drawable padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            gradientDrawable.setPadding((int) UIUtils.dp2px(getContext().getResources(), 8),
                    (int) UIUtils.dp2px(getContext().getResources(), 4),
                    (int) UIUtils.dp2px(getContext().getResources(), 8),
                    (int) UIUtils.dp2px(getContext().getResources(), 4));
        }

        severityTag.setBackground(gradientDrawable);

        // Dark colors get white text and light ones the primary text color, keeping the label
        // readable on the fill.
        if (ColorUtil.isColorDark((String) payload.get(0).get("color"))) {
            severityTag.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        } else {
            severityTag.setTextColor(getContext().getResources().getColor(R.color.knColorPrimaryText));
        }

        severityTag.setText((String) payload.get(0).get("value"));
    }
}
