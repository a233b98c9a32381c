/*
 * Binds one day-view row from a DayViewFeed: name, start and end labels, role, location, and a
 * status chosen by comparing the current time with the feed's remAt and expAt. The status is
 * completed, expired, today or upcoming, and each has its own colours, icon, texts and
 * date-or-time layout. When a start or expiry falls today, a countdown on the main looper rewrites
 * the time badge and re-posts itself. Once a boundary passes, the countdown stops and bind runs
 * again so the row moves to its next state. The handler, runnable and dayViewData fields carry
 * this state between bind and the tick callbacks.
 */
package com.renrirel.knownuggetssdk.views.dayview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DayViewBindingBase
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.concurrent.TimeUnit

/**
 * The context supplies colours, strings, fonts and layout direction. The listener may be null.
 * Only the completed and today states attach a row click listener, because resetViews removes it
 * on every bind.
 */
@StabilityInferred(parameters = 0)
class DayViewViewHolder(
    private val binding: DayViewBindingBase,
    val context: Context,
    val itemClickedListener: DayViewAdapter.ItemClickedListener?
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Holds the Handler made by the latest scheduleTick. Each tick replaces it and the runnable
     * below, so they always refer to the most recently posted tick.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null
    /**
     * The feed from the last bind call. isStillValid reads it to decide whether a countdown should
     * end and the row be rebound.
     */
    var dayViewData: DayViewFeed? = null

    /**
     * Stores the feed before updateStatus runs, so a tick started during this bind can rebind the
     * same data later. bind is also called from isStillValid when a countdown crosses remAt or
     * expAt.
     */
    fun bind(dayViewFeed: DayViewFeed) {
        dayViewData = dayViewFeed
        binding.tvName.text = dayViewFeed.name
        // The start and end labels both come from remAt, in two different formats.
        binding.tvStartTime.text = TimeUtils.getTimeInHrString(dayViewFeed.remAt)
        binding.tvEndTime.text = TimeUtils.getTimeInAMPMString(dayViewFeed.remAt)
        updateStatus(dayViewFeed)
        setRoleText(dayViewFeed.role)

        bindLocation(dayViewFeed)
    }

    /**
     * An empty role hides the label with GONE, so it takes no space in the row.
     */
    private fun setRoleText(roleName: String) {
        if (roleName.isNotEmpty()) {
            binding.tvRole.text = roleName
            binding.tvRole.visibility = View.VISIBLE
        } else {
            binding.tvRole.visibility = View.GONE
        }
    }

    /**
     * Both a null and an empty location hide the whole location layout.
     */
    private fun bindLocation(dayViewFeed: DayViewFeed) {
        if (dayViewFeed.loc.isNullOrEmpty()) {
            binding.layoutLocation.visibility = View.GONE
        } else {
            binding.layoutLocation.visibility = View.VISIBLE
            binding.tvLocation.text = dayViewFeed.loc
        }
    }

    /**
     * Removes only the runnable posted by the latest scheduleTick. If no countdown was ever
     * started, both fields are null and nothing happens.
     */
    fun destroyHandler() {
        if (runnable != null && handler != null) {
            handler?.removeCallbacks(runnable!!)
        }
    }

    /**
     * The RTL branch drops the English "by" prefix and shows only the responder. The whole body
     * runs inside a try with an empty catch, so an exception leaves the remaining views as
     * resetViews set them.
     */
    private fun showCompletedState(dayViewFeed: DayViewFeed) {
        try {
            binding.viewStatusLine.setBackgroundResource(com.renrirel.knownuggetssdk.R.drawable.kn_light_green_marker)
            binding.ivStatus.visibility = View.VISIBLE
            binding.ivStatus.setImageResource(com.renrirel.knownuggetssdk.R.drawable.kn_ic_tick_day)
            binding.tvStatus.setText(com.renrirel.knownuggetssdk.R.string.completed)
            binding.tvStatus.setTextColor(ContextCompat.getColor(context, com.renrirel.knownuggetssdk.R.color.nugget_video_color))
            if (isLayoutRtl())
                binding.tvStatusInfo.text = dayViewFeed.respUsr
            else
                binding.tvStatusInfo.text = "by ${dayViewFeed.respUsr}"

            binding.layoutItem.setOnClickListener {
                itemClickedListener?.onItemClicked(dayViewFeed)
            }


            // Dates replace times when either timestamp is on a different day than currentDay. For
            // example, with currentDay Monday, remAt Monday and expAt Tuesday, the second check
            // fails, so the day and month of both are shown.
            if (!TimeUtils.isSameDay(dayViewFeed.currentDay, dayViewFeed.expAt) || !TimeUtils.isSameDay(
                    dayViewFeed.currentDay,
                    dayViewFeed.remAt
                )
            ) {
                binding.layoutDates.visibility = View.VISIBLE
                binding.layoutTimes.visibility = View.GONE
                binding.tvRemTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.remAt)
                binding.tvRemTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)

                binding.tvRemMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.remAt)
                binding.tvExpTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.expAt)
                binding.tvExpTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)

                binding.tvExpMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.expAt)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * resetViews runs first so state from an earlier feed in a recycled row does not carry over.
     * The checks go in priority order: a non-empty respId means completed whatever the times are.
     * Otherwise a passed expAt means expired, and a passed remAt means today. For example, with
     * remAt 9:00, expAt 17:00, no respId and the time now 12:00, the today state is chosen.
     */
    private fun updateStatus(dayViewFeed: DayViewFeed) {
        resetViews()
        if (!dayViewFeed.respId.isNullOrEmpty()) {
            showCompletedState(dayViewFeed)
        } else if (System.currentTimeMillis() > dayViewFeed.expAt) {
            showExpiredState(dayViewFeed)
        } else if (System.currentTimeMillis() > dayViewFeed.remAt) {
            showTodayState(dayViewFeed)
        } else {
            showUpcomingState(dayViewFeed, false)
        }
    }

    // Checks if layout is rtl
    private fun isLayoutRtl(): Boolean {
        val configuration = context.resources.configuration
        return configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * The expired state always shows the expiry time. The empty if branch keeps the time layout
     * when both timestamps fall on currentDay; otherwise the date layout is shown.
     */
    private fun showExpiredState(dayViewFeed: DayViewFeed) {
        binding.viewStatusLine.setBackgroundResource(com.renrirel.knownuggetssdk.R.drawable.kn_ic_red_line)
        binding.ivStatus.visibility = View.VISIBLE
        binding.ivStatus.setImageResource(com.renrirel.knownuggetssdk.R.drawable.kn_round_error)
        binding.tvStatus.setText(com.renrirel.knownuggetssdk.R.string.expired)
        binding.tvStatus.setTextColor(ContextCompat.getColor(context, com.renrirel.knownuggetssdk.R.color.lms_btn_cancel))
        if (isLayoutRtl())
            binding.tvStatusInfo.text = TimeUtils.getCurrentTimeInString(dayViewFeed.expAt)
        else
            binding.tvStatusInfo.text = "at ${TimeUtils.getCurrentTimeInString(dayViewFeed.expAt)}"

        if (TimeUtils.isSameDay(dayViewFeed.currentDay, dayViewFeed.expAt) && TimeUtils.isSameDay(
                dayViewFeed.currentDay,
                dayViewFeed.remAt
            )
        ) {

        } else {
            binding.layoutDates.visibility = View.VISIBLE
            binding.layoutTimes.visibility = View.GONE
            binding.tvRemTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.remAt)
            binding.tvRemTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)

            binding.tvRemMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.remAt)
            binding.tvExpTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.expAt)
            binding.tvExpTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)

            binding.tvExpMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.expAt)
        }
    }

    /**
     * Reached when remAt has passed but expAt has not. If the displayed day is not today, it
     * defers to the upcoming state with fromDue set, which forces the date layout.
     */
    private fun showTodayState(dayViewFeed: DayViewFeed) {
        if (!TimeUtils.getIsToday(dayViewFeed.currentDay)) {
            showUpcomingState(dayViewFeed, true)
            return
        }
        binding.viewStatusLine.setBackgroundResource(com.renrirel.knownuggetssdk.R.color.transparent)

        binding.viewTodayIndicator.visibility = View.VISIBLE
        binding.tvTimeBalance.visibility = View.VISIBLE
        binding.tvStatus.visibility = View.GONE
        binding.tvTimeBalance.setBackgroundResource(com.renrirel.knownuggetssdk.R.drawable.rect_bg_orange)
        binding.tvStatusInfo.text =
            ContextCompat.getString(context, com.renrirel.knownuggetssdk.R.string.expires_a) + " in"

        try {
            binding.tvTimeBalance.applyFont(com.renrirel.knownuggetssdk.R.font.font_bold)
            binding.tvStartTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_bold)
            binding.tvEndTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_bold)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding.tvStatus.setTextColor(ContextCompat.getColor(context, com.renrirel.knownuggetssdk.R.color.kn_bold_text_black))

        binding.layoutItem.setOnClickListener {
            itemClickedListener?.onItemClicked(dayViewFeed)
        }

        // A reminder from an earlier day shows dates instead of times.
        if (!TimeUtils.getIsToday(dayViewFeed.remAt)) {
            binding.layoutDates.visibility = View.VISIBLE
            binding.layoutTimes.visibility = View.GONE
            binding.tvRemTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.remAt)
            binding.tvRemMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.remAt)
            binding.tvExpTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.expAt)
            binding.tvExpMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.expAt)
        }

        // An expiry today gets a live countdown to expAt. A later expiry shows a static "due by"
        // day and month instead.
        if (TimeUtils.getIsToday(dayViewFeed.expAt)) {
            startCountdown(dayViewFeed.expAt, true)
        } else {
            binding.tvStatusInfo.text =
                ContextCompat.getString(context, com.renrirel.knownuggetssdk.R.string.due_a) + " by"
            binding.tvTimeBalance.text =
                TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.expAt) + " " + TimeUtils.getMonthFromTimeStamp(
                    dayViewFeed.expAt
                )
        }

    }

    /**
     * fromDue is true only when called from showTodayState. The countdown to remAt runs only when
     * getTodayOrTomorrow gives the same text as the localized "today" string. Otherwise the line
     * and badge are dimmed and show a due time, or a due date if expAt is not on currentDay.
     */
    private fun showUpcomingState(dayViewFeed: DayViewFeed, fromDue: Boolean) {
        binding.viewStatusLine.setBackgroundResource(com.renrirel.knownuggetssdk.R.drawable.kn_ic_grey_line)

        binding.tvTimeBalance.visibility = View.VISIBLE
        binding.tvTimeBalance.setBackgroundResource(com.renrirel.knownuggetssdk.R.drawable.rect_bg_dark_gray)
        binding.tvStatus.visibility = View.GONE
        if (TimeUtils.getIsToday(dayViewFeed.remAt))
            binding.tvStatusInfo.text =
                ContextCompat.getString(context, com.renrirel.knownuggetssdk.R.string.starts) + " in"
        if (TimeUtils.getTodayOrTomorrow(
                context,
                dayViewFeed.currentDay,
                TimeUtils.getDateStringFromTimestampEnglish(dayViewFeed.remAt)
            ) == context.getString(com.renrirel.knownuggetssdk.R.string.today)
        ) {
            startCountdown(dayViewFeed.remAt, true)
        } else {
            binding.viewStatusLine.alpha = 0.3f
            binding.tvTimeBalance.alpha = 0.9f

            binding.tvStatusInfo.text =
                ContextCompat.getString(context, com.renrirel.knownuggetssdk.R.string.due_a) + " by"
            if (TimeUtils.isSameDay(dayViewFeed.currentDay, dayViewFeed.expAt)) {
                binding.tvTimeBalance.text = TimeUtils.getCurrentTimeInString(dayViewFeed.expAt)
            } else {
                binding.tvTimeBalance.text = TimeUtils.getDateStringFromTimestampEnglish(dayViewFeed.expAt)
            }
        }

        // This block overwrites the status info and badge text set above with the "due by" form.
        if (fromDue || !TimeUtils.isSameDay(dayViewFeed.currentDay, dayViewFeed.remAt)) {
            binding.layoutDates.visibility = View.VISIBLE
            binding.layoutTimes.visibility = View.GONE
            binding.tvRemTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.remAt)
            binding.tvRemTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)

            binding.tvRemMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.remAt)
            binding.tvExpTime.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.expAt)
            binding.tvExpTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)

            binding.tvExpMonth.text = TimeUtils.getMonthFromTimeStamp(dayViewFeed.expAt)
            binding.tvStatusInfo.text =
                ContextCompat.getString(context, com.renrirel.knownuggetssdk.R.string.due_a) + " by"
            if (TimeUtils.isSameDay(dayViewFeed.currentDay, dayViewFeed.expAt)) {
                binding.tvTimeBalance.text = TimeUtils.getCurrentTimeInString(dayViewFeed.expAt)
            } else {
                binding.tvTimeBalance.text = TimeUtils.getSingleDateFromTimeStamp(dayViewFeed.expAt) + " " + TimeUtils.getMonthFromTimeStamp(
                    dayViewFeed.expAt
                )
            }
        }
    }

    /**
     * diff is split into whole hours, the minutes left within the hour and the seconds left within
     * the minute. For example, 3,725,000 ms gives 1 h, 2 min and 5 s. That shows "1 hr, 2 min" and
     * ticks again in 60 s. 90,000 ms gives 0 h, 1 min and 30 s, which shows "1 min 30 sec" and
     * ticks every second.
     */
    private fun startCountdown(mills: Long, fromFuture: Boolean) {
        val diff: Long = mills - System.currentTimeMillis()
        val hours = TimeUnit.MILLISECONDS.toHours(diff)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(hours)
        val second = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes)

        val remainingTimeSuffix: String
        // Gives "hrs" above one hour, "hr" for exactly one, and nothing when under an hour.
        val extraHrs = if (hours > 1) "$hours hrs, " else if (hours > 0) "$hours hr, " else ""
        // Seconds-level updates start only in the last two minutes. For example, 150,000 ms shows
        // "2 min", and 40,000 ms shows "40 sec".
        if (minutes <= 2 && hours == 0L) {
            if (minutes != 0L && minutes <= 1) {
                remainingTimeSuffix = "$minutes min $second sec"
                scheduleTick(1000, mills, fromFuture)
            } else if (minutes != 0L) {
                remainingTimeSuffix = "$minutes min"
                scheduleTick(1000, mills, fromFuture)
            } else {
                remainingTimeSuffix = "$second sec"
                scheduleTick(1000, mills, fromFuture)
            }
        } else {
            remainingTimeSuffix = "$extraHrs$minutes min"
            scheduleTick(60000, mills, fromFuture)
        }
        // The badge text is written only when fromFuture is set.
        if (fromFuture) {
            binding.tvTimeBalance.text = remainingTimeSuffix
        }
    }

    /**
     * Every call makes a new Handler and a new Runnable and overwrites both fields. The runnable
     * checks isStillValid before counting down again, so the chain ends the first time that check
     * fails.
     */
    private fun scheduleTick(mills: Long, timeMills: Long, fromFuture: Boolean) {
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            if (isStillValid(fromFuture)) {
                startCountdown(timeMills, fromFuture)
            }
        }
        handler?.postDelayed(runnable!!, mills)
    }

    // Check if timer is still valid, rebind if no longer valid
    private fun isStillValid(fromFuture: Boolean): Boolean {
        dayViewData?.let {
            var isValid = true
            if (System.currentTimeMillis() > it.expAt)
                isValid = false
            else if (fromFuture && System.currentTimeMillis() > it.remAt)
                isValid = false
            if (!isValid) {
                bind(it)
                return false
            }
        }
        return true
    }

    /**
     * Restores the defaults every state builds on: the badge, icon and today indicator are hidden,
     * tvStatus is shown and the info text is cleared. Full alpha, default fonts and the time
     * layout return. The click listener is removed, so upcoming and expired rows are not
     * clickable.
     */
    private fun resetViews() {
        binding.tvTimeBalance.visibility = View.GONE
        binding.ivStatus.visibility = View.GONE
        binding.viewTodayIndicator.visibility = View.GONE
        binding.tvStatus.visibility = View.VISIBLE
        binding.tvStatus.setBackgroundColor(ContextCompat.getColor(context, com.renrirel.knownuggetssdk.R.color.transparent))
        binding.tvStatusInfo.text = ""
        binding.viewStatusLine.alpha = 1f
        binding.tvTimeBalance.alpha = 1f

        try {
            binding.tvTimeBalance.applyFont(com.renrirel.knownuggetssdk.R.font.font_medium)
            binding.tvStartTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)
            binding.tvEndTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_regular)
            binding.tvRemTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_bold)
            binding.tvExpTime.applyFont(com.renrirel.knownuggetssdk.R.font.font_bold)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.layoutDates.visibility = View.GONE
        binding.layoutTimes.visibility = View.VISIBLE
        binding.layoutItem.setOnClickListener(null)
    }

    /**
     * Loads the font resource through ResourcesCompat. If loading throws, the trace is printed and
     * the current typeface stays.
     */
    private fun TextView.applyFont(font: Int) {
        try {
            val typeface = ResourcesCompat.getFont(this@DayViewViewHolder.context, font)
            this.typeface = typeface
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
