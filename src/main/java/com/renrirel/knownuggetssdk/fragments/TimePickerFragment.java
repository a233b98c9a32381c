/*
 * Shows a time picker dialog and forwards the chosen hour and minute to a TimePickerListener.
 * Callers use the setters before the dialog is shown, because onCreateDialog reads those fields
 * once to pick the initial time: the current clock if requested, otherwise timeStamp if set,
 * otherwise the start or end hour and minute chosen by isStart.
 */
package com.renrirel.knownuggetssdk.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.customDialog.CustomTimeDialog;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimePickerListener listener;
    /**
     * Zero means no timestamp was given, so onCreateDialog falls back to the start or end fields.
     */
    private long timeStamp = 0;
    /**
     * Passed unchanged to CustomTimeDialog as its last argument.
     */
    private boolean doMinCal = true;
    private boolean isCurrentTime;
    private int startHr,startMin,endHr,endMin;
    private boolean isStart;


    public static TimePickerFragment newInstance() {

        Bundle args = new Bundle();
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int mHr,mMin;

        // The current-time flag overrides any timestamp or start/end values.
        if(isCurrentTime){
            Calendar mcurrentTime = Calendar.getInstance();
            mHr = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            mMin = mcurrentTime.get(Calendar.MINUTE);

        } else {
            if (timeStamp != 0) {
                Calendar mcurrentTime = Calendar.getInstance();
                // The hour and minute are read in the device's default time zone, so the same
                // millis can show different times on devices set to different zones.
                mcurrentTime.setTimeInMillis(timeStamp);
                mHr = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                mMin = mcurrentTime.get(Calendar.MINUTE);
            }else {
                // If setHr and setMin were never called, this falls to the end branch with hour 0
                // and minute 0.
                if(isStart){
                    mHr = startHr;
                    mMin = startMin;
                } else {
                    mHr = endHr;
                    mMin = endMin;
                }
            }
        }

        // The 24-hour or 12-hour display follows the device's own time format setting.
        return new CustomTimeDialog(requireActivity(), R.style.CustomDatePickerDialog, this, mHr, mMin, DateFormat.is24HourFormat(requireActivity()), doMinCal);

    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // A pick made with no listener set is dropped.
        if(listener !=null){
            listener.onTimePicked(view,hour,minute);
        }
    }


    public interface TimePickerListener {
        void onTimePicked(TimePicker view, int hour, int minute);
    }

    public void setListener(TimePickerListener listener) {
        this.listener = listener;
    }


    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setDoMinCalculation(boolean doMinCal){
        this.doMinCal = doMinCal;
    }


    public void setCurrentTime(boolean currentTime) {
        isCurrentTime = currentTime;
    }

    /**
     * setHr and setMin both write isStart, so whichever is called last decides the branch.
     */
    public void setHr(int startHr, int endHr, boolean isStart) {
        this.isStart = isStart;
        this.startHr = startHr;
        this.endHr = endHr;
    }

    public void setMin(int startMin, int endMin, boolean isStart) {
        this.isStart = isStart;
        this.startMin = startMin;
        this.endMin = endMin;
    }

}
