/*
 * Shows one feed entry in a card. Views are looked up once in the constructor, and a card click
 * reports the holder's adapter position to the listener it was given. bind fills the title,
 * author, creation date, incident type, status and severity from a FeedListItem. Each part is
 * shown or hidden on every call, because recycled holders keep the visibility from their last
 * item.
 */
package feedholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.feed.FeedAdapter;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import recycler.ContextViewHolder;

public class FeedItemViewHolder extends ContextViewHolder {

    private FeedListItem item;
    private CardView cardView;
    private TextView authorView;
    private TextView titleView;
    private TextView timestampView;
    private TextView statusView;
    private TextView severityView;
    private TextView issueTypeView;
    private ImageView muteIcon;
    private ImageView moreIcon;
    private View severityBar;
    private FeedAdapter.OnItemClickListener listener;


    public FeedItemViewHolder(View itemView, FeedAdapter.OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        cardView = itemView.findViewById(AppResources.id.cvItem);
        titleView = itemView.findViewById(AppResources.id.nuggetTitle);
        authorView = itemView.findViewById(AppResources.id.authorName);
        timestampView = itemView.findViewById(AppResources.id.timestamp);
        issueTypeView = itemView.findViewById(AppResources.id.tvIssueType);
        statusView = itemView.findViewById(AppResources.id.tvStatus);
        moreIcon = itemView.findViewById(AppResources.id.ivMore);
        muteIcon = itemView.findViewById(AppResources.id.ivMute);

        severityView = itemView.findViewById(AppResources.id.tvIssueSeverity);
        severityBar = itemView.findViewById(AppResources.id.vSeverity);

        // The listener is checked for null on each click. getAdapterPosition can be
        // RecyclerView.NO_POSITION if the holder is not bound to a position.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onItemClicked(getAdapterPosition());
                }
            }
        });
    }

    private FeedAdapter.OnItemClickListener getListener() {
        return listener;
    }

    private void bindSeverity(FeedListItem item) {
        // If the nugget is missing, the method returns early and the severity views keep whatever
        // state they had before.
        if (item.getNugget() == null) {
            return;
        }
        // A null or empty severity hides both the label and the colored bar.
        if (item.getNugget().getSeverity() == null || item.getNugget().getSeverity().isEmpty()) {
            severityView.setVisibility(View.GONE);
            severityBar.setVisibility(View.GONE);
        } else {
            severityView.setVisibility(View.VISIBLE);
            severityBar.setVisibility(View.VISIBLE);
            // If no severity color is given, red is used for both the bar and the text.
            if (item.getNugget().getSeverityColor() == null || item.getNugget().getSeverityColor().isEmpty()) {
                severityBar.setBackgroundColor(Color.RED);
                severityView.setTextColor(Color.RED);
                severityView.setText(item.getNugget().getSeverity());
            } else {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for unknown strings.
                severityBar.setBackgroundColor(Color.parseColor(item.getNugget().getSeverityColor()));
                severityView.setTextColor(Color.parseColor(item.getNugget().getSeverityColor()));
                severityView.setText(item.getNugget().getSeverity());
            }
        }
    }

    private void bindIncidentType(FeedListItem item) {
        if (item.getNugget().getIncidentType() == null || item.getNugget().getIncidentType().isEmpty()) {
            issueTypeView.setVisibility(View.GONE);
        } else {
            issueTypeView.setVisibility(View.VISIBLE);
            issueTypeView.setText(item.getNugget().getIncidentType());
        }
    }

    private void bindStatus(FeedListItem item) {
        if (item.getNugget().getStatus() != null) {
            statusView.setVisibility(View.VISIBLE);
            // The match ignores case, so "open" shows the open label in red and "Closed" the
            // closed label in green. Any other value, such as "PENDING", hides the view.
            if (item.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                statusView.setText(AppResources.string.open);
                statusView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.red));
            } else if (item.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                statusView.setText(AppResources.string.closeC);
                statusView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.green_color_picker));
            } else {
                statusView.setVisibility(View.GONE);
            }
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called each time the holder is shown for a position, since every view's text and
     * visibility are reset from the given item.
     */
    public void bind(final FeedListItem item) {
        this.item = item;
        // If a typeface fails to load, the error is swallowed and the default typeface stays.
        try {
            CustomFonts customFonts = CustomFonts.getInstance();
            authorView.setTypeface(customFonts.getRegularTypeFace(getContext()));
            titleView.setTypeface(customFonts.getMediumTypeFace(getContext()));
            timestampView.setTypeface(customFonts.getRegularTypeFace(getContext()));
        } catch (Exception e) {
            
        }
        titleView.setTextColor(Color.parseColor("#333333"));


        titleView.setText(item.getNugget().getName());
        titleView.setEllipsize(TextUtils.TruncateAt.END);


        // Both names give "First Last", and a first name alone is shown by itself. With no first
        // name the fallback string is used, even if a last name exists.
        if (item.getAuthor().getFirstName() != null) {
            if (item.getAuthor().getLastName() != null) {
                authorView.setText(String.format("%s %s", item.getAuthor().getFirstName(), item.getAuthor().getLastName()));
            } else {
                authorView.setText(item.getAuthor().getFirstName());
            }
        } else {
            authorView.setText(AppResources.string.author);
        }

        long rem = item.getNugget().getCreatedAt();

        // A createdAt of 0 or less hides the date with INVISIBLE, so it keeps its layout space,
        // unlike the GONE used elsewhere.
        if (rem > 0) {
            timestampView.setVisibility(View.VISIBLE);
            timestampView.setText(TimeUtils.getDayMonthStringFromTimestamp(item.getNugget().getCreatedAt()));
        } else {
            timestampView.setVisibility(View.INVISIBLE);
        }

        bindIncidentType(item);
        bindStatus(item);
        bindSeverity(item);
    }


}
