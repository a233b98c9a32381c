/*
 * Shows a platform DatePickerDialog whose range and opening date come from epoch-millisecond
 * fields filled by the setters, where 0 means unset. The setters must run before the dialog is
 * created, because onCreateDialog reads the fields only then and newInstance puts nothing in the
 * arguments. A picked date goes to the listener, if one is set.
 */
package com.renrirel.knownuggetssdk.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private long mTimeStamp = 0;
    private long mMinimum = 0;
    private long mMaximum = 0;
    private long mSelectedDay = 0;

    private DatePickerListener listener;

    /**
     * Create new instance of date picker
     *
     * @return DatePickerFragment
     */
    public static DatePickerFragment newInstance() {

        Bundle args = new Bundle();
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);    // *Note :- Returns month 0 - 11
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog picker = new DatePickerDialog(requireActivity(), this, year, month, day);

        // With no minimum given, dates before now stay blocked; a nonzero mMinimum replaces this
        // limit below.
        picker.getDatePicker().setMinDate(c.getTimeInMillis());

        // mTimeStamp only moves the calendar here and reaches the picker only through the
        // updateDate calls below, so it is ignored whenever a maximum is set.
        if (mTimeStamp != 0) {
            c.setTimeInMillis(mTimeStamp);
        }
        if (mMinimum != 0) {
            picker.getDatePicker().setMinDate(mMinimum);
        }
        if (mMinimum != 0 && mMaximum == 0) {
            picker.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        if (mMaximum != 0) {
            picker.getDatePicker().setMaxDate(mMaximum);
        }
        // The selected day resets the calendar, so it wins over mTimeStamp: with mTimeStamp on the
        // 3rd and mSelectedDay on the 10th, the picker opens on the 10th.
        if (mSelectedDay != 0) {
            c.setTimeInMillis(mSelectedDay);
            picker.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        // With neither bound set, this shows the selected day, else mTimeStamp, else today.
        if (mMinimum == 0 && mMaximum == 0) {
            picker.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        return picker;
    }

    /**
     * The month stays 0-based as the platform gives it; with no listener the pick is dropped.
     */
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null)
            listener.onDatePicked(view, year, month, dayOfMonth);
    }

    public interface DatePickerListener {
        void onDatePicked(DatePicker view, int year, int month, int dayOfMonth);
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    public void setSelectedDay(long selectedDay) {
        this.mSelectedDay = selectedDay;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    /**
     * This overload sets the lower and upper bounds rather than mTimeStamp; 0 for either leaves
     * that bound unset.
     */
    public void setTimeStamp(long mMinimum, long mMaximum) {
        this.mMinimum = mMinimum;
        this.mMaximum = mMaximum;
    }

}
