/*
 * Hosts a time picker and reports the chosen hour and minute to a listener. The starting time
 * comes from setters called before the dialog is shown. onCreateDialog picks that start time and
 * builds a CustomTimeDialog with this fragment as its time-set callback; onTimeSet then forwards
 * the result.
 */
package app.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renrirel.knownuggetssdk.activities.customDialog.CustomTimeDialog;

import com.renrirel.knownuggetssdk.AppResources;

import java.util.Calendar;

/**
 * Wraps CustomTimeDialog and forwards the chosen hour and minute to TimePickedListener.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener {

    /**
     * When this is null, the picked time is dropped.
     */
    private TimePickedListener listener;
    private boolean useCurrentTime;
    private boolean useSavedTime;
    private int savedHour;
    private int savedMinute;
    private int defaultHour;
    private int defaultMinute;
    /**
     * Passed through to CustomTimeDialog; true unless setShowSpinner changes it.
     */
    private boolean showSpinner = true;
    /**
     * onCreateDialog treats zero as unset.
     */
    private long timeInMillis = 0;

    public void setListener(TimePickedListener listener) {
        this.listener = listener;
    }

    public void setShowSpinner(boolean showSpinner) {
        this.showSpinner = showSpinner;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Pick the initial hour and minute shown in the picker
        int hour;
        int minute;

        // The start time is chosen in this order: current time, then timeInMillis, then the saved
        // pair, then the defaults. For example, with useCurrentTime false, timeInMillis set and
        // useSavedTime true, the hour and minute come from timeInMillis in the device's default
        // time zone.
        if (useCurrentTime) {
            final Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else if (timeInMillis != 0) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else if (useSavedTime) {
            hour = savedHour;
            minute = savedMinute;
        } else {
            // Defaults that were never set are 0, which opens the picker at 00:00.
            hour = defaultHour;
            minute = defaultMinute;
        }

        // Create the time picker dialog and return it
        return new CustomTimeDialog(requireActivity(),
                AppResources.style.CustomDatePickerDialog, this, hour, minute,
                DateFormat.is24HourFormat(requireActivity()), showSpinner);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        if (listener != null) {
            // Passes the hour and minute through unchanged, with the hour in the 0 to 23 range.
            listener.onTimePicked(timePicker, hour, minute);
        }

    }

    public void setUseCurrentTime(boolean useCurrentTime) {
        this.useCurrentTime = useCurrentTime;
    }

    /**
     * This method and setSavedTime both overwrite the shared useSavedTime flag, so the last call
     * decides. For example, setSavedTime(9, 8, true) followed by setSavedMinute(30, 0, false)
     * opens the picker at 8:00.
     */
    public void setSavedMinute(int savedMinute, int defaultMinute, boolean useSavedTime) {
        this.useSavedTime = useSavedTime;
        this.savedMinute = savedMinute;
        this.defaultMinute = defaultMinute;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setSavedTime(int savedHour, int defaultHour, boolean useSavedTime) {
        this.useSavedTime = useSavedTime;
        this.savedHour = savedHour;
        this.defaultHour = defaultHour;
    }

    /**
     * The arguments bundle is empty; all configuration goes through the setters after creation.
     */
    public static TimePickerFragment newInstance() {
        Bundle args = new Bundle();

        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface TimePickedListener {
        void onTimePicked(TimePicker timePicker, int hour, int minute);
    }

    /** The name Kotlin callers build the listener under; setListener takes either. */
    public interface TimePickerListener extends TimePickedListener {
    }
}
