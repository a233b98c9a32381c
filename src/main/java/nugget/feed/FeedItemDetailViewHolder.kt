/*
 * Binds a feed task item's deadline, progress and external issue id into three text views, styling
 * each from the nugget's state. bind runs the inherited bind first, then the three update methods,
 * then bindBubble. bindCreatedAt is overridden to do nothing, so the timestamp view carries only
 * the deadline rendering. Every update reads the Feed's nugget through null-safe calls, so a null
 * Feed or nugget falls into the empty or default branch.
 */
package nugget.feed

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.feed.adapter.FeedListAdapter
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.Calendar
import java.util.Date

class FeedItemDetailViewHolder : FeedItemHolder {

    private var timestampView = itemView.findViewById<TextView>(R.id.timestamp)
    private var progressView = itemView.findViewById<TextView>(R.id.tvTaskProgress)
    private var issueIdView = itemView.findViewById<TextView>(R.id.issueId)


    constructor(itemView: View, listener: FeedListAdapter.FeedItemListener?) : super(
        itemView,
        false,
        listener
    )

    override fun bindCreatedAt(currentFeedItem: Feed?) {
        //Disable Overriding created at, timestamp will updated when binding deadlines
    }

    /**
     * The inherited bind runs first, so the updates below write these views after it does.
     */
    override fun bind(currentFeedItem: Feed?) {
        super.bind(currentFeedItem)
        updateTimestamp(currentFeedItem)
        updateProgress(currentFeedItem)
        updateIssueId(currentFeedItem)
        bindBubble(currentFeedItem)
    }

    /**
     * Chooses text and colours by comparing the deadline with the current time in the default time
     * zone. A deadline on the same calendar day shows a time string, and one on any other day
     * shows a formatted date.
     */
    private fun updateTimestamp(currentFeedItem: Feed?) {
        // Items without a deadline (0, as a task is written without one) clear the timestamp view
        // and return early.
        val deadline: Long = currentFeedItem?.nugget?.deadline?.takeIf { it > 0 } ?: run {
            timestampView.text = ""
            timestampView.setTextColor(Color.parseColor("#000000"))
            timestampView.setBackgroundColor(Color.TRANSPARENT)
            return
        }
        val deadlineCal: Calendar = Calendar.getInstance()
        deadlineCal.timeInMillis = deadline
        val now = Calendar.getInstance()
        // The same-day test compares year and day-of-year, so a deadline at 23:00 with now at
        // 00:30 the next day counts as a different day and goes to the past branch.
        if (now.get(Calendar.YEAR) == deadlineCal.get(Calendar.YEAR) &&
            now.get(Calendar.DAY_OF_YEAR) == deadlineCal.get(Calendar.DAY_OF_YEAR)
        ) {
            val progress: String? = currentFeedItem?.nugget?.progress
            // String?.equals is null-safe, so a null progress counts as not completed.
            if (progress.equals("completed", ignoreCase = true)) {
                timestampView.setTextColor(Color.parseColor("#000000"))
                timestampView.setBackgroundColor(Color.parseColor("#EFEFEF"))
            } else {
                timestampView.setTextColor(Color.parseColor("#FFFFFF"))
                // Example: with a deadline of 17:00 today and now at 15:00, the background is
                // #FF861F. At 18:00 it becomes #EF5350.
                if (deadline > now.timeInMillis) {
                    timestampView.setBackgroundColor(Color.parseColor("#FF861F"))
                } else {
                    timestampView.setBackgroundColor(Color.parseColor("#EF5350"))
                }
            }

            // This reads the deadline again from the nugget. It is the same positive value that
            // passed the check above.
            timestampView.text =
                currentFeedItem?.nugget?.deadline?.let {
                    TimeUtils.getCurrentTimeInString(
                        Date(it)
                    ).toString()
                }
        } else if (deadline < now.timeInMillis) {
            // Only deadlines on an earlier day reach this branch, since same-day ones were handled
            // above. Unfinished items get the #EF5350 background.
            val progress: String? = currentFeedItem?.nugget?.progress
            if (progress.equals("completed", ignoreCase = true)) {
                timestampView.setTextColor(Color.parseColor("#000000"))
                timestampView.setBackgroundColor(Color.parseColor("#EFEFEF"))
            } else {
                timestampView.setTextColor(Color.parseColor("#FFFFFF"))
                timestampView.setBackgroundColor(Color.parseColor("#EF5350"))
            }

            timestampView.text =
                currentFeedItem?.nugget?.deadline?.let {
                    TimeUtils.getCurrentDateInString(
                        Date(it),
                        "EEE, dd-MMM-yyyy"
                    ).toString()
                }
        } else {
            // The remaining case is a deadline on a later day, which is drawn neutral whatever the
            // progress.
            timestampView.setBackgroundColor(Color.parseColor("#EFEFEF"))
            timestampView.setTextColor(Color.parseColor("#000000"))
            timestampView.text =
                currentFeedItem?.nugget?.deadline?.let {
                    TimeUtils.getCurrentDateInString(
                        Date(it),
                        "EEE, dd-MMM-yyyy"
                    ).toString()
                }
        }
    }

    /**
     * Progress is matched case-insensitively against three known values. Completed shows the
     * stored string as is, while in-progress and not-started use string resources. Any other value
     * is shown raw in the secondary colour, and null or empty shows as not started. Example:
     * "InProgress" hits the second branch and shows task_inprogress in #0263bd.
     */
    private fun updateProgress(currentFeedItem: Feed?) {
        val progress = currentFeedItem?.nugget?.progress
        if (!progress.isNullOrEmpty()) {
            when {
                progress.equals("completed", ignoreCase = true) -> {
                    progressView.setTextColor(Color.parseColor("#0ebf75"))
                    progressView.text = progress
                }
                progress.equals("inprogress", ignoreCase = true) -> {
                    progressView.setTextColor(Color.parseColor("#0263bd"))
                    progressView.text = context.getString(R.string.task_inprogress)
                }
                progress.equals("notstarted", ignoreCase = true) -> {
                    progressView.setTextColor(Color.parseColor("#222c2a"))
                    progressView.text = context.getString(R.string.not_started)
                }
                else -> {
                    progressView.setTextColor(context.resources.getColor(R.color.secondaryTextColor))
                    progressView.text = progress
                }
            }
        } else {
            progressView.setTextColor(context.resources.getColor(R.color.secondaryTextColor))
            progressView.text = context.getString(R.string.not_started)
        }
    }

    private fun updateIssueId(currentFeedItem: Feed?) {
        // An empty extId is treated like null, so the view is hidden rather than left blank.
        if (currentFeedItem?.nugget?.extId != null && currentFeedItem.nugget?.extId != "") {
            issueIdView.visibility = View.VISIBLE
            issueIdView.text = currentFeedItem.nugget?.extId
        } else {
            issueIdView.visibility = View.GONE
        }
    }
}
