/*
 * Fills one availability row from a map of fields and sends clicks back to a listener. The
 * constructor flag h fixes whether the date line shows; bind reads "startTime", "endTime",
 * "isAvailable", "repeatType" and "defaultItem" and switches which of two layouts, two status
 * labels and the repeat icon are visible. A click on the time-slot layout reports the row's
 * position and map, while a click on the no-preference layout reports only the map.
 */
package availability

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.availability.AvailabilityListView

/**
 * h true shows the date line, false hides it; the adapter sets it once from the row's view type
 * and it stays with the holder when reused.
 */
class AvailabilityViewHolder(itemView: View, private val h: Boolean) :
    RecyclerView.ViewHolder(itemView) {
    private val dateView: TextView
    private val preferenceLayout: RelativeLayout
    private val noPreferenceLayout: LinearLayout
    private val availabilityStatusView: TextView
    private val unavailabilityStatusView: TextView
    private val timeSlotView: TextView
    private val repeatIcon: ImageView
    fun bind(
        availabilityMap: HashMap<String, Any?>, listener: AvailabilityListView.AvailabilityListClickListener?
    ) {
        if (h) {
            dateView.visibility = View.VISIBLE
        } else {
            dateView.visibility = View.GONE
        }
        // These defaults apply when a key is missing or holds the wrong type: empty date,
        // unavailable, not repeating and empty time text.
        var formattedStartDate = ""
        var isAvailable = false
        var isRepetitive = false
        var timeString = ""
        if (availabilityMap.containsKey("startTime") && availabilityMap["startTime"] is Long) {
            val timestamp = availabilityMap["startTime"] as Long
            formattedStartDate = TimeUtils.getFormattedDate(timestamp, "EEEE, dd MMM yyyy")
        }
        if (availabilityMap.containsKey("isAvailable") && availabilityMap["isAvailable"] is Boolean) {
            isAvailable = availabilityMap["isAvailable"] as Boolean
        }
        // Only the key is checked, so any value under "repeatType", null included, turns the
        // repeat icon on.
        if (availabilityMap.containsKey("repeatType")) {
            isRepetitive = true
        }
        // The time-slot layout shows only when both times are Long and there is no "defaultItem"
        // key; for example, a map with Long start and end times plus "defaultItem" still shows the
        // no-preference layout.
        if (availabilityMap.containsKey("startTime") && availabilityMap.containsKey("endTime") &&
            availabilityMap["startTime"] is Long && availabilityMap["endTime"] is Long
            && !availabilityMap.containsKey("defaultItem")
        ) {
            val startTime = availabilityMap["startTime"] as Long
            val endTime = availabilityMap["endTime"] as Long
            // Joins the start and end times, each formatted with pattern "hh:mm a", around " - ".
            timeString = (TimeUtils.getFormattedDate(startTime, "hh:mm a") + " - "
                    + TimeUtils.getFormattedDate(endTime, "hh:mm a"))
            noPreferenceLayout.visibility = View.GONE
            preferenceLayout.visibility = View.VISIBLE
        } else {
            noPreferenceLayout.visibility = View.VISIBLE
            preferenceLayout.visibility = View.GONE
        }
        dateView.text = formattedStartDate
        // Every visibility is set in both branches because holders are reused, so a view left over
        // from a previous row never keeps its old state.
        if (isAvailable) {
            unavailabilityStatusView.visibility = View.GONE
            availabilityStatusView.visibility = View.VISIBLE
        } else {
            unavailabilityStatusView.visibility = View.VISIBLE
            availabilityStatusView.visibility = View.GONE
        }
        if (isRepetitive) {
            repeatIcon.visibility = View.VISIBLE
        } else {
            repeatIcon.visibility = View.GONE
        }
        timeSlotView.text = timeString
        // Listeners are replaced on each bind so they capture the current map rather than one from
        // an earlier row.
        preferenceLayout.setOnClickListener(View.OnClickListener { view: View ->
            onItemClick(
                listener,
                this@AvailabilityViewHolder,
                availabilityMap,
                view
            )
        })
        noPreferenceLayout.setOnClickListener { view: View ->
            onNoPreferenceClick(listener, availabilityMap, view)
        }
    }

    private fun onItemClick(
        listener: AvailabilityListView.AvailabilityListClickListener?,
        holder: AvailabilityViewHolder,
        map: HashMap<String, Any?>,
        view: View
    ) {
        // The position is read at click time, so it follows moves in the list; RecyclerView gives
        // NO_POSITION if the item is no longer in the adapter.
        listener?.onItemClicked(holder.absoluteAdapterPosition, map)
    }

    private fun onNoPreferenceClick(
        listener: AvailabilityListView.AvailabilityListClickListener?, map: HashMap<String, Any?>, view: View
    ) {
        listener?.onNoPreferenceClicked(map)
    }

    /**
     * Runs after the property declarations and fills each view field once, so bind can use them
     * without lookups.
     */
    init {
        dateView = itemView.findViewById(R.id.tvDate)
        noPreferenceLayout = itemView.findViewById(R.id.llNoPreference)
        preferenceLayout = itemView.findViewById(R.id.rlPreference)
        unavailabilityStatusView = itemView.findViewById(R.id.tvUnAvailabilityStatus)
        availabilityStatusView = itemView.findViewById(R.id.tvAvailabilityStatus)
        timeSlotView = itemView.findViewById(R.id.tvTimeSlot)
        repeatIcon = itemView.findViewById(R.id.ivRepeat)
    }
}
