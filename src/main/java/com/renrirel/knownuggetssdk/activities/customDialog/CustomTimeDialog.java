/*
 * A time picker dialog that, by default, snaps the chosen minute to a quarter hour. Each minute
 * change from the picker reaches updateDisplay in one of two ways: through the overridden
 * onTimeChanged, or through mStartTimeChangedListener once the first snap has installed it on the
 * picker. The doCalculation flag is fixed at construction and decides whether any snapping
 * happens. While a snap writes the new minute, a no-op listener is attached so that the write does
 * not re-enter updateDisplay.
 */
package com.renrirel.knownuggetssdk.activities.customDialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class CustomTimeDialog extends TimePickerDialog {
    /**
     * When false, updateDisplay passes minutes through unchanged. Only the themed constructor can
     * set it to false.
     */
    private boolean doCalculation;

    /**
     * Swapped in during a snap so that the change callback fired by setCurrentMinute does nothing.
     */
    private TimePicker.OnTimeChangedListener mNullTimeChangedListener = (view0, hourOfDay, minute) -> {
    };

    /**
     * Installed after each snap, so later changes keep snapping even though they no longer arrive
     * through onTimeChanged.
     */
    private TimePicker.OnTimeChangedListener mStartTimeChangedListener = (view1, hourOfDay, minute) ->
    {
        updateDisplay(view1, hourOfDay, minute);
    };

    public CustomTimeDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                            boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        // Snapping is on by default with this constructor.
        doCalculation = true;
    }

    public CustomTimeDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay,
                            int minute, boolean is24HourView, boolean doCalculation) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);
        this.doCalculation = doCalculation;
    }

    /**
     * Returns a field made accessible. It tries the exact name first, then the first declared
     * field whose type equals type, and returns null if neither exists. Only fields declared on
     * clazz itself are searched, not inherited ones.
     */
    private static Field findField(Class clazz, Class type, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // search for it if it wasn't found under the expected ivar name
            for (Field searchField : clazz.getDeclaredFields()) {
                if (searchField.getType() == type) {
                    searchField.setAccessible(true);
                    return searchField;
                }
            }
        }
        return null;
    }

    private void fixSpinner(Context context, int hourOfDay, int minute, boolean is24HourView) {
        // Warning: Hacks accessing private fields ahead
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field timePickerStyleableField = styleableClass.getField("TimePicker");
            int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
            final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
            Field timePickerModeStyleableField = styleableClass.getField("TimePicker_timePickerMode");
            int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
            final int mode = a.getInt(timePickerModeStyleable, 2);
            a.recycle();

            if (mode == 2) {

                Field fieldTimePicker = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
                final TimePicker timePicker = (TimePicker) fieldTimePicker.get(this);

                Field fieldDelegate = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
                Object mDelegate = fieldDelegate.get(timePicker);

                Class<?> spinnerDelegateClass;
                if (Build.VERSION.SDK_INT != 21) {
                    spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                } else {
                    spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                }

                // Replace the delegate unless it already is of the chosen class
                if (mDelegate.getClass() != spinnerDelegateClass) {
                    fieldDelegate.set(timePicker, null); // discard the current delegate
                    timePicker.removeAllViews(); // remove the current delegate's views

                    // Create a new delegate of the chosen class
                    Constructor spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(
                            TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                    spinnerDelegateConstructor.setAccessible(true);
                    mDelegate = spinnerDelegateConstructor.newInstance(
                            timePicker, context, null, android.R.attr.timePickerStyle, 0);
                    fieldDelegate.set(timePicker, mDelegate);

                    // Set up the TimePicker again, with the new delegate
                    timePicker.setIs24HourView(is24HourView);
                    timePicker.setCurrentHour(hourOfDay);
                    timePicker.setCurrentMinute(minute);
                    timePicker.setOnTimeChangedListener(this);
                    timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Worked cases: minute 20 gives 15; 31 gives 45; 46 gives 0, because one past 45 wraps to the
     * top of the hour while the hour itself is left as it is. The hourOfDay argument is not used.
     */
    private void updateDisplay(TimePicker view, int hourOfDay, int minute) {
        if (!doCalculation) {
            view.setCurrentMinute(minute);
            return;
        }

        // Detach the snapping listener first, otherwise setCurrentMinute below would call back
        // into this method.
        view.setOnTimeChangedListener(mNullTimeChangedListener);
        int mod = 0;

        // Snap to the quarter hour at or below the minute
        if (minute >= 45 && minute <= 59) {
            mod = 45;
        } else if (minute >= 30) {
            mod = 30;
        } else if (minute >= 15) {
            mod = 15;
        } else if (minute >= 0) {
            mod = 0;
        } else {
            // Only reached for a negative minute. It stays 45 because minute minus 45 can then
            // never be 1.
            mod = 45;
        }
        // One minute past a quarter moves on to the next quarter
        if ((minute - mod) == 1) {
            if (minute >= 45 && minute <= 59) {
                mod = 0;
            } else if (minute >= 30) {
                mod = 45;
            } else if (minute >= 15) {
                mod = 30;
            } else {
                // Reached for minute 1, which moves to 15.
                mod = 15;
            }
        }

        view.setCurrentMinute(mod);
        // Reattach snapping. This replaces the dialog itself as the picker's change listener.
        view.setOnTimeChangedListener(mStartTimeChangedListener);
    }

    @Override
    protected void onCreate(Bundle params) {
        super.onCreate(params);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Changes that reach the dialog's own listener are snapped here.
        updateDisplay(view, hourOfDay, minute);
    }
}
