/*
 * Binds a task Feed item on the BaseFeedVH layout with a deadline-dependent color scheme:
 * setTaskListItem stores the feed, resets visibilities, calls bindContent with showBubble, narrows
 * the side strip, then picks colors from how far the nugget's deadline is from now. A passed
 * deadline, one within timeIntervalThresholdInHours, and a later one each get their own card,
 * strip, text and icon colors; no deadline gets the later-deadline look and hides the deadline
 * area. The holder's own views are looked up once, in the constructor, through viewsInit.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.Date;

public class TaskListFeedVH extends BaseFeedVH {

    private Feed feed;
    private FeedRVAdapter.FeedItemClickListener listener;
    private TextView tvNuggetTitle;
    private TextView tvAuthorName;
    private TextView tvTimestamp;
    private TextView tvTaskDeadLine;
    private ImageView ivType;
    private ImageView ivDeadLine;
    private TextView percentageCompletion;
    private LinearLayout llDeadline;
    private CardView cvItem;
    private ImageView mMoreButton;

    public TaskListFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        // Runs in the constructor so every view field is set before any setTaskListItem call.
        viewsInit(itemView);
    }

    private void viewsInit(View itemView){
        tvNuggetTitle = itemView.findViewById(R.id.nuggetTitle);
        tvAuthorName = itemView.findViewById(R.id.authorName);
        tvTimestamp = itemView.findViewById(R.id.timestamp);
        tvTaskDeadLine =itemView.findViewById(R.id.deadLineTv);
        ivType = itemView.findViewById(R.id.ivTypeIcon);
        ivDeadLine = itemView.findViewById(R.id.deadlineImage);
        percentageCompletion = itemView.findViewById(R.id.percentagetCompletion);
        llDeadline = itemView.findViewById(R.id.llDeadline);
        cvItem = itemView.findViewById(R.id.cvItem);
        mMoreButton = itemView.findViewById(R.id.moreImageView);
    }

    private void setPercentageCompletion(Feed feed) {
    }

    /**
     * INVISIBLE keeps the space the deadline area takes in the layout instead of removing it.
     */
    private void hideDeadLine() {
        deadlineLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Feed getFeed() {
        return feed;
    }

    @Override
    protected FeedRVAdapter.FeedItemClickListener getListener() {
        return listener;
    }

    /**
     * deadlineLayout is made VISIBLE on every bind because hideDeadLine may have hidden it for an
     * earlier item on this recycled holder; the more icon set here is set again by the deadline
     * branches.
     */
    private void setVisibilities(){
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        deadlineLayout.setVisibility(View.VISIBLE);
        mMoreButton.setVisibility(View.VISIBLE);
        mMoreButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_white));
    }

    public void setTaskListItem(Feed feed, long timeIntervalThresholdInHours, boolean showBubble) {
        this.feed = feed;
        llDeadline.setBackgroundResource(R.drawable.deadline_background);
        setVisibilities();
        bindContent(showBubble);
        // The value from UIUtils.dp2px is truncated to int and written into the strip's existing
        // layout params; a result of 8.25 gives width 8.
        float d = UIUtils.dp2px(getContext().getResources(), 3.0f);
        stripView.getLayoutParams().width = (int) d;

        // A deadline of zero or less counts as none; a positive value is read by Date as epoch
        // milliseconds.
        if (feed.getNugget().getDeadline() > 0) {
            Date convertedDate;
            String deadlineDateString;
            convertedDate = new Date(feed.getNugget().getDeadline());
            Date nowDate = new Date();
            deadlineDateString = TimeUtils.getStringFromDate(convertedDate);

            // Remaining time is deadline minus now in milliseconds, so a negative result means the
            // deadline has passed.
            if ((convertedDate.getTime() - nowDate.getTime()) < 0) {
                // Each branch sets every color and icon itself, because a recycled holder would
                // otherwise keep the scheme of the item it showed before.
                cvItem.setCardBackgroundColor(Color.parseColor("#A72D2C"));
                stripView.setBackgroundColor(Color.parseColor("#EF5350"));
                tvAuthorName.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvNuggetTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvTimestamp.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                percentageCompletion.setTextColor(getContext().getResources().getColor(R.color.colorYellow));
                ivType.setImageResource(R.drawable.new_task_inactive);
                mMoreButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_white));

            } else if ((convertedDate.getTime() - nowDate.getTime()) <= (timeIntervalThresholdInHours * 60 * 60 * 1000)) {
                cvItem.setCardBackgroundColor(Color.parseColor("#F5A623"));
                stripView.setBackgroundColor(Color.parseColor("#FFEB3B"));
                tvAuthorName.setTextColor(ContextCompat.getColor(getContext(), R.color.color4D));
                tvTimestamp.setTextColor(ContextCompat.getColor(getContext(), R.color.color4D));
                tvNuggetTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color2D));
                percentageCompletion.setTextColor(ContextCompat.getColor(getContext(), R.color.color2D));
                ivType.setImageResource(R.drawable.new_task_inactive);
                mMoreButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_white));


            } else if ((convertedDate.getTime() - nowDate.getTime()) > (timeIntervalThresholdInHours * 60 * 60 * 1000)) {
                // Reached only when remaining time exceeds the threshold, since both earlier tests
                // have failed.
                cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                stripView.setBackgroundColor(Color.parseColor("#C74B56"));
                tvAuthorName.setTextColor(ContextCompat.getColor(getContext(), R.color.color4D));
                tvTimestamp.setTextColor(getContext().getResources().getColor(R.color.colorB9));
                tvNuggetTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color2D));
                percentageCompletion.setTextColor(ContextCompat.getColor(getContext(), R.color.color2D));
                ivType.setImageResource(R.drawable.new_task_active);
                mMoreButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_black));

            }
            // The deadline text and clock icon are set the same way for all three time ranges.
            tvTaskDeadLine.setText(deadlineDateString);
            ivDeadLine.setImageResource(R.drawable.ic_access_time_black_24dp);
        } else {

            // Same scheme as a far-off deadline, with the deadline text cleared and its area
            // hidden.
            cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            stripView.setBackgroundColor(Color.parseColor("#C74B56"));
            tvAuthorName.setTextColor(ContextCompat.getColor(getContext(), R.color.color4D));
            tvTimestamp.setTextColor(getContext().getResources().getColor(R.color.colorB9));
            tvNuggetTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color2D));
            percentageCompletion.setTextColor(ContextCompat.getColor(getContext(), R.color.color2D));
            mMoreButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_black));

            tvTaskDeadLine.setText("");
            ivType.setImageResource(R.drawable.new_task_active);
            hideDeadLine();

        }

        // A failure loading the custom font is ignored, and the title keeps its current typeface.
        try {
            tvNuggetTitle.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
        } catch (Exception e) {

        }

    }

}
