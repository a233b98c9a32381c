/*
 * Binds a task feed entry whose card colors depend on how close its deadline is. The constructor
 * looks up the extra views once; bind stores the feed, resets the deadline row and visibility,
 * runs bindContent with the margin flag, then picks one of four color schemes: past due, due
 * within the overdue window, due later, or no deadline at all. Every scheme sets the card, strip
 * and text colors together, since a reused holder would otherwise keep the colors of the last feed
 * it showed.
 */
package nugget.feed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.Date;
import app.feed.adapter.FeedListAdapter;

public class DeadlineNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;

    private TextView titleView, authorView, timestampView, deadlineText, completionView;
    private LinearLayout deadlineRow;
    private ImageView moreIcon, deadlineIcon, typeIcon;
    private CardView cardView;

    public DeadlineNuggetHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        this.listener = listener;
        bindViews(convertView);
    }

    /**
     * Looked up once in the constructor so bind can restyle these views on every rebind without
     * new lookups.
     */
    private void bindViews(View convertView) {
        titleView = convertView.findViewById(AppResources.id.nuggetTitle);
        authorView = convertView.findViewById(AppResources.id.authorName);
        timestampView = convertView.findViewById(AppResources.id.timestamp);
        deadlineText = convertView.findViewById(AppResources.id.deadLineTv);
        typeIcon = convertView.findViewById(AppResources.id.ivTypeIcon);
        deadlineIcon = convertView.findViewById(AppResources.id.deadlineImage);
        completionView = convertView.findViewById(AppResources.id.percentagetCompletion);
        deadlineRow = convertView.findViewById(AppResources.id.llDeadline);
        cardView = convertView.findViewById(AppResources.id.cvItem);
        moreIcon = convertView.findViewById(AppResources.id.moreImageView);
    }

    /**
     * Shows the deadline area and a white overflow icon; bind may later hide the deadline area
     * again when the nugget has no deadline.
     */
    private void hideTagGroups() {
        imageView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        deadlineLayout.setVisibility(View.VISIBLE);
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_more_white));
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout.
     */
    private void hideDeadlineBar() {
        deadlineLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Feed getFeed() {
        return feed;
    }

    @Override
    protected FeedListAdapter.FeedItemListener getListener() {
        return listener;
    }

    /**
     * overdue is a window in hours; the deadline is in epoch milliseconds, and the remaining time
     * is compared against overdue converted to milliseconds.
     */
    public void bind(Feed feed, long overdue, boolean marginEnabled) {
        this.feed = feed;
        deadlineRow.setBackgroundResource(AppResources.drawable.deadline_background);
        hideTagGroups();
        bindContent(marginEnabled);

        // The side strip is narrowed to the width UIUtils.dp2px gives for 3, truncated to an int.
        float width = UIUtils.dp2px(getContext().getResources(), 3);
        stripView.getLayoutParams().width = (int) width;

        // A deadline of zero or less counts as none and falls to the plain white scheme below.
        if (feed.getNugget().getDeadline() > 0) {
            Date departureTime = new Date(feed.getNugget().getDeadline());
            Date now = new Date();
            String strDate = TimeUtils.getStringFromDate(departureTime);
            // A negative difference means the deadline has passed: red card, white text, yellow
            // completion text.
            if ((departureTime.getTime() - now.getTime()) < 0) {

                cardView.setCardBackgroundColor(Color.parseColor("#A72D2C"));
                stripView.setBackgroundColor(Color.parseColor("#EF5350"));
                authorView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
                titleView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
                timestampView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
                completionView.setTextColor(getContext().getResources().getColor(AppResources.color.colorYellow));
                typeIcon.setImageResource(AppResources.drawable.new_task_inactive);
                moreIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_more_white));

            } else {
                // Example: overdue 24 gives 24*60*60*1000 = 86,400,000 ms; a deadline 10 hours
                // away (36,000,000 ms) is within it and gets the amber card. A difference of
                // exactly zero also lands here. Since overdue is a long, the product is computed
                // in long arithmetic.
                if ((departureTime.getTime() - now.getTime()) <= (overdue * 60 * 60 * 1000)) {
                    cardView.setCardBackgroundColor(Color.parseColor("#F5A623"));
                    stripView.setBackgroundColor(Color.parseColor("#FFEB3B"));
                    authorView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color4D));
                    timestampView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color4D));
                    titleView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color2D));
                    completionView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color2D));
                    typeIcon.setImageResource(AppResources.drawable.new_task_inactive);
                    moreIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_more_white));

                } else if ((departureTime.getTime() - now.getTime()) > (overdue *
                        60 * 60 * 1000)) {
                    // Deadline further away than the window: white card with dark text and the
                    // active task icon, matching the no-deadline look.
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    stripView.setBackgroundColor(Color.parseColor("#C74B56"));
                    authorView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color4D));
                    timestampView.setTextColor(getContext().getResources().getColor(AppResources.color.colorB9));
                    titleView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color2D));
                    completionView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color2D));
                    typeIcon.setImageResource(AppResources.drawable.new_task_active);
                    moreIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_more_black));
                }
            }

            // Text is set after the color choice, so every dated card shows its formatted date
            // whatever the scheme.
            deadlineText.setText(strDate);
            deadlineIcon.setImageResource(AppResources.drawable.ic_access_time_black_24dp);
        } else {

            cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            stripView.setBackgroundColor(Color.parseColor("#C74B56"));
            authorView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color4D));
            timestampView.setTextColor(getContext().getResources().getColor(AppResources.color.colorB9));
            titleView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color2D));
            completionView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.color2D));
            moreIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_more_black));

            // Clearing the text matters for reused views that last showed a dated nugget.
            deadlineText.setText("");
            typeIcon.setImageResource(AppResources.drawable.new_task_active);
            hideDeadlineBar();
        }

        // Any exception from the font helper is ignored, leaving the title in its current
        // typeface.
        try {
            titleView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
        } catch (Exception e) {
        }
    }
}
