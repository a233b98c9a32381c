/*
 * Shows a platform date picker dialog and passes the chosen date to a registered listener. The
 * starting date and the allowed range come from values set on the fragment beforehand. The setters
 * only store fields, and onCreateDialog reads them once, so they must be called before the dialog
 * is created.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDatePickedListener listener;

    public void setListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    /**
     * All four values are epoch milliseconds, and 0 is the unset marker, so the instant 0 itself
     * cannot be given as a date or bound.
     */
    private long initialTime = 0;
    private long minDate = 0;
    private long maxDate = 0;
    private long selectedTime = 0;

    public void setInitialTime(long initialTime) {
        this.initialTime = initialTime;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), this, year, month, day);
        // Until a range is given, the earliest day that can be picked is the moment the dialog is
        // built; a nonzero minDate replaces this just below.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

        // initialTime only moves the calendar c; it reaches the picker through one of the later
        // updateDate calls.
        if (initialTime != 0) {
            c.setTimeInMillis(initialTime);
        }
        if (minDate != 0) {
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }
        if (minDate != 0 && maxDate == 0) {
            datePickerDialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        if (maxDate != 0) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        // selectedTime wins over initialTime because it overwrites c and moves the picker after
        // the range is set. Example: an initialTime on March 3 and a selectedTime on March 9 leave
        // the picker on March 9.
        if (selectedTime != 0) {
            c.setTimeInMillis(selectedTime);
            datePickerDialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        // With no range set, c already holds selectedTime, else initialTime, else now, so this
        // step applies initialTime or today when no selectedTime moved the picker.
        if(minDate == 0 && maxDate == 0){
            datePickerDialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        return datePickerDialog;
    }

    /**
     * The month is zero-based, as in Calendar, and is forwarded unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDatePicked(view, year, month, dayOfMonth);
        }
    }

    public static DatePickerFragment newInstance() {
        Bundle args = new Bundle();
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDateRange(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public void setSelectedTime(long time) {
        this.selectedTime = time;
    }

    public interface OnDatePickedListener {
        void onDatePicked(DatePicker view, int year, int month, int dayOfMonth);
    }

    /** The name Kotlin callers build the listener under; setListener takes either. */
    public interface DatePickerListener extends OnDatePickedListener {
    }
}
