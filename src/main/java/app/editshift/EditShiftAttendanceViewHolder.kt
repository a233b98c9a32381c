/*
 * Drives one editable attendance row, where an entry is a map holding check-in and check-out
 * times. The row shows both times and the time between them, and warns when the times are out of
 * order or overlap other entries or the shift window. bind must be called before any click is
 * handled, because it stores the shift details and the shared entry lists, sets the lateinit
 * remove listener, draws both fields and attaches the click handlers. A time change goes from a
 * date picker to a time picker and then to timeListener.onTimeChanged; this class never writes the
 * new time into the map itself. checkInTime and checkOutTime are filled in during validation and
 * later serve as the time picker's starting value.
 */
package app.editshift

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DatePickerFragment
import app.dialog.TimePickerFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditAttendanceHelper
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditShiftAttendanceView.EditShiftAttendanceRemoveListener
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditShiftAttendanceView.EditShiftAttendanceTimeListener
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The given time listener receives every time picked in this row.
 */
class EditShiftAttendanceViewHolder(itemView: View, editAttendanceTimeListener: EditShiftAttendanceTimeListener): RecyclerView.ViewHolder(itemView) {

    private val checkInView: TextView = itemView.findViewById(AppResources.id.tvCheckInDate)
    private val checkOutView: TextView = itemView.findViewById(AppResources.id.tvCheckOutDate)
    private val deleteIcon: ImageView = itemView.findViewById(AppResources.id.ivShiftDelete)
    private val durationView: TextView = itemView.findViewById(AppResources.id.tvDuration)
    private val warningView: TextView = itemView.findViewById(AppResources.id.tvCiCoWarning)

    /**
     * Set only in bind; a delete click before bind throws UninitializedPropertyAccessException.
     */
    private lateinit var mRemoveListener: EditShiftAttendanceRemoveListener
    private val timeListener: EditShiftAttendanceTimeListener? = editAttendanceTimeListener
    /**
     * Both times are copied from the entry on every validation pass, and -1 means unset.
     */
    private var checkInTime: Long = 0
    private var checkOutTime: Long = 0

    /**
     * Entries as they were loaded; a deleted entry is sent to the server only when it is in this
     * list.
     */
    private var originalList: ArrayList<Any> = ArrayList()
    /**
     * The live entry list: deleteEntry removes items from it, and findOverlap adds an "overLap"
     * flag to its maps.
     */
    private var entries: ArrayList<Any> = ArrayList()
    private val context: Context = itemView.context

    private var shiftId: String = ""
    private var shiftUserId: String = ""
    private var shiftDay: String = ""
    private var shiftStart: Long = 0
    private var shiftEnd: Long = 0
    private var overLapLocation: String = ""


    /**
     * hashMap is this row's own entry. Both fields are drawn in turn, and each pass runs
     * validation. When check-in is later than a set check-out, both fields turn red and the
     * check-out message wins, because the second pass overwrites the warning text.
     */
    fun bind(attendanceEntries: ArrayList<Any>, hashMap: HashMap<String, Any>, originalList: ArrayList<Any>, shiftId: String, shiftUserId: String, shiftDay: String, shiftStart: Long, shiftEnd: Long, overLapLocation: String, mRemoveListener: EditShiftAttendanceRemoveListener) {
        this.originalList = originalList
        this.entries = attendanceEntries
        this.mRemoveListener = mRemoveListener
        this.shiftId = shiftId
        this.shiftUserId = shiftUserId
        this.shiftDay = shiftDay
        this.shiftStart = shiftStart
        this.shiftEnd = shiftEnd
        this.overLapLocation = overLapLocation

        bindTimeField(hashMap, true)
        bindTimeField(hashMap, false)

        checkInView.setOnClickListener { pickCheckIn(hashMap) }
        checkOutView.setOnClickListener { pickCheckOut(hashMap) }
        deleteIcon.setOnClickListener { deleteEntry(hashMap) }

    }

    /**
     * checkoutTime becomes endTime, but for check-in showDatePicker uses currentTime for both ends
     * of the range.
     */
    private fun pickCheckIn(hashMap: HashMap<String, Any>) {
        val currentTime = EditAttendanceHelper.getCiCo(hashMap, true)
        val checkoutTime = EditAttendanceHelper.getCiCo(hashMap, false)
        showDatePicker(currentTime, checkoutTime, true)
    }

    /**
     * The check-out date range runs from the current check-in time up to now.
     */
    private fun pickCheckOut(hashMap: HashMap<String, Any>) {
        val currentTime = EditAttendanceHelper.getCiCo(hashMap, true)
        val now = Date().time
        showDatePicker(currentTime, now, false)
    }


    /**
     * A network connection is needed. An entry not found in originalList is only removed through
     * the listener. A saved entry needs a confirmation first.
     */
    private fun deleteEntry(hashMap: HashMap<String, Any>) {

        if (!NetworkUtils.isConnected(context)) {
            showToast(AppResources.string.check_internet_connection)
            return
        }
        Log.d("cicoMap", "" + hashMap)
        // contains compares maps by content through HashMap.equals, so an equal copy also counts
        // as saved.
        if (!originalList.contains(hashMap)) {
            mRemoveListener.onItemRemoved(hashMap)
            return
        }

        AlertDialogHelper.showTitleMessageDialog(context,
                context.getString(AppResources.string.delete_entry), context.getString(AppResources.string.delete_att_msg), true, context.getString(AppResources.string.delete), context.getString(AppResources.string.cancel),
                true,
                object : AlertDialogHelper.OkCancelListener {
                    override fun onOkClicked() {
                        // The entry is removed before the request, so the request is sent with the
                        // updated entries next to the unchanged originalList.
                        entries.remove(hashMap)
                        EditAttendanceHelper.requestEditAttendanceAddEdit(context, shiftUserId, shiftDay, shiftId, originalList,
                                entries, null)
                        mRemoveListener.onItemRemoved(hashMap)
                    }

                    override fun onCancelClicked() {

                    }

                })
    }

    /**
     * Shows the time as, for example, "05 Mar, 9:30 AM", then validates the field and refreshes
     * the duration.
     */
    private fun bindTimeField(item: HashMap<String, Any>, isCheckIn: Boolean) {

        // -1 marks an unset time, and the view's text is then cleared.
        if (EditAttendanceHelper.getCiCo(item, isCheckIn) != (-1).toLong()) {
            if (isCheckIn) {
                checkInView.setText(TimeUtils.getDateString(EditAttendanceHelper.getCiCo(item, isCheckIn), "dd MMM, h:mm aa"))
            } else {
                checkOutView.setText(TimeUtils.getDateString(EditAttendanceHelper.getCiCo(item, isCheckIn), "dd MMM, h:mm aa"))
            }
        } else if (isCheckIn) {
            checkInView.text = ""
        } else {
            checkOutView.text = ""
        }

        applyTimeValidation(item, isCheckIn)
        showDuration(item, 0, 0)
    }

    /**
     * The order check runs first and returns early, so an overlap warning appears only when the
     * times are in order. For example, check-in 10:00 with check-out 09:00 marks the check-in
     * field red and skips the overlap checks.
     */
    private fun applyTimeValidation(item: HashMap<String, Any>, isCheckIn: Boolean) {

        checkInTime = EditAttendanceHelper.getCiCo(item, true)
        checkOutTime = EditAttendanceHelper.getCiCo(item, false)

        if (isCheckIn) {
            // An unset check-out (-1) never counts as earlier than check-in.
            if (checkOutTime != -1L && checkInTime > checkOutTime) {

                checkInView.setBackgroundResource(AppResources.drawable.red_rect_bg)
                checkInView.setTextColor(Color.parseColor("#f75959"))
                warningView.visibility = View.VISIBLE
                warningView.text = context.getString(AppResources.string.checkIn_shift_add_alert_msg)
                return

            } else {
                checkInView.setTextColor(context.resources.getColor(AppResources.color.primaryTextColor))
                checkInView.setBackgroundResource(AppResources.drawable.shift_edit_border)
                warningView.visibility = View.GONE
            }
        } else {

            if (checkOutTime != -1L && checkOutTime < checkInTime) {
                checkOutView.setBackgroundResource(AppResources.drawable.red_rect_bg)
                checkOutView.setTextColor(Color.parseColor("#f75959"))
                warningView.visibility = View.VISIBLE
                warningView.text = context.getString(AppResources.string.check_out_shift_edit_msg)
                return

            } else {
                checkOutView.setTextColor(context.resources.getColor(AppResources.color.primaryTextColor))
                checkOutView.setBackgroundResource(AppResources.drawable.shift_edit_border)
                warningView.visibility = View.GONE
            }
        }

        // Any overlapping pair among the entries shows the warning, but only when getOverLap
        // reports a non-empty value for this row's item.
        if (findOverlappingEntry() != -1 && EditAttendanceHelper.getOverLap(item).isNotEmpty()) {
            warningView.visibility = View.VISIBLE
            warningView.text = context.getString(AppResources.string.attendance_overlapping)
            return

        } else if (findOverlap(shiftStart, shiftEnd) != -1 && EditAttendanceHelper.getOverLap(item).isNotEmpty()) {
            warningView.visibility = View.VISIBLE
            warningView.text = context.getString(AppResources.string.attendance_overlapping) + " " +
                    TimeUtils.getFormattedDate(shiftStart, "dd MMM yyyy,hh:mm a") + " to " +
                    TimeUtils.getFormattedDate(shiftEnd, "dd MMM yyyy,hh:mm a") + " ," +
                    overLapLocation

            return

        } else {
            // When no warning applies, this item's overlap flag is cleared.
            if (item.containsKey("overLap")) {
                item.remove("overLap")
            }
            warningView.visibility = View.GONE

        }
    }

    /**
     * A non-null item replaces the checkIn and checkOut arguments with its own times. Each value
     * is cut down to whole seconds before subtracting: check-in 09:00:00.001 and check-out
     * 17:30:00.000 give 30600 s. An unset check-out of -1 becomes 0 after /1000, so the difference
     * is negative and the text is cleared. If both times are unset, the result is 0, shown as
     * "00:00 Hrs".
     */
    private fun showDuration(item: HashMap<String, Any>?, checkIn: Long, checkOut: Long) {
        var cicoItem = item
        var ci: Long = checkIn
        var co: Long = checkOut
        if (cicoItem != null) {
            ci = EditAttendanceHelper.getCiCo(cicoItem, true)
            co = EditAttendanceHelper.getCiCo(cicoItem, false)
        }
        Log.d("cicoTime", "ci: $ci" + "co: $co")

        val ciCoDiff = co / 1000 - ci / 1000
        Log.d("ciCoDiff", "" + ciCoDiff)

        // A negative span clears the duration text.
        if (ciCoDiff < 0) {
            durationView.text = ""
            return
        } else {
            // Minutes are the total minutes minus whole hours times 60: 30600 s gives 8 hours and
            // 510 - 480 = 30 minutes, shown as "08:30 Hrs".
            val attTime = String.format("%02d:%02d Hrs", TimeUnit.SECONDS.toHours(ciCoDiff), TimeUnit.SECONDS.toMinutes(ciCoDiff) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(ciCoDiff)))
            durationView.text = attTime

        }

    }

    private fun showDatePicker(currentTime: Long, endTime: Long, isCheckIn: Boolean) {
        val datePickerFragment = DatePickerFragment.newInstance()
        datePickerFragment.setDateRange(currentTime, if (isCheckIn) currentTime else endTime)
        datePickerFragment.setSelectedTime(currentTime)
        datePickerFragment.setListener { view, year, month, dayOfMonth ->
            showTimePicker(year, month, dayOfMonth, isCheckIn)
        }
        // The time picker opens only after a date is chosen, through the listener set above.
        datePickerFragment.show(getActivity().supportFragmentManager, "DATE_TIME_PICKER")
    }

    /**
     * Throws ClassCastException when the item view's context is not an AppCompatActivity.
     */
    private fun getActivity(): AppCompatActivity {
        return itemView.context as AppCompatActivity
    }

    /**
     * The starting time comes from the last validation pass, which may be -1 when the field is
     * unset.
     */
    private fun showTimePicker(year: Int, month: Int, dayOfMonth: Int, isCheckIn: Boolean) {
        val timePickerFragment = TimePickerFragment.newInstance()
        timePickerFragment.setUseCurrentTime(false)
        timePickerFragment.setShowSpinner(false)
        if (isCheckIn) {
            timePickerFragment.setTimeInMillis(checkInTime)
        } else {
            timePickerFragment.setTimeInMillis(checkOutTime)
        }
        timePickerFragment.setListener { view, hourOfDay, minute ->

            val calendar = Calendar.getInstance()
            // Calendar.getInstance starts at the current time, so every field that matters is
            // overwritten here.
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DATE, dayOfMonth)
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            // Check-in gets 1 ms and check-out gets 0 ms. A check-in and check-out picked at the
            // same minute are therefore 1 ms apart, with check-in later, and the order check flags
            // them.
            if (isCheckIn) {
                calendar.set(Calendar.MILLISECOND, 1)
            } else {
                calendar.set(Calendar.MILLISECOND, 0)
            }

            calendar.timeInMillis
            // The time only goes to the listener; the map keeps its old value.
            timeListener?.onTimeChanged(calendar.timeInMillis, isCheckIn)

        }
        timePickerFragment.show(getActivity().supportFragmentManager, "START_TIME_PICKER")
    }

    private fun showToast(message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Compares every ordered pair of entries that both have "ci" and "co", using closed intervals,
     * so touching ends count as overlap. It returns the second index of the first pair found. For
     * example, A 09:00–12:00:00.000 and B 12:00:00.000–14:00 overlap, but B picked with its 1 ms
     * check-in starts at 12:00:00.001 and does not.
     */
    private fun findOverlappingEntry(): Int {

        var overlappingIndex = -1
        for (i in 0 until entries.size) {
            for (j in 0 until entries.size) {
                if (i != j) {
                    if ((entries[i] as Map<*, *>).containsKey("ci") && (entries[i] as Map<*, *>).containsKey("co")
                            && (entries[j] as Map<*, *>).containsKey("ci") && (entries[j] as Map<*, *>).containsKey("co")) {
                        if (EditAttendanceHelper.getCiCo(entries[i] as HashMap<String, Any>?, true) <= EditAttendanceHelper.getCiCo(entries[j] as HashMap<String, Any>?, false) &&
                                EditAttendanceHelper.getCiCo(entries[j] as HashMap<String, Any>?, true) <= EditAttendanceHelper.getCiCo(entries[i] as HashMap<String, Any>?, false)) {

                            return j
                        }
                    }
                }
            }
        }
        return overlappingIndex
    }

    /**
     * Uses the same closed-interval test against the range from..to and skips entries that lack
     * either time. Only the first matching entry is flagged with "overLap" = "true" before its
     * index is returned.
     */
    private fun findOverlap(from: Long, to: Long): Int {

        var overlappingIndex = -1

        for (i in 0 until entries.size) {
            if ((entries[i] as Map<*, *>).containsKey("ci")) {
                if ((entries[i] as Map<*, *>).containsKey("co")) {
                    val startTime = EditAttendanceHelper.getCiCo(entries[i] as HashMap<String, Any>?, true)
                    val endTime = EditAttendanceHelper.getCiCo(entries[i] as HashMap<String, Any>?, false)

                    if (startTime <= to && from <= endTime) {
                        (entries[i] as HashMap<String, Any>).put("overLap", "true")
                        return i
                    }
                }
            }
        }
        return overlappingIndex
    }

}
