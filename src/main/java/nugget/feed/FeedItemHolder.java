/*
 * Binds an issue-style feed entry to a card showing author, title with optional ticket prefix,
 * incident type, severity badge, creation time, a bubble indicator and a mute icon. The
 * constructor finds every view once, caches the severity label's original background and wires
 * click and long-click to the listener. bind applies margins, stores the feed, then runs the
 * per-field helpers; click handlers report whatever feed was bound last together with the current
 * adapter position. setSelected only stores a flag that bind reads.
 */
package nugget.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import recycler.ContextViewHolder;

public class FeedItemHolder extends ContextViewHolder {

    private View rootView;
    private TextView titleView, authorView, locationView, timestampView, issueTypeView, statusView, severityView;
    private View severityBarView;
    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;
    private boolean marginEnabled;
    private boolean selected = false;
    private View indicatorView;
    private String ticketPrefix = "";
    private ImageView moreImageView;
    private ImageView muteView;
    /**
     * Original background of the severity label, kept so a reused view can go back to it when a
     * nugget has no severity color.
     */
    private Drawable defaultSeverityBackground;

    public FeedItemHolder(View convertView, boolean marginEnabled, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        rootView = convertView;
        this.listener = listener;
        this.marginEnabled = marginEnabled;

        titleView = (TextView) convertView.findViewById(AppResources.id.nuggetTitle);
        authorView = (TextView) convertView.findViewById(AppResources.id.authorName);
        locationView = (TextView) convertView.findViewById(AppResources.id.issue_location);
        timestampView = (TextView) convertView.findViewById(AppResources.id.timestamp);
        issueTypeView = (TextView) convertView.findViewById(AppResources.id.tvIssueType);
        statusView = (TextView) convertView.findViewById(AppResources.id.tvStatus);

        moreImageView = convertView.findViewById(AppResources.id.moreImageView);
        severityView = (TextView) convertView.findViewById(AppResources.id.tvIssueSeverity);
        // Captured before any bind replaces the background with a colored shape.
        defaultSeverityBackground = severityView.getBackground();
        severityBarView = convertView.findViewById(AppResources.id.vSeverity);
        indicatorView = convertView.findViewById(AppResources.id.vIndicator);
        muteView = convertView.findViewById(AppResources.id.ivMute);

        setClickListeners(convertView);
    }

    /**
     * A missing or empty severity (tasks carry none) hides the label. A non-empty color string
     * gets a filled rounded background; otherwise the text is drawn red on the view's original
     * background.
     */
    private void bindSeverity(Feed feed) {
        // A feed without a nugget leaves the label exactly as the previous bind left it.
        if (feed.getNugget() != null) {
            if (feed.getNugget().getSeverity() == null || feed.getNugget().getSeverity().isEmpty()) {
                severityView.setVisibility(View.GONE);

            }
            else {
                severityView.setVisibility(View.VISIBLE);
                if (feed.getNugget().getSeverityColor() != null && !feed.getNugget().getSeverityColor().isEmpty()) {
                    applySeverityColor(feed.getNugget().getSeverityColor());
                    severityView.setText(feed.getNugget().getSeverity());
                }
                else {
                    severityView.setBackground(defaultSeverityBackground);
                    severityView.setTextColor(Color.RED);
                    severityView.setText(feed.getNugget().getSeverity());
                }
            }
        }
    }

    /**
     * Reads the type from the argument but sets the text from this.feed, so bind must store the
     * feed before calling this, as it does.
     */
    private void bindIncidentType(Feed feed) {
        String incidentType = feed.getNugget().getIncidentType();
        if (incidentType != null && !incidentType.isEmpty()) {
            issueTypeView.setVisibility(View.VISIBLE);
            issueTypeView.setText(this.feed.getNugget().getIncidentType());
        }
        else {
            if (issueTypeView != null) {
                issueTypeView.setVisibility(View.GONE);
            }
        }
    }

    protected void bindCreatedAt(Feed feed) {

        if (feed != null && feed.getNugget() != null) {

            // A creation time of zero or less hides the timestamp with INVISIBLE, keeping its
            // space in the row.
            if (feed.getNugget().getCreatedAt() > 0) {
                timestampView.setVisibility(View.VISIBLE);
                timestampView.setText(TimeUtils.getDateForIssue(feed.getNugget().getCreatedAt()));

            } else {
                timestampView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void bindBubble(Feed feed) {
        if (feed.isShowBubble()) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void bind(Feed feed) {

        // Layout params are replaced only with margins enabled; selected and unselected items get
        // the same params, 8dp left, right and bottom and none on top.
        if (marginEnabled) {
            if (!selected) {
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Example: at a display density of 2.0, 8dp becomes 16 pixels, applied to
                    // left, right and bottom.
                    int margin = (int) dpToPx(getContext(), 8);

                    params.setMargins(margin, 0, margin, margin);
                    rootView.setLayoutParams(params);
                }
            } else {

                if (rootView != null) {

                    rootView.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);


                    int margin = (int) dpToPx(getContext(), 8);

                    params.setMargins(margin, 0, margin, margin);
                    rootView.setLayoutParams(params);

                }

            }
        }

        this.feed = feed;

        // A first name is needed to show the author; with a last name too both are joined by a
        // space, else the first name stands alone. Without a first name the generic author string
        // resource is shown.
        if (feed.getAuthor() != null && feed.getAuthor().getFirstName() != null) {
            authorView.setText(feed.getAuthor().getLastName() != null
                    ? String.format("%s %s", feed.getAuthor().getFirstName(), feed.getAuthor().getLastName())
                    : feed.getAuthor().getFirstName());
        } else {
            authorView.setText(AppResources.string.author);
        }

        // A non-empty ticket id is put before the name, so ticket "A7" and name "Leak" give "A7:
        // Leak"; a null or empty id shows the name alone.
        if (feed.getNugget() != null && feed.getNugget().getTicketId() != null) {
            if (!feed.getNugget().getTicketId().equals("")) {
                ticketPrefix = feed.getNugget().getTicketId() + ": ";
                titleView.setText(ticketPrefix + this.feed.getNugget().getName());
            } else {
                titleView.setText(this.feed.getNugget().getName());
            }
        } else {
            titleView.setText(this.feed.getNugget().getName());
        }

        // Font loading failures are swallowed, leaving the title's current typeface.
        try {
            titleView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
        } catch (Exception e) {
        }

        // These helpers run after this.feed is set, which bindIncidentType needs.
        bindIncidentType(feed);
        bindSeverity(feed);
        bindCreatedAt(feed);
        bindBubble(feed);

        // Bind mute state
        if (feed.getNugget().isMuted()) {
            muteView.setVisibility(View.VISIBLE);
        } else {
            muteView.setVisibility(View.GONE);
        }
    }

    /**
     * Scales by the display density: 8dp at density 3.0 gives 24.0, which the caller truncates to
     * an int.
     */
    private static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    /**
     * Builds a filled rounded badge whose fill and 1.5dp border share the given color, and picks
     * white or primary text by whether ColorUtil judges the color dark. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse, which propagates to bind.
     */
    private void applySeverityColor(String severityColor) {
        // Create a GradientDrawable with a rounded rectangle background
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor(severityColor)); // Solid background color
        background.setStroke((int) UIUtils.dp2px(getContext().getResources(), 1.5f), Color.parseColor(severityColor)); // Stroke color matches background color
        background.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 4)); // Rounded corners (4dp)

        // Set padding (Top: 4dp, Bottom: 4dp, Start: 8dp, End: 8dp)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // GradientDrawable.setPadding exists only from API 29, so older devices get the badge
            // without this inner padding.
            background.setPadding(
                    (int) UIUtils.dp2px(getContext().getResources(), 8), // Start (Left)
                    (int) UIUtils.dp2px(getContext().getResources(), 4), // Top
                    (int) UIUtils.dp2px(getContext().getResources(), 8), // End (Right)
                    (int) UIUtils.dp2px(getContext().getResources(), 4)  // Bottom
            );
        }

        if (ColorUtil.isColorDark(severityColor)) {
            severityView.setTextColor(getContext().getResources().getColor(AppResources.color.colorWhite));
            severityView.setBackground(background);
        } else {
            severityView.setTextColor(getContext().getResources().getColor(AppResources.color.knColorPrimaryText));
            severityView.setBackground(background);
        }
    }

    /**
     * Both handlers read the listener and feed fields at event time rather than capturing them, so
     * they follow later binds; a null listener makes taps do nothing.
     */
    private void setClickListeners(View convertView) {

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedListAdapter.FeedItemListener listener = FeedItemHolder.this.listener;
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                    // removed or before layout, and that value is passed through unchanged.
                    listener.onFeedItemClicked(FeedItemHolder.this.feed, FeedItemHolder.this.getAdapterPosition());
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FeedListAdapter.FeedItemListener listener = FeedItemHolder.this.listener;
                if (listener != null) {
                    listener.onLongClicked(FeedItemHolder.this.feed, FeedItemHolder.this.getAdapterPosition());
                }
                // Returning true consumes the long press.
                return true;
            }
        });

    }

}
