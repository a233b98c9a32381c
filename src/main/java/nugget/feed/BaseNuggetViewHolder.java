/*
 * Binds one feed item to a card in a RecyclerView and reports taps on it. The constructor looks up
 * the child views once and installs click, long-click and more-button listeners that ask the
 * subclass, through getFeed and getListener, for the current item and callback only at tap time. A
 * subclass stores the item, then calls setTypeStyle and bindContent, which restyle the card from
 * the item's read state, pin time, type, thumbnails, tags and agreement state. Two flags, pinned
 * and normal, set before binding through setPinnedMode and setNormalMode, pick the fonts,
 * timestamp source, image size and analytics category.
 */
package nugget.feed;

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
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharedPrefMapResolveUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import me.gujun.android.taggroup.TagGroup;

import app.feed.adapter.FeedListAdapter;

public abstract class BaseNuggetViewHolder extends RecyclerView.ViewHolder {

    protected View unreadStripView;

    protected TextView titleView;

    protected TextView authorView;

    protected SimpleDraweeView imageView;

    protected TextView timestampView;

    private RelativeLayout typeContainer;

    protected ImageView typeIcon;

    protected ImageView moreButton;

    protected RelativeLayout deadlineLayout;

    protected LinearLayout tagsContainer;

    protected TagGroup blueTagGroup;

    protected TagGroup purpleTagGroup;

    protected TagGroup greenTagGroup;

    protected TagGroup yellowTagGroup;

    protected View stripView;

    protected TextView typeView;

    /**
     * Pinned-section mode; read by bindContent and by the click handler, so it must be set before
     * binding.
     */
    protected boolean pinned = false;

    /**
     * Normal-section mode; when both flags are true, normal wins for the timestamp and non-image
     * thumbnail size, while pinned wins for the analytics category.
     */
    protected boolean normal = false;

    protected ImageView nuggetTypeIcon;

    protected TextView confirmView;

    protected ImageView attachmentIcon;

    protected ImageView confirmedIcon;

    private CardView itemCard;

    private CardView confirmContainer;

    /**
     * Taken from the item view once so binding and listeners can resolve resources and fonts.
     */
    private Context context;

    /**
     * Listeners are installed before the views are bound; this works because they read the feed
     * and listener only when tapped. During this call the subclass's own fields are still unset,
     * so getFeed and getListener return null until the subclass constructor and bindFeed have run.
     */
    public BaseNuggetViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        setClickListeners(itemView);
        bindViews(itemView);

    }

    /**
     * findViewById returns null when the inflated layout lacks an id. Views used later without a
     * check, such as the four tag groups, moreButton, titleView, authorView, imageView,
     * tagsContainer and stripView, must exist in every layout this holder is given; the others are
     * null-checked before use.
     */
    private void bindViews(View itemView) {

        this.stripView = itemView.findViewById(R.id.vStrip);
        this.unreadStripView = itemView.findViewById(R.id.vUnReadStrip);
        this.itemCard = (CardView) itemView.findViewById(R.id.cvItem);
        this.confirmContainer = (CardView) itemView.findViewById(R.id.cvConfirm_container);
        this.titleView = itemView.findViewById(R.id.nuggetTitle);
        this.authorView = itemView.findViewById(R.id.authorName);
        this.imageView = itemView.findViewById(R.id.imageView);
        this.timestampView = itemView.findViewById(R.id.timestamp);
        this.typeContainer = itemView.findViewById(R.id.typeContainer);
        this.typeIcon = itemView.findViewById(R.id.ivTypeIcon);
        this.confirmView = itemView.findViewById(R.id.tvConfirm);
        this.deadlineLayout = itemView.findViewById(R.id.deadLineLayout);
        this.tagsContainer = itemView.findViewById(R.id.llTags);
        this.blueTagGroup = itemView.findViewById(R.id.tgBlue);
        this.greenTagGroup = itemView.findViewById(R.id.tgGreen);
        this.yellowTagGroup = itemView.findViewById(R.id.tgYellow);
        this.purpleTagGroup = itemView.findViewById(R.id.tgPurple);
        this.moreButton = itemView.findViewById(R.id.moreImageView);

        this.typeView = itemView.findViewById(R.id.nuggetType);
        this.nuggetTypeIcon = itemView.findViewById(R.id.ivNuggetType);
        this.attachmentIcon = itemView.findViewById(R.id.ivNuggetAttachment);
        this.confirmedIcon = itemView.findViewById(R.id.ivConfirmedIcon);

        hideTagGroups();
        setupMoreButton();
    }

    /**
     * With no listener the tap is ignored; otherwise the listener gets the current item and
     * adapter position.
     */
    private void setupMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() == null) {
                    return;
                }

                getListener().onMoreButtonClicked(getFeed(), getAdapterPosition());
            }
        });
    }

    /**
     * Every tag group starts hidden; subclasses choose which to show when they bind.
     */
    private void hideTagGroups() {
        blueTagGroup.setVisibility(View.GONE);
        greenTagGroup.setVisibility(View.GONE);
        yellowTagGroup.setVisibility(View.GONE);
        purpleTagGroup.setVisibility(View.GONE);

    }

    /**
     * Read items get a 3 dp strip in the primary colour, unread items a 6 dp strip in the accent
     * colour; the converted pixel value is truncated by the int cast. Both branches set the same
     * icon. getFeed must be non-null here because isRead is called on it unguarded.
     */
    protected void setTypeStyle(int typeDrawable, String hexStripColor) {

        if (getFeed().isRead()) {
            float elevationPx = UIUtils.dp2px(getContext().getResources(), 3);
            stripView.setBackgroundColor(getContext().getResources().getColor(R.color.knowColorPrimary));
            stripView.getLayoutParams().width = (int) elevationPx;
            typeIcon.setImageResource(typeDrawable);

        }else{
            float elevationPx = UIUtils.dp2px(getContext().getResources(), 6);
            stripView.setBackgroundColor(getContext().getResources().getColor(R.color.accentColor));
            stripView.getLayoutParams().width = (int) elevationPx;
            typeIcon.setImageResource(typeDrawable);
        }

    }

    /**
     * The item currently bound; null before the first bind.
     */
    protected abstract Feed getFeed();

    protected abstract FeedListAdapter.FeedItemListener getListener();

    protected Context getContext() {
        return context;
    }

    /**
     * Takes effect on the next bindContent call and on later taps.
     */
    public void setPinnedMode(boolean pinnedMode){
        pinned = pinnedMode;
    }

    public void setNormalMode(boolean pinnedMode){
        normal = pinnedMode;
    }

    /**
     * A tap notifies the listener, then, if the item has a nugget, logs a select-content analytics
     * event with the nugget's type, name, classification and key. Pinned mode logs category
     * SuperHomePinnedNugget, else normal mode logs SuperHomeNormalNugget; with neither flag no
     * event is sent. A missing listener skips both the callback and the event.
     */
    private void setClickListeners(View itemView) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getListener() == null) {
                    return;
                }

                // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being
                // removed, so the listener must cope with it.
                getListener().onFeedItemClicked(getFeed(), getAdapterPosition());

                if(getFeed()!=null && getFeed().getNugget()!=null) {
                    if (pinned) {

                        Bundle bundle = new Bundle();
                        bundle.putString("nugget_type", getFeed().getNugget().getType());
                        bundle.putString("nugget_name", getFeed().getNugget().getName());
                        bundle.putString("classification_type", getFeed().getNugget().getClassificationType());
                        bundle.putString("nugget_id", getFeed().getNugget().getKey());
                        bundle.putString("category", "SuperHomePinnedNugget");
                        Analytics.selectContentAnalytics(getContext(),bundle);

                    } else if(normal){

                        Bundle bundle = new Bundle();
                        bundle.putString("nugget_type", getFeed().getNugget().getType());
                        bundle.putString("nugget_name", getFeed().getNugget().getName());
                        bundle.putString("classification_type", getFeed().getNugget().getClassificationType());
                        bundle.putString("nugget_id", getFeed().getNugget().getKey());
                        bundle.putString("category", "SuperHomeNormalNugget");
                        Analytics.selectContentAnalytics(getContext(),bundle);
                    }
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (getListener() == null) {
                    return false;
                }

                getListener().onLongClicked(getFeed(), getAdapterPosition());
                // Returning true consumes the long press, so the view does not also perform its
                // normal click on release.
                return true;
            }
        });
    }

    private boolean selected = false;

    /**
     * Restyles the card in a fixed order: more button, read-state fonts, normal and pinned
     * overrides, agreement row, title and author, timestamp, thumbnail, tags, then pinned-only
     * attachment and confirmation state. Later steps overwrite earlier ones, so moving a block
     * changes the result. skipFonts true leaves the read-state fonts, title colour and size
     * untouched and switches timestamps to the pin time, but the normal and pinned overrides below
     * still apply.
     */
    protected void bindContent(boolean skipFonts) {

        // With no feed or nugget the views keep whatever the previous item showed, since a
        // recycled holder is not cleared first.
        if (getFeed() == null || getFeed().getNugget() == null) {
            return;
        }

        // Items already pinned (pinnedAt above zero) hide the more menu.
        if (getFeed().getPinnedAt() > 0) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

        if (getFeed().isRead()) {

            if (!skipFonts) {
                authorView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                titleView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                if(!normal && !pinned) {
                    timestampView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                }
                titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.secondaryTextColor));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);}

            // A read card in pinned-only mode drops the unread strip and lies flat.
            if (pinned && !normal) {

                if (unreadStripView!=null){
                    unreadStripView.setVisibility(View.GONE);
                }

                if (itemCard != null){
                    // Elevation is a pixel value; 0 divided by the density is 0.
                    itemCard.setElevation(0/getContext().getResources().getDisplayMetrics().density);
                }

            }
        } else {
            if (!skipFonts) {

                authorView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                titleView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                if(!normal && !pinned) {
                    timestampView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
                }
                else{
                    timestampView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                }
                titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.primaryTextColor));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            }

            if (pinned && !normal) {

                if (unreadStripView!=null){
                    unreadStripView.setVisibility(View.VISIBLE);
                }

                if (itemCard != null){
                    // 25 is divided by the screen density, so a density of 2.0 gives 12.5 px and a
                    // density of 1.0 gives 25 px.
                    itemCard.setElevation(25/getContext().getResources().getDisplayMetrics().density);
                }
                if (authorView !=null){
                    authorView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                }
            }
        }

        // These overrides run after the read-state block, so in normal mode the title is medium 16
        // sp whatever the read state or skipFonts; a selected row gets a white title.
        if (normal) {
            titleView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
            timestampView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            if (selected) {
                titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorWhite));
            } else {
                titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.primaryTextColor));
            }
        }

        // Either mode forces a regular, grey author line, replacing the font chosen above.
        if (normal || pinned) {
            authorView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            authorView.setTextColor(Color.parseColor("#9D9FAD"));
        }

        // The confirm label and its card show only for nuggets that must be agreed to; the pinned
        // block at the end can make the card visible again.
        if (getFeed().getNugget().isShouldAgree()) {
            if (confirmView!=null){
                confirmView.setVisibility(View.VISIBLE);
            }
            if (confirmContainer!=null){
                confirmContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (confirmView!=null){
                confirmView.setVisibility(View.GONE);
            }
            if (confirmContainer!=null) {
                confirmContainer.setVisibility(View.GONE);
            }
        }
        titleView.setText(getFeed().getNugget().getName());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // A missing first name shows the placeholder. A null last name shows the first name
        // alone.
        if (getFeed().getAuthor() == null || getFeed().getAuthor().getFirstName() == null) {
            authorView.setText(R.string.author);
        } else {
            if (getFeed().getAuthor().getLastName() == null) {
                authorView.setText(getFeed().getAuthor().getFirstName());
            } else {
                authorView.setText(String.format("%s %s", getFeed().getAuthor().getFirstName(), getFeed().getAuthor().getLastName()));
            }


        }

        // getType is dereferenced without a null check, so every bound nugget needs a type; the
        // match ignores case.
        if (getFeed().getNugget().getType().equalsIgnoreCase("tasklist") || getFeed().getNugget().getType().equalsIgnoreCase("tasklist_shared")) {

            if (getFeed().getNugget() != null) {
                titleView.setText(getFeed().getNugget().getName());
            }

            // For task lists skipFonts also picks the date: the nugget's creation day and month
            // normally, the pin time when fonts are skipped.
            if (!skipFonts) {
                timestampView.setText(TimeUtils.getDayMonthStringFromTimestamp(getFeed().getNugget().getCreatedAt()));
            } else {
                timestampView.setText(TimeUtils.getFormattedDate(getFeed().getPinnedAt()));
            }

        } else {

            if(!skipFonts) {
                // Adding one day makes this test true only when createdAt fell yesterday: created
                // at 23:00 yesterday plus 24 h is 23:00 today. It must run first so the next test
                // catches today and shows the time; anything older shows day and short month.
                if (DateUtils.isToday(getFeed().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
                    timestampView.setText(R.string.yesterday);
                } else if (DateUtils.isToday(getFeed().getCreatedAt())) {
                    timestampView.setText(TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "h:mm a"));
                } else {
                    timestampView.setText(TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "d-MMM"));
                }
            }
            else {
                timestampView.setText(TimeUtils.getDateString(getFeed().getPinnedAt()));
            }

            // These replace the text set above: normal mode formats the pin time and pinned mode
            // the creation time, with the same yesterday, today and older rules; normal is checked
            // first.
            if(normal && timestampView!=null) {

                if (DateUtils.isToday(getFeed().getPinnedAt() + DateUtils.DAY_IN_MILLIS)) {
                    timestampView.setText(R.string.yesterday);
                } else if (DateUtils.isToday(getFeed().getPinnedAt())) {
                    timestampView.setText(TimeUtils.getFormattedDate(getFeed().getPinnedAt(), "h:mm a"));
                } else {
                    timestampView.setText(TimeUtils.getFormattedDate(getFeed().getPinnedAt(), "d-MMM"));
                }
            }else if(pinned && timestampView!=null){
                if (DateUtils.isToday(getFeed().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
                    timestampView.setText(R.string.yesterday);
                } else if (DateUtils.isToday(getFeed().getCreatedAt())) {
                    timestampView.setText(TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "h:mm a"));
                } else {
                    timestampView.setText(TimeUtils.getFormattedDate(getFeed().getCreatedAt(), "d-MMM"));
                }
            }
        }

        // Image nuggets try the mini thumbnail, then the full thumbnail, then a URL resolved from
        // type and classification, then a bundled drawable. Only pinned mode asks for a 112 by 84
        // size here; normal mode uses the loader's default size.
        if (getFeed().getNugget().getType().equalsIgnoreCase("image-text") || getFeed().getNugget().getType().equalsIgnoreCase("image-audio") || getFeed().getNugget().getType().equalsIgnoreCase("banner-image")) {

            if (getFeed().getNugget().getMiniThumbnail() != null && !getFeed().getNugget().getMiniThumbnail().isEmpty()) {

                if (pinned) {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getMiniThumbnail(),112,84);
                } else {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getMiniThumbnail());
                }
            } else if (getFeed().getNugget().getThumbnail() != null && !getFeed().getNugget().getThumbnail().equals("")) {
                if (pinned) {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getThumbnail(),112,84);
                } else {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getThumbnail());
                }
            } else if (SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), getFeed().getNugget().getType(), getFeed().getNugget().getClassificationType()) != null) {
                ImageLoaderUtils.setProgressiveFeedImage(imageView, SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), getFeed().getNugget().getType(), getFeed().getNugget().getClassificationType()));
            } else {
                ImageLoaderUtils.setImageFromDrawable(imageView);
            }
        }else if (getFeed().getNugget().getMiniThumbnail() != null && !getFeed().getNugget().getMiniThumbnail().isEmpty()) {
            try {
                if (normal) {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getMiniThumbnail(),150,194);
                } else if (pinned) {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getMiniThumbnail(),112,84);
                } else {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getMiniThumbnail());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getFeed().getNugget().getThumbnail() != null && !getFeed().getNugget().getThumbnail().equals("")) {
            try {
                if (normal) {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getThumbnail(),150,194);
                } else if(pinned) {
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getThumbnail(),112,84);
                }
                else{
                    ImageLoaderUtils.setProgressiveFeedImage(imageView, getFeed().getNugget().getThumbnail());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), getFeed().getNugget().getType(), getFeed().getNugget().getClassificationType()) != null) {
            String thumbnail = SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), getFeed().getNugget().getType(), getFeed().getNugget().getClassificationType());
            if (normal) {
                ImageLoaderUtils.setProgressiveFeedImage(imageView, thumbnail,150,194);
            } else if(pinned) {
                ImageLoaderUtils.setProgressiveFeedImage(imageView, thumbnail,112,84);
            }
            else{
                ImageLoaderUtils.setProgressiveFeedImage(imageView, thumbnail);
            }
        } else {
            try {
                ImageLoaderUtils.setImageFromDrawable(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null or empty tag list hides the container; subclasses fill the groups.
        if (getFeed().getNugget().getTags() != null) {
            if (getFeed().getNugget().getTags().isEmpty()) {
                tagsContainer.setVisibility(View.GONE);
            } else {
                tagsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            tagsContainer.setVisibility(View.GONE);
        }

        // Pinned cards show the attachment icon only when the PDF attachment list is non-empty.
        if(pinned){

            if (getFeed().getNugget().getPdfAttachment()!=null && getFeed().getNugget().getPdfAttachment().size()>0) {
                if (attachmentIcon!=null) {
                    attachmentIcon.setVisibility(View.VISIBLE);
                }
            }else {
                if (attachmentIcon!=null) {
                    attachmentIcon.setVisibility(View.GONE);
                }
            }
            // An agreement time above zero marks the item confirmed; when confirmedIcon exists,
            // its tick and the confirm card become visible even if the agree row was hidden above.
            if (getFeed().getFeedAgreedAt()> 0){
                if (confirmView!=null){
                    confirmView.setText(R.string.confirmed);
                    confirmView.setTextColor(getContext().getResources().getColor(R.color.knowColorPrimaryDark));
                }
                if (confirmedIcon!=null){
                    if(confirmContainer!=null){
                        confirmContainer.setVisibility(View.VISIBLE);
                    }
                    confirmedIcon.setVisibility(View.VISIBLE);

                    confirmedIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_tick_confirm));
                }
            }else {
                // Not yet agreed: with both label and card present the label asks for action in
                // red, with only the label it shows the plain confirm text, and the tick is
                // hidden.
                if (confirmView!=null && confirmContainer!=null){
                    confirmView.setText(R.string.need_action);
                    confirmView.setTextColor(getContext().getResources().getColor(R.color.lms_quiz_red));
                }else if(confirmView!=null) {
                    confirmView.setText(R.string.confirm_);
                }
                if (confirmedIcon!=null){
                    confirmedIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
