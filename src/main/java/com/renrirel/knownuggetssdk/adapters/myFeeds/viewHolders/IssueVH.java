/*
 * Fills one incident row from a FeedListItem: nugget title, author name, creation date, incident
 * type, status and severity. Taps on the card go to the adapter's listener with the row position.
 * setFeedItem runs these steps in order, and each helper shows or hides one view. Every bind
 * therefore resets the visibility a recycled row may carry, except the severity views when the
 * nugget is null.
 */
package com.renrirel.knownuggetssdk.adapters.myFeeds.viewHolders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.myFeeds.IssuesListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

/**
 * Exposed to responsible for handling clicks on the appropriate views of feed list items.
 */

public class IssueVH extends BaseVH {

    private TextView tvAuthorName;
    private TextView tvNuggetTitle;
    private TextView tvTimestamp;
    private TextView tvIssueType;
    private TextView tvStatus;
    private TextView tvIssueSeverity;
    private View vSeverity;
    private CardView cvItem;
    private ImageView ivMore;
    private ImageView ivMute;
    private FeedListItem feedListItem;
    /**
     * The adapter supplies this at creation and it is read at tap time, so a null listener makes
     * taps do nothing.
     */
    private IssuesListAdapter.MyFeedsListItemClickListener listener;

    public IssueVH(View itemView, IssuesListAdapter.MyFeedsListItemClickListener listener) {
        super(itemView);
        this.listener=listener;
        initViews(itemView);
    }
    private void initViews(View view) {
        cvItem=view.findViewById(R.id.cvItem);
        tvNuggetTitle=view.findViewById(R.id.nuggetTitle);
        tvAuthorName=view.findViewById(R.id.authorName);
        tvTimestamp=view.findViewById(R.id.timestamp);
        tvIssueType=view.findViewById(R.id.tvIssueType);
        tvStatus=view.findViewById(R.id.tvStatus);
        ivMore=view.findViewById(R.id.ivMore);
        ivMute=view.findViewById(R.id.ivMute);
        // itemView is the same view passed to the constructor, so these lookups match the ones
        // above.
        tvIssueSeverity=itemView.findViewById(R.id.tvIssueSeverity);
        vSeverity=itemView.findViewById(R.id.vSeverity);

        // Only the card handles taps. getAdapterPosition is read at tap time, so the position
        // follows later moves in the list.
        cvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemClicked(getAdapterPosition());
                }
            }
        });
    }

    /**
     * If the nugget is null, the severity views keep their state from the last bind. A null or
     * empty severity hides both views.
     */
    private void setIssueSeverity(FeedListItem feedListItems) {
        if (feedListItems.getNugget()!=null) {
            if (feedListItems.getNugget().getSeverity() == null || feedListItems.getNugget().getSeverity().isEmpty()) {
                tvIssueSeverity.setVisibility(View.GONE);
                vSeverity.setVisibility(View.GONE);
            } else {
                tvIssueSeverity.setVisibility(View.VISIBLE);
                vSeverity.setVisibility(View.VISIBLE);
                // A set color string must be one Color.parseColor accepts, such as "#FF0000"; when
                // none is set, both views fall back to red.
                if (feedListItems.getNugget().getSeverityColor() != null && !feedListItems.getNugget().getSeverityColor().isEmpty()) {
                    vSeverity.setBackgroundColor(Color.parseColor(feedListItems.getNugget().getSeverityColor()));
                    tvIssueSeverity.setTextColor(Color.parseColor(feedListItems.getNugget().getSeverityColor()));
                    tvIssueSeverity.setText(feedListItems.getNugget().getSeverity());
                } else {
                    vSeverity.setBackgroundColor(Color.RED);
                    tvIssueSeverity.setTextColor(Color.RED);
                    tvIssueSeverity.setText(feedListItems.getNugget().getSeverity());
                }
            }
        }
    }
    
    private void setIssueType(FeedListItem feedListItem) {
        // A null or empty incident type hides the label, so a recycled row does not show the
        // previous item's type.
        if (feedListItem.getNugget().getIncidentType()!=null &&
                !feedListItem.getNugget().getIncidentType().isEmpty()) {
            tvIssueType.setVisibility(View.VISIBLE);
            tvIssueType.setText(feedListItem.getNugget().getIncidentType());
        } else {
            tvIssueType.setVisibility(View.GONE);
        }
    }

    private void setStatus(FeedListItem feedListItem) {
        if (feedListItem.getNugget().getStatus()!=null){
            tvStatus.setVisibility(View.VISIBLE);
            // Status is matched ignoring case, so "open" and "Open" both show the open text in
            // red. "CLOSED" shows green, and any other value or null hides the label.
            if (feedListItem.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                tvStatus.setText(R.string.open);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
            }else if(feedListItem.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                tvStatus.setText(R.string.closeC);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(),R.color.green_color_picker));
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    public void setFeedItem(FeedListItem feedListItem) {
        this.feedListItem=feedListItem;
        // A font lookup failure is swallowed, leaving the views with the typefaces they already
        // have.
        try {
            tvAuthorName.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            tvNuggetTitle.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
            tvTimestamp.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        }catch (Exception e){

        }

        tvNuggetTitle.setTextColor(Color.parseColor("#333333"));

        tvNuggetTitle.setText(feedListItem.getNugget().getName());

        tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
        // The first name decides between the name and the default; first "A" and last "B" give "A B", a null last name gives "A".
        if(feedListItem.getAuthor().getFirstName()!=null) {
            if(feedListItem.getAuthor().getLastName()!=null) {
                tvAuthorName.setText(String.format("%s %s",feedListItem.getAuthor().getFirstName(),feedListItem.getAuthor().getLastName()));
            } else {
                tvAuthorName.setText(feedListItem.getAuthor().getFirstName());
            }
        }
        else{
            tvAuthorName.setText(R.string.author);
        }

        // A zero or negative creation time makes the timestamp INVISIBLE rather than GONE, so the
        // row keeps its layout space.
        if(feedListItem.getNugget().getCreatedAt()>0) {
            tvTimestamp.setVisibility(View.VISIBLE);
            tvTimestamp.setText(TimeUtils.getDayMonthStringFromTimestamp(feedListItem.getNugget().getCreatedAt()));
        }else{
            tvTimestamp.setVisibility(View.INVISIBLE);
        }
        // These helpers read the nugget without a null check, so the nugget must be non-null here,
        // as the title line above already requires.
        setIssueType(feedListItem);
        setStatus(feedListItem);
        setIssueSeverity(feedListItem);
    }


}
