/*
 * A form view for creating one availability preference: it inflates its layout, reads an optional
 * start day from the host activity's intent, and lets the user pick a start day, start and end
 * times, a repeat rule with week days and an end date, and notes. Picker callbacks and switch
 * listeners write into the class's day, time and repeat fields, and the setters reformat the
 * visible labels from those values. On save it checks connectivity and the repeat fields, then
 * passes the collected values to AvailabilityHelper.requestAddAvailability and reacts through
 * AvailabilityRPClistener by closing the activity or showing a conflict dialog. The view depends
 * on its context being an AppCompatActivity, since activity and appCompactActivity cast it.
 */
package com.renrirel.knownuggetssdk.views.availability

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity

import app.dialog.DatePickerFragment
import app.dialog.TimePickerFragment

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils

import java.util.Calendar
import java.util.Date

class AvailabilityCreatePreferenceView : RelativeLayout {

    /**
     * Repeat type values sent with the save request; onItemSelected maps spinner positions 0, 1
     * and 2 to these three in that order.
     */
    companion object {
        val DAILY = "daily"
        val WEEKLY = "weekly"
        val BI_WEEKLY = "biweekly"
    }

    private lateinit var backIcon: ImageView
    private lateinit var dateText: TextView
    private lateinit var unavailableOption: LinearLayout
    private lateinit var preferToWorkOption: LinearLayout
    private lateinit var unavailableIcon: ImageView
    private lateinit var preferToWorkIcon: ImageView
    private lateinit var saveButton: Button

    private lateinit var allDaySwitch: Switch
    private lateinit var repeatSwitch: Switch
    private lateinit var repeatContainer: LinearLayout
    private lateinit var startEndTimeRow: RelativeLayout
    private lateinit var startTimeText: TextView
    private lateinit var endTimeText: TextView
    private lateinit var weekDaysContainer: LinearLayout
    private lateinit var endRepeatDateText: TextView
    private lateinit var durationWarningText: TextView
    private lateinit var notesEditText: EditText

    private lateinit var mondayToggle: ToggleButton
    private lateinit var tuesdayToggle: ToggleButton
    private lateinit var wednesdayToggle: ToggleButton
    private lateinit var thursdayToggle: ToggleButton
    private lateinit var fridayToggle: ToggleButton
    private lateinit var saturdayToggle: ToggleButton
    private lateinit var sundayToggle: ToggleButton

    private lateinit var everySpinner: Spinner

    /**
     * Trimmed text of notesEditText, copied in only when save is pressed.
     */
    private var notes = ""

    /**
     * True for prefer to work, false for unavailable; it starts true and changes only through
     * setPreferToWork and setUnavailable, which also swap the checked icons.
     */
    private var preferToWork = true
    /**
     * Empty means no repetition: onSavedClicked checks start against end only when this is
     * non-empty, and requires week days only for WEEKLY or BI_WEEKLY. Turning the repeat switch
     * off resets it to empty.
     */
    private var repeatType = ""

    /**
     * Local midnight of the chosen start day; setStartTime and setEndTime build their instants on
     * top of it, so it must be set before any time is picked, which initView does.
     */
    private var startDayMillis: Long = 0
    /**
     * End of repetition, 0 while repeat is off; set to the start day plus one day when repeat is
     * turned on, or by the end date picker.
     */
    private var endDayMillis: Long = 0

    /**
     * Start and end instants on startDayMillis, used only to decide whether the end falls on the
     * next day; both stay 0 until a time setter runs.
     */
    private var startDateTimeMillis: Long = 0
    private var endDateTimeMillis: Long = 0

    /**
     * Start 00:00 and end 23:59 are the all-day bounds, restored again by the all-day switch. They
     * are sent as unpadded hour:minute text, so hour 9 and minute 0 become "9:0".
     */
    private var startMinute: Int = 0
    private var startHour: Int = 0

    private var endMinute: Int = 59
    private var endHour: Int = 23

    /**
     * Copy of the day last shown in dateText, kept by setStartDate and sent as the first date
     * argument of the save request.
     */
    private var startDateMillis: Long = 0

    // Selected week days, 0 = Monday ... 6 = Sunday
    private var selectedDays = ArrayList<Long>()

    /**
     * Every constructor inflates and wires the view the same way through initView.
     */
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Inflates the layout into this view, binds children, attaches listeners, then sets the start
     * day; listeners and setStartDate need the bound views, so this order is required. A nonzero
     * "startTime" extra is used as the start day itself, while without it the start defaults to
     * tomorrow: a call at 15:30 yields 00:00 of the next day.
     */
    private fun initView(context: Context?) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_create_availability_preference, this, true)
        val date = activity.intent.getLongExtra("startTime", 0)
        bindViews(view)
        setClickListener()
        if (date != 0L) {
            setInitialStartDate(date, false)
        } else setInitialStartDate(Date().time)
    }

    /**
     * Shows the shared datePicker field, whose lower bound was set once in setInitialStartDate.
     * Without a network connection it only shows a toast and returns.
     */
    private fun openStartDatePicker() {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(
                context,
                R.string.check_internet_connection,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        try {
            // Opens the picker at the current start day when one is set.
            if (startDayMillis != 0L) datePicker.setInitialTime(startDayMillis)
            datePicker.setListener(DatePickerFragment.DatePickerListener { view, year, month, dayOfMonth ->
                val date = Calendar.getInstance()
                date.set(Calendar.YEAR, year)
                date.set(Calendar.MONTH, month)
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                date[Calendar.YEAR] = year
                date[Calendar.HOUR_OF_DAY] = 0
                date[Calendar.MINUTE] = 0
                date[Calendar.SECOND] = 0
                date[Calendar.MILLISECOND] = 0
                Log.d("startTIme", "$startDayMillis ${date.timeInMillis}")
                // Only a changed day resets the times to the 9:00 to 17:00 defaults, and only when
                // the all-day switch is off; picking the same day keeps the user's times.
                if (startDayMillis != date.timeInMillis) {
                    if (!allDaySwitch?.isChecked!!) showTimeRowWithDefaults()
                }
                setStartDate(date.timeInMillis)
                startDayMillis = date.timeInMillis
                if (endDayMillis != 0L) {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = endDayMillis
                }
            })
            datePicker.show(
                appCompactActivity.supportFragmentManager,
                "DatePickerFragment"
            )
        } catch (e: Exception) {
            showToast("Couldn't open date picker")
        }
    }

    /**
     * Uses a fresh picker each time, opened at the current end day when set. A pick is kept only
     * if TimeUtils.isSameDay does not match it to the start day and it is not earlier than
     * startDayMillis; otherwise the date warning toast shows and endDayMillis keeps its value.
     */
    private fun openEndDatePicker() {
        try {
            val datePicker = DatePickerFragment.newInstance()
            if (endDayMillis != 0L) datePicker.setInitialTime(endDayMillis)
            datePicker.setListener(DatePickerFragment.DatePickerListener { view, year, month, dayOfMonth ->
                val date = Calendar.getInstance()
                date.set(Calendar.YEAR, year)
                date.set(Calendar.MONTH, month)
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val startDate = Calendar.getInstance()
                startDate.timeInMillis = startDayMillis
                if (!TimeUtils.isSameDay(date, startDate) && date.timeInMillis >= startDayMillis) {
                    endDayMillis = date.timeInMillis
                    setEndDate(date.timeInMillis)
                } else {
                    val message = context.getString(R.string.date_availability_warning)
                    showToast(message)
                }
            })
            datePicker.show(
                appCompactActivity.supportFragmentManager,
                "DatePickerFragment"
            )
        } catch (e: Exception) {
            showToast("Couldn't open date picker")
        }
    }

    /**
     * Seeds the picker with the current start and end hours and minutes, passing false where
     * openStartTimePicker passes true for the same calls; the chosen time goes to setEndTime.
     */
    private fun openEndTimePicker() {
        val timePicker = TimePickerFragment.newInstance()
        timePicker.setUseCurrentTime(false)
        timePicker.setSavedMinute(startMinute, endMinute, false)
        timePicker.setSavedTime(startHour, endHour, false)
        timePicker.setShowSpinner(false)
        timePicker.setListener(TimePickerFragment.TimePickerListener { view: TimePicker, hours: Int, mins: Int ->
            setEndTime(hours, mins)
        })
        timePicker.show(
            appCompactActivity.supportFragmentManager,
            "START_TIME_PICKER"
        )
    }

    /**
     * Validates, then sends. Checks run in order: connectivity, then for a repeating preference a
     * start day after endDayMillis, then for weekly or bi-weekly an empty day set; each failure
     * shows a toast and returns before any request.
     */
    private fun onSavedClicked() {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(
                context,
                R.string.check_internet_connection,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // With repeat off endDayMillis is 0, so the empty repeatType is what keeps this check from
        // rejecting every non-repeating save.
        if (repeatType.isNotEmpty() && startDayMillis > endDayMillis) {
            val message = context.getString(R.string.start_date_greater_than_end_date)
            showToast(message)
            return
        }
        if (repeatType == WEEKLY || repeatType == BI_WEEKLY) {
            if (selectedDays.size == 0) {
                val message = context.getString(R.string.select_day)
                showToast(message)
                return
            }
        }
        notes = notesEditText?.text?.trim().toString()

        val messageSaving = context.getString(R.string.saving)
        showToast(messageSaving)

        // Repeat fields are sent as they stand, so with repeat off endDayMillis is 0 and
        // repeatType is empty; the outcome arrives through the listener below.
        AvailabilityHelper.requestAddAvailability(
            context, startDateMillis, "$startHour:$startMinute",
            "$endHour:$endMinute", preferToWork, startDayMillis, repeatType,
            endDayMillis, selectedDays, notes, object :
                AvailabilityRPClistener {
                // Generic error toast; the form stays open so the user can save again.
                override fun onRPCdbFail() {
                    val message = context.getString(R.string.something_went_wrong)
                    showToast(message)
                }

                // Success closes the activity. A failure carrying an "error" map is shown as a
                // conflict: its isAvailable flag and startTime and endTime longs fill the dialog
                // message, with missing or differently typed keys falling back to false or an
                // empty string. A failure without such a map shows nothing.
                override fun onRPCresponse(isSuccess: Boolean, responseMap: HashMap<String, Any>) {
                    if (isSuccess) {
                        val message = context.getString(R.string.availability_saved)
                        showToast(message)
                        activity.finish()
                    } else if (responseMap.containsKey("error") && responseMap["error"] is HashMap<*, *>) {
                        val errorObject =
                            responseMap["error"] as HashMap<String, Any?>
                        val isAvailable: Boolean = if (errorObject.containsKey("isAvailable") &&
                            errorObject["isAvailable"] is Boolean
                        ) errorObject["isAvailable"] as Boolean
                        else false
                        // Times are read as epoch milliseconds and shown as hour, minute and AM/PM
                        // followed by day-month-year.
                        val startTime: String =
                            if (errorObject.containsKey("startTime") &&
                                errorObject["startTime"] is Long
                            )
                                TimeUtils.getFormattedDate(
                                    errorObject["startTime"] as Long,
                                    "hh:mm a, dd-MM-yyyy"
                                ) else ""
                        val endTime: String =
                            if (errorObject.containsKey("endTime") &&
                                errorObject["endTime"] is Long
                            )
                                TimeUtils.getFormattedDate(
                                    errorObject["endTime"] as Long,
                                    "hh:mm a, dd-MM-yyyy"
                                ) else ""
                        val isAvailableString =
                            if (isAvailable) "(" + context.getString(R.string.available) + ")" else "(" + context.getString(
                                R.string.unavailable
                            ) + ")"
                        // The OK action does nothing, leaving the form open for changes; the
                        // cancel action closes the activity.
                        AlertDialogHelper.showTitleMessageDialog(context,
                            context.getString(R.string.unable_to_save_avaiability),
                            context.getString(R.string.unable_to_save_avaiability_msg) + " " + startTime + " to " + endTime + " " + isAvailableString,
                            true,
                            context.getString(R.string.edit),
                            context.getString(R.string.discard),
                            false,
                            object : AlertDialogHelper.OkCancelListener {
                                override fun onOkClicked() {
                                }

                                override fun onCancelClicked() {
                                    activity.finish()
                                }
                            })
                    }
                }
            })
    }

    /**
     * Callback passed to AvailabilityHelper.requestAddAvailability; onSavedClicked implements both
     * methods.
     */
    interface AvailabilityRPClistener {
        fun onRPCresponse(isSuccess: Boolean, responseMap: HashMap<String, Any>)
        fun onRPCdbFail()
    }

    /**
     * Same setup as openEndTimePicker but with true as the last flag; the chosen time goes to
     * setStartTime.
     */
    private fun openStartTimePicker() {
        val timePicker = TimePickerFragment.newInstance()
        timePicker.setUseCurrentTime(false)
        timePicker.setSavedMinute(startMinute, endMinute, true)
        timePicker.setSavedTime(startHour, endHour, true)
        timePicker.setShowSpinner(false)
        timePicker.setListener(TimePickerFragment.TimePickerListener { view: TimePicker, hours: Int, mins: Int ->
            setStartTime(hours, mins)
        })
        timePicker.show(
            appCompactActivity.supportFragmentManager,
            "START_TIME_PICKER"
        )
    }

    /**
     * Moves the repeat end one calendar day past the given time, keeping its time of day: from
     * 00:00 on the start day the end becomes 00:00 the next day, which passes the save check that
     * start is not after end.
     */
    private fun setDefaultEndDate(timeInMillis: Long) {
        val date = Calendar.getInstance()
        date.timeInMillis = timeInMillis
        date.add(Calendar.DATE, 1)
        endDayMillis = date.timeInMillis
        setEndDate(date.timeInMillis)
    }

    /**
     * Only updates the label; callers set endDayMillis themselves.
     */
    private fun setEndDate(timeInMillis: Long) {
        val dateString = TimeUtils.getFormattedDate(timeInMillis, "EEEE, dd MMMM yyyy")
        endRepeatDateText.text = dateString
    }


    /**
     * Keeps startDateMillis in step with the label, since that value is what the save request
     * sends.
     */
    private fun setStartDate(timeInMillis: Long) {
        val dateString = TimeUtils.getFormattedDate(timeInMillis, "EEEE, dd MMMM yyyy")
        startDateMillis = timeInMillis
        dateText.text = dateString
    }

    /**
     * One start-date picker for the view's lifetime; setInitialStartDate applies its range to this
     * same instance that openStartDatePicker shows.
     */
    val datePicker = DatePickerFragment.newInstance()

    /**
     * Both getters cast context on each access, so hosting the view in any other context makes
     * these reads throw ClassCastException.
     */
    val activity: Activity
        get() = context as Activity

    val appCompactActivity: AppCompatActivity
        get() = context as AppCompatActivity

    /**
     * Reached from backIcon and callable by the host; it asks for confirmation and closes the
     * activity only on the OK action.
     */
    fun onBackPressed() {
        AlertDialogHelper.showDiscardDialog(
            context, R.string.exit_anyway, R.string.cancel,
            R.string.quit_editing,
            R.string.back_press_availability_msg, true, true,
            object : AlertDialogHelper.OkCancelListener {
                override fun onOkClicked() {
                    activity.finish()
                }

                override fun onCancelClicked() {
                }
            })
    }


    /**
     * Short toast on the view's context, used for validation and status messages.
     */
    fun showToast(message: String) {
        Toast.makeText(
            context,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }


    /**
     * Builds the start instant on startDayMillis and compares it with the last end instant; when
     * start is not before end, the next-day warning shows. Since endDateTimeMillis starts at 0,
     * the first call always shows it, and showTimeRowWithDefaults relies on the following
     * setEndTime to re-evaluate.
     */
    private fun setStartTime(hours: Int, mins: Int) {
        val date = Calendar.getInstance()
        date.timeInMillis = startDayMillis
        date[Calendar.HOUR_OF_DAY] = hours
        date[Calendar.MINUTE] = mins
        startMinute = mins
        startHour = hours
        startDateTimeMillis = date.timeInMillis
        if (startDateTimeMillis >= endDateTimeMillis) {
            date.add(Calendar.DATE, 1)
            showDurationWarning()
        } else {
            hideDurationWarning()
        }
        val dateString =
            TimeUtils.getFormattedDate(date.timeInMillis, "hh:mm a")
        startTimeText.text = dateString
    }

    private fun hideDurationWarning() {
        durationWarningText?.visibility = GONE
    }

    /**
     * Together with setPreferToWork this acts as a radio pair: each setter sets both icons, so
     * exactly one shows checked.
     */
    private fun setUnavailable() {
        unavailableIcon?.setBackgroundResource(R.drawable.ic_checked)
        preferToWorkIcon?.setBackgroundResource(R.drawable.ic_unchecked)
        preferToWork = false
    }

    /**
     * Resets to 9:00 to 17:00 and shows the time row. setStartTime runs before setEndTime, so the
     * final comparison is 9:00 before 17:00 on the same day and the warning ends hidden.
     */
    private fun showTimeRowWithDefaults() {
        startMinute = 0
        startHour = 9
        endMinute = 0
        endHour = 17
        setStartTime(startHour, startMinute)
        setEndTime(endHour, endMinute)
        startEndTimeRow?.animate()?.alpha(1f)
        startEndTimeRow?.visibility = VISIBLE
    }


    /**
     * Wires each control to the fields it edits; it must run after bindViews because the lateinit
     * views are read here.
     */
    private fun setClickListener() {
        // Save is disabled for two seconds before validating, so a burst of taps reaches
        // onSavedClicked once in that window.
        saveButton.setOnClickListener {
            disableSaveTemporarily()
            onSavedClicked()
        }

        unavailableOption.setOnClickListener {
            setUnavailable()
        }

        preferToWorkOption.setOnClickListener {
            setPreferToWork()
        }

        backIcon.setOnClickListener {
            onBackPressed()
        }

        // All-day hides the time row and restores the 00:00 to 23:59 bounds without calling the
        // time setters, so the time labels and warning keep their previous state while hidden.
        allDaySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                startEndTimeRow?.animate()?.alpha(0f)
                startEndTimeRow?.visibility = GONE
                startMinute = 0
                startHour = 0
                endMinute = 59
                endHour = 23
            } else {
                showTimeRowWithDefaults()
            }
        }

        // Turning repeat on rebuilds the spinner and puts the end one day after the start day.
        // Turning it off clears endDayMillis, repeatType and selectedDays, so a non-repeating save
        // skips the repeat checks.
        repeatSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                repeatContainer?.animate()?.alpha(1f)
                repeatContainer?.visibility = VISIBLE
                setupRepeatSpinner()
                setDefaultEndDate(startDayMillis)
            } else {
                repeatContainer?.animate()?.alpha(0f)
                repeatContainer?.visibility = GONE
                endDayMillis = 0
                repeatType = ""
                selectedDays.clear()
            }
        }

        dateText.setOnClickListener {
            openStartDatePicker()
        }

        // Weekly and bi-weekly show the day toggles; daily clears selectedDays and unchecks every
        // toggle, whose listeners then find nothing left to remove.
        everySpinner.onItemSelectedListener = object : AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                when (pos) {
                    0 -> {
                        repeatType = DAILY
                    }
                    1 -> {
                        repeatType = WEEKLY
                    }
                    2 -> {
                        repeatType = BI_WEEKLY
                    }
                }
                if (pos == 1 || pos == 2) {
                    weekDaysContainer?.animate()?.alpha(1f)
                    weekDaysContainer?.visibility = VISIBLE
                } else {
                    selectedDays.clear()
                    uncheckDayToggles()
                    weekDaysContainer?.animate()?.alpha(0f)
                    weekDaysContainer?.visibility = GONE
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }

        startTimeText.setOnClickListener {
            openStartTimePicker()
        }

        endTimeText.setOnClickListener {
            openEndTimePicker()
        }

        endRepeatDateText.setOnClickListener {
            openEndDatePicker()
        }

        // Each toggle keeps selectedDays in step: checking adds its day index, 0 for Monday up to
        // 6 for Sunday, and unchecking removes one matching value.
        mondayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(0L)
            else selectedDays.remove(0L)
        }

        tuesdayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(1L)
            else selectedDays.remove(1L)
        }

        wednesdayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(2L)
            else selectedDays.remove(2L)
        }

        thursdayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(3L)
            else selectedDays.remove(3L)
        }

        fridayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(4L)
            else selectedDays.remove(4L)
        }

        saturdayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(5L)
            else selectedDays.remove(5L)
        }

        sundayToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) selectedDays.add(6L)
            else selectedDays.remove(6L)
        }
    }

    /**
     * Labels are listed in the order onItemSelected maps by position, so reordering them changes
     * which repeat type is sent.
     */
    private fun setupRepeatSpinner() {
        repeatType = "Day"
        val weeks = arrayOf(
            "Day",
            "Week",
            "2 Weeks"
        )
        val adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item, weeks
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        everySpinner?.setSelection(0)
        everySpinner?.setAdapter(adapter)
    }

    /**
     * The date shown is the start instant plus one day in "dd MMMM" form, naming the day on which
     * the end falls.
     */
    private fun showDurationWarning() {
        durationWarningText?.visibility = VISIBLE
        val date = Calendar.getInstance()
        date.timeInMillis = startDateTimeMillis
        date.add(Calendar.DATE, 1)
        val dateStr = TimeUtils.getFormattedDate(date.timeInMillis, "dd MMMM")
        durationWarningText?.text =
            context.getString(R.string.end_time_is_on_the_next_day) + " (" + dateStr + ")"
    }

    private fun setPreferToWork() {
        unavailableIcon?.setBackgroundResource(R.drawable.ic_unchecked)
        preferToWorkIcon?.setBackgroundResource(R.drawable.ic_checked)
        preferToWork = true
    }

    /**
     * Mirrors setStartTime, building the end instant on startDayMillis. With start 22:00 an end of
     * 06:00 is earlier, so the warning names the next day; an end of 23:00 hides it. Equal times
     * also count as next day.
     */
    private fun setEndTime(hours: Int, mins: Int) {
        val date = Calendar.getInstance()
        date.timeInMillis = startDayMillis
        date[Calendar.HOUR_OF_DAY] = hours
        date[Calendar.MINUTE] = mins
        endMinute = mins
        endHour = hours
        endDateTimeMillis = date.timeInMillis
        if (startDateTimeMillis >= endDateTimeMillis) {
            date.add(Calendar.DATE, 1)
            showDurationWarning()
        } else {
            hideDurationWarning()
        }
        val dateString =
            TimeUtils.getFormattedDate(date.timeInMillis, "hh:mm a")
        endTimeText.text = dateString
    }

    /**
     * The button comes back on the main looper after 2000 ms whether or not the request has
     * finished.
     */
    private fun disableSaveTemporarily() {
        saveButton.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            enableSaveButton()
        }, 2000)
    }

    private fun enableSaveButton() {
        saveButton.isEnabled = true
    }

    /**
     * Setting isChecked fires each toggle's listener, which removes that day from selectedDays.
     */
    private fun uncheckDayToggles() {
        listOf(
            mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle,
            fridayToggle, saturdayToggle, sundayToggle
        ).forEach { it.isChecked = false }
    }

    /**
     * Reduces the time to local midnight, a day ahead by default, and makes it both the start day
     * and the value given to datePicker through setDateRange. From 15:30 with addADay the start
     * becomes 00:00 of the next day.
     */
    private fun setInitialStartDate(timeInMillis: Long, addADay: Boolean = true) {
        val date = Calendar.getInstance()
        date.timeInMillis = timeInMillis
        if (addADay) date.add(Calendar.DATE, 1)
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.MILLISECOND, 0)
        startDayMillis = date.timeInMillis
        datePicker.setDateRange(startDayMillis, 0)
        setStartDate(date.timeInMillis)
    }

    /**
     * Looks up each child by id in the inflated layout; initView calls this before
     * setClickListener because every lateinit field read later is assigned here.
     */
    private fun bindViews(view: View) {
        backIcon = view.findViewById(R.id.ivBack)
        dateText = view.findViewById(R.id.tvDate)
        unavailableOption = view.findViewById(R.id.ll_unavailable_to_work)
        preferToWorkOption = view.findViewById(R.id.ll_prefer_to_work)
        unavailableIcon = view.findViewById(R.id.ivUnavailable)
        preferToWorkIcon = view.findViewById(R.id.ivPreferToWork)
        saveButton = view.findViewById(R.id.btnSave)
        allDaySwitch = view.findViewById(R.id.switchAllDay)
        repeatSwitch = view.findViewById(R.id.switchRepeat)
        repeatContainer = view.findViewById(R.id.llRepeatContainer)
        startEndTimeRow = view.findViewById(R.id.rlStartEndTime)
        startTimeText = view.findViewById(R.id.tvStartTime)
        endTimeText = view.findViewById(R.id.tvRepeatEndTime)
        weekDaysContainer = view.findViewById(R.id.llWeekDays)
        endRepeatDateText = view.findViewById(R.id.tvEndRepeatDate)
        notesEditText = view.findViewById(R.id.etNotes)
        durationWarningText = view.findViewById(R.id.tvDurationWarning)
        mondayToggle = view.findViewById(R.id.tMon)
        tuesdayToggle = view.findViewById(R.id.tTue)
        wednesdayToggle = view.findViewById(R.id.tWed)
        thursdayToggle = view.findViewById(R.id.tThu)
        fridayToggle = view.findViewById(R.id.tFri)
        saturdayToggle = view.findViewById(R.id.tSat)
        sundayToggle = view.findViewById(R.id.tSun)
        everySpinner = view.findViewById(R.id.spinnerEvery)
    }
}
