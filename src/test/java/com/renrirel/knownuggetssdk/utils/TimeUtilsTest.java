/*
 * Checks TimeUtils' local day bounds, the minute-to-hours labels and the Today label, each against
 * the device's default time zone. startOfDay and endOfDay are checked as a pair against one
 * calendar set by hand.
 */
package com.renrirel.knownuggetssdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The day bounds and durations that the shift and attendance screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {

    @Test
    public void dayBoundsHoldTheWholeLocalDay() {
        // Calendar.getInstance keeps the current milliseconds, so the input time is 14:30:05 plus
        // some leftover milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 14, 14, 30, 5);
        long start = TimeUtils.startOfDay(c.getTimeInMillis());
        long end = TimeUtils.endOfDay(c.getTimeInMillis());
        c.set(2026, Calendar.MARCH, 14, 0, 0, 0);
        // set does not clear milliseconds, so they are zeroed here for the exact local midnight.
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), start);
        // The end is the day's last whole second: start plus 86,399 × 1000 ms, which is
        // 23:59:59.000.
        assertEquals(start + (24 * 60 * 60 - 1) * 1000L, end);
    }

    @Test
    public void minutesReadAsHoursAndMinutes() {
        // Zero minutes give an empty label; whole hours drop the minute part ("1 hrs"), and 135
        // splits as 2 × 60 + 15.
        assertEquals("", TimeUtils.convertMinToHourString(0));
        assertEquals("45 min", TimeUtils.convertMinToHourString(45));
        assertEquals("1 hrs", TimeUtils.convertMinToHourString(60));
        assertEquals("2 hrs : 15 min", TimeUtils.convertMinToHourString(135));
    }

    @Test
    public void onlyTodayIsCalledToday() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals(context.getString(com.renrirel.knownuggetssdk.R.string.today),
                TimeUtils.getTodayOrTomorrow(context, now, "Mon"));
        // Any time other than today returns the day name passed in, whether or not it is tomorrow.
        assertEquals("Tue", TimeUtils.getTodayOrTomorrow(context, now + 24 * 60 * 60 * 1000L, "Tue"));
    }
}
