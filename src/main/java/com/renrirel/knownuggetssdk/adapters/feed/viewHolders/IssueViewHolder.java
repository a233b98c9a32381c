/*
 * Binds one issue Feed item into a RecyclerView row: setIssueItem stores the feed in mFeed, fills
 * the author, title and location texts, then hands type, status, severity, time, bubble and mute
 * views to small helpers. In the recycler feed it also hides or shows the whole row by mute state,
 * using the flag set through isFollowingTab, which must be set before binding. Row clicks, long
 * presses and taps on the more icon report mFeed and the adapter position to the
 * FeedItemClickListener, and do nothing when that listener is null.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

public class IssueViewHolder extends BaseVH {

    private View issueView;
    private TextView mIssueTitle;
    private TextView authorName;
    private TextView mIssueLocation;
    private TextView mIssueTime;
    private TextView mIssueType;
    private ImageView moreImageView;
    private TextView tvStatus;
    private TextView tvIssueSeverity;
    private View vSeverity;
    /**
     * When false, setIssueItem leaves the row's visibility and layout params alone and only fills
     * its contents.
     */
    private boolean isFromRecyclerFeed;
    private ImageView ivMute;
    /**
     * Feed last passed to setIssueItem; the click lambdas read it at click time, so they report
     * the item currently bound to this recycled holder, not one seen at construction.
     */
    private Feed mFeed;
    private FeedRVAdapter.FeedItemClickListener mFeedItemClickListener;
    /**
     * Inverts the mute filter in setIssueItem: false hides muted items, true hides unmuted ones.
     */
    private boolean isFollowingTab = false;
    private View vIndicator;
    /**
     * Ticket prefix built by setIssueItem, e.g. id A-7 becomes "A-7: "; it is reassigned only when
     * a nonempty id arrives.
     */
    private String mTickedId = "";

    public IssueViewHolder(@NonNull View itemView, boolean isFromRecyclerFeed, FeedRVAdapter.FeedItemClickListener mFeedItemClickListener) {
        super(itemView);
        this.issueView = itemView;
        this.mFeedItemClickListener = mFeedItemClickListener;
        this.isFromRecyclerFeed = isFromRecyclerFeed;
        mIssueTitle = itemView.findViewById(R.id.nuggetTitle);
        authorName = itemView.findViewById(R.id.authorName);
        mIssueLocation = itemView.findViewById(R.id.issue_location);
        mIssueTime = itemView.findViewById(R.id.issueTime);
        mIssueType = itemView.findViewById(R.id.issue_type);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        moreImageView = itemView.findViewById(R.id.moreImageView);
        tvIssueSeverity = itemView.findViewById(R.id.tvIssueSeverity);
        vSeverity = itemView.findViewById(R.id.vSeverity);
        vIndicator = itemView.findViewById(R.id.vIndicator);
        ivMute = itemView.findViewById(R.id.ivMute);

        setClickListener(itemView);
        // The more icon raises onLongClicked, the same callback as a long press on the row, so
        // both reach the listener the same way.
        moreImageView.setOnClickListener(v -> {

            if (this.mFeedItemClickListener != null) {
                this.mFeedItemClickListener.onLongClicked(mFeed, getAdapterPosition());
            }
        });
    }

    /**
     * Scales dp by display density; 8dp at density 2.75 gives 22.0, which callers truncate to an
     * int pixel count.
     */
    private static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void setClickListener(View view) {
        view.setOnClickListener(v -> {

            if (mFeedItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter
                // has pending updates, and that value is passed on unchanged.
                mFeedItemClickListener.onFeedItemClicked(mFeed, getAdapterPosition());

            }
        });
        view.setOnLongClickListener(v -> {

            if (mFeedItemClickListener != null) {
                mFeedItemClickListener.onLongClicked(mFeed, getAdapterPosition());
            }

            // Returning true consumes the long press, so the view's click handling does not also
            // run on release.
            return true;
        });
    }

    /**
     * Hides both severity views when the nugget has no severity text; otherwise colors the bar and
     * label from severityColor, falling back to Color.RED when no color is given. Color.parseColor
     * throws IllegalArgumentException for a string it cannot parse, and nothing here catches it. A
     * null nugget leaves both views as the previous bind left them.
     */
    private void setIssueSeverity(Feed feed) {

        if (feed.getNugget() != null) {
            if (feed.getNugget().getSeverity() == null || feed.getNugget().getSeverity().isEmpty()) {
                tvIssueSeverity.setVisibility(View.GONE);
                vSeverity.setVisibility(View.GONE);
            } else {
                tvIssueSeverity.setVisibility(View.VISIBLE);
                vSeverity.setVisibility(View.VISIBLE);

                if (feed.getNugget().getSeverityColor() != null && !feed.getNugget().getSeverityColor().isEmpty()) {

                    vSeverity.setBackgroundColor(Color.parseColor(feed.getNugget().getSeverityColor()));
                    tvIssueSeverity.setTextColor(Color.parseColor(feed.getNugget().getSeverityColor()));
                    tvIssueSeverity.setText(feed.getNugget().getSeverity());
                } else {
                    vSeverity.setBackgroundColor(Color.RED);
                    tvIssueSeverity.setTextColor(Color.RED);
                    tvIssueSeverity.setText(feed.getNugget().getSeverity());
                }
            }

        }
    }

    private void setIssueType(Feed feed) {

        if (feed.getNugget().getIncidentType() != null && !feed.getNugget().getIncidentType().isEmpty()) {
            mIssueType.setVisibility(View.VISIBLE);
            // Reads the text from mFeed rather than feed, so it relies on setIssueItem assigning
            // mFeed before calling this.
            mIssueType.setText(mFeed.getNugget().getIncidentType());

        } else {
            mIssueType.setVisibility(View.GONE);
        }
    }

    private void setStatus(Feed feed) {

        if (feed.getNugget().getStatus() != null) {
            tvStatus.setVisibility(View.VISIBLE);
            // Matching is case-insensitive: "open" or "OPEN" shows the open label in red, "Closed"
            // the closed label in green, and any other value hides the label.
            if (feed.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                tvStatus.setText(R.string.open);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

            } else if (feed.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                tvStatus.setText(R.string.closeC);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green_color_picker));

            } else {
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setVisibility(View.GONE);
        }


    }

    /**
     * INVISIBLE, unlike GONE, keeps the time's space in the layout when createdAt is zero or
     * negative; a null feed or nugget leaves the view untouched.
     */
    protected void setIssueTime(Feed feed) {
        if (feed != null) {
            if (feed.getNugget() != null) {
                if (feed.getNugget().getCreatedAt() > 0) {
                    mIssueTime.setVisibility(View.VISIBLE);
                    mIssueTime.setText(TimeUtils.getDayMonthStringFromTimestamp(feed.getNugget().getCreatedAt()));

                } else {
                    mIssueTime.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    protected void setBubbleIndicator(Feed feed) {
        if (feed.isShowBubble()) {
            vIndicator.setVisibility(View.VISIBLE);
        } else {
            vIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Read only while binding, so it must be called before setIssueItem to affect that bind.
     */
    public void isFollowingTab(boolean followingTab) {
        isFollowingTab = followingTab;
    }

    /**
     * Row visibility is settled first, then mFeed is assigned, and only afterwards do the helpers
     * run, because setIssueType reads mFeed.
     */
    public void setIssueItem(Feed feed) {
        if (isFromRecyclerFeed) {
            if (!isFollowingTab) {
                if (feed.getNugget().isMuted()) {
                    if (issueView != null) {
                        issueView.setVisibility(View.GONE);

                        // Pairing 0x0 layout params with GONE keeps the hidden row from taking
                        // space or margins in the RecyclerView.
                        issueView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                } else {
                    if (issueView != null) {
                        issueView.setVisibility(View.VISIBLE);
                        // Shown rows get fresh params because a recycled holder may still carry
                        // the 0x0 params from hiding; the 8dp margin goes on left, right and
                        // bottom only.
                        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int margin = (int) pxFromDp(getContext(), 8);
                        lp.setMargins(margin, 0, margin, margin);
                        issueView.setLayoutParams(lp);

                    }
                }
            } else {
                // In the following tab the filter is inverted: muted items are shown and unmuted
                // ones collapsed.
                if (feed.getNugget().isMuted()) {
                    if (issueView != null) {
                        issueView.setVisibility(View.VISIBLE);
                        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int margin = (int) pxFromDp(getContext(), 8);
                        lp.setMargins(margin, 0, margin, margin);
                        issueView.setLayoutParams(lp);

                    }
                } else {
                    if (issueView != null) {
                        issueView.setVisibility(View.GONE);
                        issueView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                }
            }


        }
        this.mFeed = feed;

        if (feed.getAuthor() != null) {
            if (feed.getAuthor().getFirstName() != null) {
                // Shows "First Last" when a last name exists and the first name alone otherwise; a
                // missing author or first name shows the generic author string.
                authorName.setText(feed.getAuthor().getLastName() != null ? String.format("%s %s", feed.getAuthor().getFirstName(), feed.getAuthor().getLastName()) : feed.getAuthor().getFirstName());
            } else {
                authorName.setText(R.string.author);
            }
        } else {
            authorName.setText(R.string.author);
        }
        if (feed.getNugget() != null) {
            if (feed.getNugget().getTicketId() != null) {
                // An empty ticket id is treated like null, so the title gets no prefix.
                if (!feed.getNugget().getTicketId().equals("")) {
                    mTickedId = feed.getNugget().getTicketId() + ": ";
                    mIssueTitle.setText(mTickedId + this.mFeed.getNugget().getName());
                } else {
                    mIssueTitle.setText(this.mFeed.getNugget().getName());
                }
            } else
                mIssueTitle.setText(this.mFeed.getNugget().getName());
        } else {
            mIssueTitle.setText(this.mFeed.getNugget().getName());
        }
        // Any exception while loading the custom font is ignored, leaving the title with its
        // current typeface.
        try {
            mIssueTitle.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
        } catch (Exception e) {

        }
        mIssueLocation.setText(mFeed.getNugget().getIncidentLocation());

        setIssueType(feed);
        setStatus(feed);
        setIssueSeverity(feed);
        setIssueTime(feed);
        setBubbleIndicator(feed);

        // The mute icon follows the muted flag in every host, whatever the row filtering above
        // decided.
        if (feed.getNugget().isMuted()) {
            ivMute.setVisibility(View.VISIBLE);
        } else {
            ivMute.setVisibility(View.GONE);

        }

    }

}
