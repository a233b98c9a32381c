/*
 * Binds one availability map to a row. setData reads startTime, endTime, isAvailable, repeatType
 * and defaultItem from the map and tolerates missing or wrongly typed values. It then toggles the
 * date header, the time slot versus the no-preference view, the status label and the repeat icon,
 * and wires row clicks to the listener.
 */
package com.renrirel.knownuggetssdk.adapters.availability

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.availability.AvailabilityListView

class AvailabilityVH(itemView: View, showDate: Boolean) : RecyclerView.ViewHolder(itemView) {

    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val llNoPreference: LinearLayout = itemView.findViewById(R.id.llNoPreference)
    private val rlPreference: RelativeLayout = itemView.findViewById(R.id.rlPreference)
    private val tvUnAvailability: TextView = itemView.findViewById(R.id.tvUnAvailabilityStatus)
    private val tvAvailability: TextView = itemView.findViewById(R.id.tvAvailabilityStatus)
    private val tvTimeSlot: TextView = itemView.findViewById(R.id.tvTimeSlot)
    private val ivRepeat: ImageView = itemView.findViewById(R.id.ivRepeat)

    /**
     * Fixed when the holder is created from the adapter's view type, so a recycled holder keeps
     * its date setting.
     */
    private val mShowDate: Boolean = showDate

    fun setData(availabilityMap: HashMap<String, Any?>,
                listener: AvailabilityListView.AvailabilityListClickListener?
    ) {
        if (mShowDate) {
            tvDate.visibility = View.VISIBLE
        } else {
            tvDate.visibility = View.GONE
        }
        var date = ""
        if (availabilityMap.containsKey("startTime") && availabilityMap["startTime"] is Long) {
            val startTime = availabilityMap["startTime"] as Long
            // Date header text with the full weekday, day, short month and year; it stays empty
            // without a Long startTime.
            date = TimeUtils.getFormattedDate(startTime, "EEEE, dd MMM yyyy")
        }

        var isAvailable = false
        if (availabilityMap.containsKey("isAvailable") && availabilityMap["isAvailable"] is Boolean) {
            isAvailable = availabilityMap["isAvailable"] as Boolean
        }

        var timeSlot = ""

        // The icon depends only on whether the key is present, so a repeatType with a null value
        // still shows it.
        val showRepeatIcon = availabilityMap.containsKey("repeatType")

        // A timed slot needs both times as Long and no defaultItem key; anything else shows the
        // no-preference view instead.
        if (availabilityMap.containsKey("startTime") &&
            availabilityMap.containsKey("endTime") &&
            availabilityMap["startTime"] is Long &&
            availabilityMap["endTime"] is Long &&
            !availabilityMap.containsKey("defaultItem")) {
            val startTime = availabilityMap["startTime"] as Long
            val endTime = availabilityMap["endTime"] as Long
            val startTimeFormatted = TimeUtils.getFormattedDate(startTime, "hh:mm a")
            val endTimeFormatted = TimeUtils.getFormattedDate(endTime, "hh:mm a")
            // Twelve-hour times joined by a dash, such as 09:00 AM - 10:30 AM.
            timeSlot = "$startTimeFormatted - $endTimeFormatted"
            llNoPreference.visibility = View.GONE
            rlPreference.visibility = View.VISIBLE
        } else {
            llNoPreference.visibility = View.VISIBLE
            rlPreference.visibility = View.GONE
        }
        tvDate.text = date
        // A missing or non-Boolean isAvailable counts as unavailable.
        if (isAvailable) {
            tvUnAvailability.visibility = View.GONE
            tvAvailability.visibility = View.VISIBLE
        } else {
            tvUnAvailability.visibility = View.VISIBLE
            tvAvailability.visibility = View.GONE
        }

        if (showRepeatIcon) {
            ivRepeat.visibility = View.VISIBLE
        } else {
            ivRepeat.visibility = View.GONE
        }
        tvTimeSlot.text = timeSlot

        // Listeners are reset on every bind so the lambdas capture the current map, while the
        // position is read from absoluteAdapterPosition at click time.
        rlPreference.setOnClickListener {
            listener?.onItemClicked(absoluteAdapterPosition, availabilityMap)
        }

        llNoPreference.setOnClickListener {
            listener?.onNoPreferenceClicked(availabilityMap)
        }

    }
}
