/*
 * Binds a task row in the feed on top of the issue-row binding. setIssueItem runs the parent
 * binding first, then fills the deadline, progress label and external id, and then sets the bubble
 * indicator. The timestamp view shows the deadline instead of an issue time. Its styling depends
 * on whether the deadline is on today's calendar date, whether it has passed, and whether progress
 * reads completed. Progress values are matched against fixed keywords, ignoring case.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.Calendar
import java.util.Date

class NewTaskVH(itemView: View, listener: FeedRVAdapter.FeedItemClickListener?) : IssueViewHolder(itemView, false, listener) {

    private var tvDeadLine: TextView = itemView.findViewById(R.id.timestamp)
    private var tvTaskProgress: TextView = itemView.findViewById(R.id.tvTaskProgress)
    private var tvTaskId: TextView = itemView.findViewById(R.id.issueId)

    override fun setIssueTime(feed: Feed?) {
        //override so that no time is set for task
    }

    override fun setIssueItem(feed: Feed?) {
        super.setIssueItem(feed)
        setDeadLine(feed)
        setProgress(feed)
        setTaskId(feed)
        setBubbleIndicator(feed)
    }

    private fun setDeadLine(feed: Feed?) {
        val deadline = feed?.nugget?.deadline

        // With no deadline, the view's text is cleared and its background made transparent.
        if (deadline != null) {
            val deadlineCal = Calendar.getInstance()
            deadlineCal.timeInMillis = deadline

            // Now and the deadline are compared by year plus day-of-year in the default Calendar,
            // so a deadline at 00:01 or at 23:59 today both take the same-day branch.
            val tempCal = Calendar.getInstance()
            val tempYear = tempCal[Calendar.YEAR]
            val todaysDay = tempCal[Calendar.DAY_OF_YEAR]
            val cYear = deadlineCal[Calendar.YEAR]
            val dDay = deadlineCal[Calendar.DAY_OF_YEAR]

            // On the same day a completed task gets neutral styling. Otherwise the background
            // depends on whether the deadline time is still ahead. For example, a deadline at
            // 17:00 gets the first background when checked at 15:00 and the second at 18:00. The
            // second background is also used for overdue earlier days.
            if (tempYear == cYear && todaysDay == dDay) {
                if (feed?.nugget?.progress.equals("completed", ignoreCase = true)) {
                    tvDeadLine.setTextColor(Color.parseColor("#000000"))
                    tvDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"))

                } else {
                    tvDeadLine.setTextColor(Color.parseColor("#FFFFFF"))
                    if (deadline > tempCal.timeInMillis) {
                        tvDeadLine.setBackgroundColor(Color.parseColor("#FF861F"))
                    } else {
                        tvDeadLine.setBackgroundColor(Color.parseColor("#EF5350"))
                    }
                }

                // A same-day deadline shows only a time string from getCurrentTimeInString, while
                // other days show a date in the "EEE, dd-MMM-yyyy" pattern.
                tvDeadLine.text = feed?.nugget?.let {
                    TimeUtils.getCurrentTimeInString(Date(it.deadline)).toString()
                }

            } else {
                // This branch runs only when the deadline is on a different calendar day, so a
                // time earlier than now means an earlier day. A future day always gets neutral
                // styling, whatever the progress.
                if (deadline < tempCal.timeInMillis) {

                    if (feed?.nugget?.progress.equals("completed", ignoreCase = true)) {
                        tvDeadLine.setTextColor(Color.parseColor("#000000"))
                        tvDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"))

                    } else {
                        tvDeadLine.setTextColor(Color.parseColor("#FFFFFF"))
                        tvDeadLine.setBackgroundColor(Color.parseColor("#EF5350"))
                    }

                    tvDeadLine.text = feed?.nugget?.let {
                        TimeUtils.getCurrentDateInString(Date(it.deadline), "EEE, dd-MMM-yyyy").toString()
                    }

                } else {
                    tvDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"))
                    tvDeadLine.setTextColor(Color.parseColor("#000000"))


                    tvDeadLine.text = feed?.nugget?.let { TimeUtils.getCurrentDateInString(Date(it.deadline), "EEE, dd-MMM-yyyy").toString() }
                }

            }

        } else {
            tvDeadLine.text = ""
            tvDeadLine.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Null or empty progress shows the not-started label in the secondary color. The values
     * inprogress and notstarted are replaced by string resources, while completed and any unknown
     * value are shown as the raw progress text.
     */
    private fun setProgress(feed: Feed?) {
        val progress = feed?.nugget?.progress
        if (!progress.isNullOrEmpty()) {
            when {
                progress.equals("completed", ignoreCase = true) -> {
                    tvTaskProgress.setTextColor(Color.parseColor("#0ebf75"))
                    tvTaskProgress.text = progress
                }
                progress.equals("inprogress", ignoreCase = true) -> {
                    tvTaskProgress.setTextColor(Color.parseColor("#0263bd"))
                    tvTaskProgress.text = context.getString(R.string.task_inprogress)
                }
                progress.equals("notstarted", ignoreCase = true) -> {
                    tvTaskProgress.setTextColor(Color.parseColor("#222c2a"))
                    tvTaskProgress.text = context.getString(R.string.not_started)
                }
                else -> {
                    tvTaskProgress.setTextColor(context.resources.getColor(R.color.secondaryTextColor))
                    tvTaskProgress.text = progress
                }
            }
        }else{
            tvTaskProgress.setTextColor(context.resources.getColor(R.color.secondaryTextColor))
            tvTaskProgress.text = context.getString(R.string.not_started)
        }
    }

    private fun setTaskId(feed: Feed?) {
        // Only a non-null extId changes the id view: an empty string hides it, and any other value
        // shows it as the text.
        if (feed?.nugget?.extId != null) {
            if (!feed?.nugget?.extId.equals("")) {
                tvTaskId.visibility = View.VISIBLE
                tvTaskId.text = feed?.nugget?.extId
            } else {
                tvTaskId.visibility = View.GONE
            }
        }
    }
}
