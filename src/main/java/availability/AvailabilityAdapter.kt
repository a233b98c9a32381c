/*
 * Feeds a RecyclerView a list of availability entries, each held as a map, and decides for every
 * row whether its date line shows. getItemViewType compares the day string of each entry's
 * "startTime" with the previous entry's, onCreateViewHolder turns that type into the holder's
 * show-date flag, and onBindViewHolder passes the row map and the stored click listener to the
 * holder. setAvailableItems swaps in a new list and redraws all rows, so a listener set later
 * applies only to rows bound after that.
 */
package availability

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.availability.AvailabilityListView

class AvailabilityAdapter() :
    RecyclerView.Adapter<AvailabilityViewHolder>() {
    /**
     * Passed to each holder on bind and may still be null then, in which case clicks do nothing.
     */
    private var listener: AvailabilityListView.AvailabilityListClickListener? = null
    /**
     * Every item must be a HashMap, because getItemViewType and onBindViewHolder cast to it; a
     * null or any other type throws on the cast.
     */
    private var availableItems = ArrayList<Any?>()
    /**
     * Type 0 makes a holder that shows the date line and type 1 one that hides it, as mapped in
     * onCreateViewHolder.
     */
    private var defaultViewType = 0
    private val sameDateViewType = 1

    fun setClickListener(pListener: AvailabilityListView.AvailabilityListClickListener) {
        listener = pListener
    }

    override fun getItemCount(): Int {
        return availableItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // first item , dont compare and return default view layout
        if (position == 0) {
            return defaultViewType
        }
        // if position not 0 , compare with previous position date with current date
        val prevMap = availableItems[position - 1] as HashMap<String, Any>
        val currentMap = availableItems[position] as HashMap<String, Any>
        // A missing or non-Long "startTime" becomes 0, which falls through to the date-showing
        // type below.
        val timeOne =
            if (currentMap.containsKey("startTime") && currentMap["startTime"] is Long) currentMap["startTime"] as Long else 0L
        val timeTwo = if (prevMap.containsKey("startTime") && prevMap["startTime"] is Long) {
            prevMap["startTime"] as Long
        } else 0L

        //if both times are set
        return if (timeOne != 0L && timeTwo != 0L) {
            val timeOneValue: String = TimeUtils.msToDate(timeOne)
            val timeTwoValue: String = TimeUtils.msToDate(timeTwo)
            //if no value for date , return default view layout
            if (timeOneValue.equals("", ignoreCase = true) || timeTwoValue.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                return defaultViewType
            }
            //if timestamp value are same , return view layout without date
            //else return view layout with date
            if (timeOneValue.equals(timeTwoValue, ignoreCase = true)) {
                sameDateViewType
            } else {
                defaultViewType
            }
        } else {
            //else return view layout with date
            defaultViewType
        }
    }

    fun setAvailableItems(pAvailableItems: ArrayList<Any?>) {
        // Holds the caller's list itself, so later changes the caller makes to it are seen without
        // another call here.
        availableItems = pAvailableItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailabilityViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.view_availability_row,
            parent, false
        )
        // Any type other than 0 or 1 falls back to showing the date.
        return when (viewType) {
            0 -> AvailabilityViewHolder(view, true)
            1 -> AvailabilityViewHolder(view, false)
            else -> AvailabilityViewHolder(view, true)
        }
    }

    override fun onBindViewHolder(holder: AvailabilityViewHolder, position: Int) {
        // Skips binding when position is past the end of the list.
        if (availableItems.size > position) {
            holder.bind(availableItems[position] as HashMap<String, Any?>, listener)
        }
    }
}
