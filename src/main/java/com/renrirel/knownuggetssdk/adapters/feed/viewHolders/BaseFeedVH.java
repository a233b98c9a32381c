/*
 * Shared base for feed row holders. The constructor captures the row's context, wires the row tap,
 * long-press and more-button handlers, finds each child view by id and hides the four tag groups.
 * Subclasses supply the bound feed and listener through getFeed and getListener, which the
 * handlers read only when a tap happens, and they call applyReadStyle and bindContent while
 * binding. Two layout flags, set through setIsNewFeedView and setIsNewPinnedFeedView, steer
 * typefaces, timestamps, thumbnail sizes, confirmation labels and the analytics category a tap
 * logs.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import me.gujun.android.taggroup.TagGroup;

public abstract class BaseFeedVH extends RecyclerView.ViewHolder {

    /**
     * Child views are found by id in initViews. A view missing from a given row layout stays null,
     * which is why several bind steps check for null.
     */
    protected TextView titleText;
    protected TextView authorText;
    protected TextView timeText;
    protected TextView typeText;
    protected TextView confirmText;

    protected SimpleDraweeView thumbnailView;

    protected LinearLayout tagsLayout;
    protected RelativeLayout deadlineLayout;

    protected TagGroup blueTags;
    protected TagGroup purpleTags;
    protected TagGroup greenTags;
    protected TagGroup yellowTags;

    protected ImageView typeIcon;
    protected ImageView nuggetTypeIcon;
    protected ImageView attachmentIcon;
    protected ImageView confirmedIcon;
    protected ImageView moreButton;

    protected View stripView;

    /**
     * These layout flags are read at bind and tap time. When both are true, taps log the normal
     * category and the read/unread card styling is skipped.
     */
    protected boolean isNewFeedView = false;
    protected boolean isNewPinnedFeedView = false;

    /**
     * Read only by bindContent for pinned layouts, where it turns the title white; it starts
     * false.
     */
    private boolean isYoutubeShortsLikeView = false;

    protected View unreadStripView;

    /**
     * Only some layouts contain these cards, so every use checks for null.
     */
    private CardView cvItem;

    private CardView cvConfirm_container;

    private RelativeLayout rlContainerType;

    /**
     * The row view's context, captured once in the constructor and handed out by getContext.
     */
    private Context ctx;

    /**
     * The listeners are attached before the views are found. This works because the handlers
     * resolve getFeed and getListener only when tapped, after the subclass constructor has stored
     * its listener.
     */
    public BaseFeedVH(View itemView) {
        super(itemView);
        this.ctx = itemView.getContext();
        setClickListenerForItemView(itemView);
        initViews(itemView);
    }

    /**
     * Called from the tap handlers and the bind methods. It can return null before the first bind,
     * which the tap analytics and bindContent guard against.
     */
    protected abstract Feed getFeed();

    protected abstract FeedRVAdapter.FeedItemClickListener getListener();

    /**
     * The row layout must contain the four tag groups and the more button, since setVisibilities
     * and setMoreButtonClickListener use them without null checks.
     */
    private void initViews(View itemView) {
        stripView = itemView.findViewById(R.id.vStrip);
        unreadStripView = itemView.findViewById(R.id.vUnReadStrip);
        cvItem = itemView.findViewById(R.id.cvItem);
        cvConfirm_container=itemView.findViewById(R.id.cvConfirm_container);
        titleText = itemView.findViewById(R.id.nuggetTitle);
        authorText = itemView.findViewById(R.id.authorName);
        thumbnailView = itemView.findViewById(R.id.imageView);
        timeText = itemView.findViewById(R.id.timestamp);
        rlContainerType = itemView.findViewById(R.id.typeContainer);
        typeIcon = itemView.findViewById(R.id.ivTypeIcon);
        confirmText = itemView.findViewById(R.id.tvConfirm);
        deadlineLayout = itemView.findViewById(R.id.deadLineLayout);
        tagsLayout = itemView.findViewById(R.id.llTags);
        blueTags = itemView.findViewById(R.id.tgBlue);
        greenTags = itemView.findViewById(R.id.tgGreen);
        yellowTags = itemView.findViewById(R.id.tgYellow);
        purpleTags = itemView.findViewById(R.id.tgPurple);
        moreButton = itemView.findViewById(R.id.moreImageView);
        typeText = itemView.findViewById(R.id.nuggetType);
        nuggetTypeIcon = itemView.findViewById(R.id.ivNuggetType);
        attachmentIcon = itemView.findViewById(R.id.ivNuggetAttachment);
        confirmedIcon = itemView.findViewById(R.id.ivConfirmedIcon);
        setVisibilities();
        setMoreButtonClickListener();
    }

    private void setClickListenerForItemView(View itemView) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing, and no analytics event is sent either.
                if (getListener() != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or laid out; it is passed through unchanged.
                    getListener().onFeedItemClicked(getFeed(), getAdapterPosition());
                    if (getFeed() != null && getFeed().getNugget() != null) {
                        // The new feed flag is checked first, so a holder with both flags logs
                        // SuperHomeNormalNugget; with neither flag, no event is sent.
                        if (isNewFeedView) {
                            Bundle bundle = new Bundle();
                            bundle.putString("nugget_type", getFeed().getNugget().getType());
                            bundle.putString("nugget_name", getFeed().getNugget().getName());
                            bundle.putString("classification_type", getFeed().getNugget().getClassificationType());
                            bundle.putString("nugget_id", getFeed().getNugget().getKey());
                            bundle.putString("category", "SuperHomeNormalNugget");
                            Analytics.selectContentAnalytics(getContext(), bundle);
                        } else if (isNewPinnedFeedView) {
                            Bundle bundle = new Bundle();
                            bundle.putString("nugget_type", getFeed().getNugget().getType());
                            bundle.putString("nugget_name", getFeed().getNugget().getName());
                            bundle.putString("classification_type", getFeed().getNugget().getClassificationType());
                            bundle.putString("nugget_id", getFeed().getNugget().getKey());
                            bundle.putString("category", "SuperHomePinnedNugget");
                            Analytics.selectContentAnalytics(getContext(), bundle);
                        }
                    }

                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getListener() != null) {
                    getListener().onLongClicked(getFeed(),getAdapterPosition());
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire on release.
                return true;
            }
        });
    }

    /**
     * Uses the same lazy listener lookup as the row tap, so a more-button tap with no listener is
     * ignored.
     */
    private void setMoreButtonClickListener() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onMoreButtonClicked(getFeed(), getAdapterPosition());
                }
            }
        });
    }

    /**
     * All four groups start hidden; subclasses show the ones they fill during binding.
     */
    private void setVisibilities() {
        blueTags.setVisibility(View.GONE);
        greenTags.setVisibility(View.GONE);
        yellowTags.setVisibility(View.GONE);
        purpleTags.setVisibility(View.GONE);
    }

    /**
     * Needs a bound feed, because getFeed().isRead() is called without a null check. Read rows get
     * a 3dp strip in the primary colour and unread rows a 6dp strip in the accent colour. dp2px
     * scales by the display resources, so on a density of 2.0 that is 6px or 12px, truncated to
     * int. The type icon is set the same way in both cases.
     */
    protected void applyReadStyle(int typeIconId, String typeColorCode) {
        float density;
        if (getFeed().isRead()) {
            density = UIUtils.dp2px(getContext().getResources(), 3.0F);
            stripView.setBackgroundColor(getContext().getResources().getColor(R.color.knowColorPrimary));
            stripView.getLayoutParams().width = (int) density;
            typeIcon.setImageResource(typeIconId);
        } else {
            density = UIUtils.dp2px(getContext().getResources(), 6.0F);
            stripView.setBackgroundColor(getContext().getResources().getColor(R.color.accentColor));
            stripView.getLayoutParams().width = (int) density;
            typeIcon.setImageResource(typeIconId);
        }
    }

    /**
     * Does nothing unless both the feed and its nugget are present. Later steps overwrite earlier
     * ones: read/unread styling, pinned title style, new-layout author style, confirmation prompt,
     * title and author text, timestamp, thumbnail, tag row, then the new-layout attachment and
     * confirmation state. The nugget type must be non-null, since equalsIgnoreCase is called on
     * it.
     */
    protected void bindContent(boolean isPinnedView) {

        if (getFeed() != null && getFeed().getNugget() != null) {

            // A feed with a pinnedAt above zero shows no more menu.
            if (getFeed().getPinnedAt() > 0) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }

            // The isPinnedView argument gates only the typeface, colour and size changes. The card
            // strip and elevation depend on the layout flags instead.
            if (getFeed().isRead()) {
                if (!isPinnedView) {
                    authorText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                    titleText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                    // In the new layouts the time typeface is left alone here; the pinned layout
                    // sets it further down whatever the read state.
                    if (!isNewPinnedFeedView && !isNewFeedView) {
                        timeText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                    }
                    titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

                }
                // Only the plain new feed layout, not the pinned one, flattens read cards and
                // hides the unread strip.
                if(isNewFeedView && !isNewPinnedFeedView){

                    if(unreadStripView!=null) {
                        unreadStripView.setVisibility(View.GONE);
                    }
                    if(cvItem!=null) {
                        // This is 0 divided by the density, so it is always 0.
                        float dpConversion = 0.0F / getContext().getResources().getDisplayMetrics().density;
                        cvItem.setElevation(dpConversion); // elevation is 0 for read
                    }

                }
            } else {
                if (!isPinnedView) {
                    authorText.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                    titleText.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                    if (!isNewPinnedFeedView && !isNewFeedView) {
                        timeText.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                    }
                    else{
                        timeText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                    }
                    titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                }

                if(isNewFeedView && !isNewPinnedFeedView){
                    if(unreadStripView!=null) {
                        unreadStripView.setVisibility(View.VISIBLE);
                    }
                    if(cvItem!=null) {
                        // Passes 25 divided by the display density, for example 12.5 on a density
                        // of 2.0. This raises unread cards above read ones, which sit at 0.
                        float dpConversion = 25.0F / getContext().getResources().getDisplayMetrics().density;
                        cvItem.setElevation(dpConversion);
                    }
                    if(authorText!=null) {
                        // Replaces the medium author face set above with the regular one, so in
                        // the new feed layout only the title stays medium when unread.
                        authorText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                    }
                }
            }
            // Pinned layouts always get a medium 16sp title whatever the read state, overriding
            // the choice made above.
            if (isNewPinnedFeedView) {
                titleText.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                timeText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                if(isYoutubeShortsLikeView){
                    titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                }else {
                    titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                }
            }
            // Runs after the read/unread branch, so in both new layouts the author is regular and
            // grey whatever the read state.
            if (isNewPinnedFeedView||isNewFeedView) {
                authorText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                authorText.setTextColor(Color.parseColor("#9D9FAD"));
            }
            // Confirmation prompt
            if (getFeed().getNugget().isShouldAgree()) {
                // The prompt is shown only while the nugget asks for agreement. The new-layout
                // block further down can show the container again once the feed is agreed.
                if (confirmText != null) {
                    confirmText.setVisibility(View.VISIBLE);
                }
                if(cvConfirm_container != null){
                    cvConfirm_container.setVisibility(View.VISIBLE);
                }
            } else {
                if (confirmText != null) {
                    confirmText.setVisibility(View.GONE);
                }
                if(cvConfirm_container != null){
                    cvConfirm_container.setVisibility(View.GONE);
                }
            }
            // Long titles are cut with an ellipsis at the end, within whatever line limit the
            // layout sets.
            titleText.setText(getFeed().getNugget().getName());
            titleText.setEllipsize(TextUtils.TruncateAt.END);

            // Author name
            if (getFeed().getAuthor() != null && getFeed().getAuthor().getFirstName() != null) {
                // The generic author string is used only when the author or the first name is
                // missing; otherwise the first and last names are joined with a space.
                authorText.setText(String.format("%s %s",
                        getFeed().getAuthor().getFirstName(),
                        getFeed().getAuthor().getLastName()));
            } else {
                authorText.setText(R.string.author);
            }

            // Timestamp
            if (getFeed().getNugget().getType().equalsIgnoreCase("tasklist")
                    || getFeed().getNugget().getType().equalsIgnoreCase("tasklist_shared")) {

                if (getFeed().getNugget() != null) {
                    titleText.setText(getFeed().getNugget().getName());
                }

                // For task lists, unpinned rows show the nugget's creation day and month and
                // pinned rows show the formatted pin time.
                if (!isPinnedView) {
                    timeText.setText(TimeUtils.getDayMonthStringFromTimestamp(getFeed().getNugget().getCreatedAt()));
                } else {
                    timeText.setText(TimeUtils.getFormattedDate(getFeed().getPinnedAt()));
                }
            } else {
                // The createdAt and pinnedAt values are treated as epoch milliseconds, as
                // DateUtils.isToday expects.
                if (!isPinnedView) {
                    // Adding one day and testing for today matches items created yesterday. This
                    // test runs first because an item created today, plus a day, lands tomorrow.
                    // For example, yesterday 10:00 becomes today 10:00 and shows yesterday, today
                    // 9:05 shows 9:05 AM, and older items show day and short month such as 5-Mar.
                    if (DateUtils.isToday(getFeed().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
                        timeText.setText(R.string.yesterday);
                    } else if (DateUtils.isToday(getFeed().getCreatedAt())) {
                        String formatTime = TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "h:mm a");
                        timeText.setText(formatTime);
                    } else {
                        String formatTime = TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "d-MMM");
                        timeText.setText(formatTime);
                    }
                } else {
                    timeText.setText(TimeUtils.getDateString(getFeed().getPinnedAt()));
                }
                // The new layouts recompute the label and overwrite what was set above. The pinned
                // layout always uses the pin time, even when isPinnedView is false, and the new
                // feed layout uses createdAt even when isPinnedView is true.
                if(isNewPinnedFeedView) {
                    if (timeText != null) {
                        if (DateUtils.isToday(getFeed().getPinnedAt() + DateUtils.DAY_IN_MILLIS)) {
                            timeText.setText(R.string.yesterday);
                        } else if (DateUtils.isToday(getFeed().getPinnedAt())) {
                            String formatTime = TimeUtils.getFormattedDate(getFeed().getPinnedAt(), "h:mm a");
                            timeText.setText(formatTime);

                        } else {
                            String formatTime = TimeUtils.getFormattedDate(getFeed().getPinnedAt(), "d-MMM");
                            timeText.setText(formatTime);

                        }
                    }
                }
                else if(isNewFeedView) {
                    if (timeText != null) {
                        if (DateUtils.isToday(getFeed().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
                            timeText.setText(R.string.yesterday);
                        } else if (DateUtils.isToday(getFeed().getCreatedAt())) {
                            String formatTime = TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "h:mm a");
                            timeText.setText(formatTime);

                        } else {
                            String formatTime = TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "d-MMM");
                            timeText.setText(formatTime);

                        }
                    }
                }

            }
            // Thumbnail
            if (getFeed().getNugget().getType().equalsIgnoreCase("image-text")) {
                // Image-text nuggets try the mini thumbnail first, then the full thumbnail, then a
                // drawable placeholder. Only the new feed layout passes 112 by 84, and these calls
                // run without a try block.
                if (getFeed().getNugget().getMiniThumbnail() != null && !getFeed().getNugget().getMiniThumbnail().isEmpty()) {
                    if (isNewFeedView) {
                        ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getMiniThumbnail(), 112, 84);
                    } else {
                        ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getMiniThumbnail());
                    }
                } else if (getFeed().getNugget().getThumbnail() != null && !getFeed().getNugget().getThumbnail().equals("")) {
                    if (isNewFeedView) {
                        ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getThumbnail(), 112, 84);
                    } else {
                        ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getThumbnail());
                    }
                } else {
                    ImageLoaderUtils.setImageFromDrawable(thumbnailView);
                }
            } else {
                // Other types follow the same order, but the pinned layout is checked before the
                // new feed one, so a holder with both flags gets 150 by 194. Loader exceptions are
                // printed and binding carries on to the tags.
                if (getFeed().getNugget().getMiniThumbnail() != null && !getFeed().getNugget().getMiniThumbnail().isEmpty()) {
                    try {
                        if (isNewPinnedFeedView) {
                            ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getMiniThumbnail(), 150, 194);
                        } else if (isNewFeedView) {
                            ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getMiniThumbnail(), 112, 84);
                        } else {
                            ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getMiniThumbnail());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getFeed().getNugget().getThumbnail() != null && !getFeed().getNugget().getThumbnail().equals("")) {
                    try {
                        if (isNewPinnedFeedView) {
                            ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getThumbnail(), 150, 194);
                        } else if (isNewFeedView) {
                            ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getThumbnail(), 112, 84);
                        } else {
                            ImageLoaderUtils.setProgressiveFeedImage(thumbnailView, getFeed().getNugget().getThumbnail());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        ImageLoaderUtils.setImageFromDrawable(thumbnailView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Tags
            if (getFeed().getNugget().getTags() != null) {
                // The tag row shows only for a non-null, non-empty list; which groups show inside
                // it is up to the subclass.
                if (getFeed().getNugget().getTags().isEmpty()) {
                    tagsLayout.setVisibility(View.GONE);
                } else {
                    tagsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                tagsLayout.setVisibility(View.GONE);
            }

            // The attachment icon appears only when there is at least one PDF attachment.
            if (isNewFeedView) {
                if (getFeed().getNugget().getPdfAttachment() != null && getFeed().getNugget().getPdfAttachment().size() > 0) {
                    if (attachmentIcon != null) {
                        attachmentIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (attachmentIcon != null) {
                        attachmentIcon.setVisibility(View.GONE);
                    }
                }

                // An agreedAt above zero marks the feed as confirmed and sets the label, its
                // colour and the tick. The container is shown here even if the prompt step hid it
                // because the nugget no longer asks to agree, but only when the tick view exists.
                if (getFeed().getFeedAgreedAt() > 0) {
                    if (confirmText != null) {
                        confirmText.setText(R.string.confirmed);
                        confirmText.setTextColor(getContext().getResources().getColor(R.color.knowColorPrimaryDark));
                    }
                    if (confirmedIcon != null) {
                        if (cvConfirm_container != null) {
                            cvConfirm_container.setVisibility(View.VISIBLE);
                        }
                        confirmedIcon.setVisibility(View.VISIBLE);
                        confirmedIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_tick_confirm));
                    }
                } else {
                    // Not yet confirmed: a layout with the card container gets the red need-action
                    // label, and one without it gets the plain confirm label. Visibility stays as
                    // the prompt step set it.
                    if (confirmText != null && cvConfirm_container != null) {
                        confirmText.setText(R.string.need_action);
                        confirmText.setTextColor(getContext().getResources().getColor(R.color.lms_quiz_red));
                    } else  if (confirmText != null && cvConfirm_container == null) {
                        confirmText.setText(R.string.confirm_);
                    }
                    if (confirmedIcon != null) {
                        confirmedIcon.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Returns the context captured from the row view in the constructor.
     */
    protected Context getContext() {
        return ctx;
    }



    /**
     * This flag is read at bind and tap time, so set it before binding for the layout choice to
     * take effect.
     */
    public void setIsNewFeedView(boolean isNewFeedView) {
        this.isNewFeedView = isNewFeedView;
    }
    /**
     * Follows the same timing as setIsNewFeedView; both flags must be set before bindContent runs.
     */
    public void setIsNewPinnedFeedView(boolean isNewPinnedFeedView) {
        this.isNewPinnedFeedView = isNewPinnedFeedView;
    }

}
