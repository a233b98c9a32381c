/*
 * Static helpers that turn epoch timestamps into display strings: clock times, mm:ss durations,
 * calendar dates and relative "time ago" labels. The three relative methods share one preamble
 * that converts seconds to milliseconds and rejects future or non-positive times. They then bucket
 * the age against the millisecond constants, read localized phrases from AppResources strings, and
 * hand absolute dates to TimeUtils.getFormattedDate.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.content.Context;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.TimeUtils;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeAgo {

    public static final int SECOND_MILLIS = 1000;
    public static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * 86,400,000 still fits in an int, but 365 days of it would not, which is why the year
     * comparisons below use 365L.
     */
    public static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Formats with the twelve-hour "hh:mma" pattern in the device's default time zone, then
     * lowercases the result, so 15:07 comes out like "03:07pm" when the locale uses PM markers.
     */
    public static String getExactTime(long time) {

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mma");
        sdf.setTimeZone(tz);
        return sdf.format(now).toLowerCase();
    }



    /**
     * Treats the value as an offset from the epoch and formats it in UTC, showing only
     * minute-of-hour and seconds. For example, 125,400 ms rounds to "02:05", and 3,725,000 ms also
     * prints "02:05" because the hour is dropped.
     */
    public static String getDuration(double milliSeconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(tz);
        String time =  formatter.format(new Date(Math.round(milliSeconds)));
        return time;
    }

    /**
     * Uses the default time zone and locale, giving day, abbreviated month name and four-digit
     * year.
     */
    public static String getDateTime(long time){
        java.text.DateFormat df = new java.text.SimpleDateFormat("dd MMM yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        return df.format(cal.getTime());
    }

    public static String getTimeAgo(Context context, long time) {
        // Values under 10^12 are taken as seconds, so 1,600,000,000 becomes 1,600,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future, zero and negative timestamps yield null, so callers must handle a null label.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // A diff of 45 minutes gives "45" followed by the m_ago text, and 50 to 89 minutes
        // collapse into an_hour_ago. A diff of 100 minutes gives "1" plus h_ago, because integer
        // division truncates the hour count.
        if (diff < MINUTE_MILLIS) {
            return context.getString(AppResources.string.just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return context.getString(AppResources.string.a_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return (diff / MINUTE_MILLIS) + context.getString(AppResources.string.m_ago);
        } else if (diff < 90 * MINUTE_MILLIS) {
            return context.getString(AppResources.string.an_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            return (diff / HOUR_MILLIS) + context.getString(AppResources.string.h_ago);
        } else if (diff < 48 * HOUR_MILLIS) {
            return context.getString(AppResources.string.yesterday);
        } else if (diff < 365L * DAY_MILLIS) {
            return TimeUtils.getFormattedDate(time, "dd-MM-yyyy");
        } else {
            return TimeUtils.getFormattedDate(time, "dd-MM-yyyy");
        }

    }

    /**
     * Uses the same buckets as getTimeAgo; only ages beyond 48 hours differ, showing a "d-MMM" day
     * and short month with no year.
     */
    public static String getTimeAgoMonth(Context context, long time) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return context.getString(AppResources.string.just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return context.getString(AppResources.string.a_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return (diff / MINUTE_MILLIS) + context.getString(AppResources.string.m_ago);
        } else if (diff < 90 * MINUTE_MILLIS) {
            return context.getString(AppResources.string.an_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            return (diff / HOUR_MILLIS) + context.getString(AppResources.string.h_ago);
        } else if (diff < 48 * HOUR_MILLIS) {
            return context.getString(AppResources.string.yesterday);
        } else if (diff < 365L * DAY_MILLIS) {
            return TimeUtils.getFormattedDate(time, "d-MMM");
        } else {
            return TimeUtils.getFormattedDate(time, "d-MMM");
        }

    }


    /**
     * Uses a shorter scale: from one minute up to 24 hours it shows the clock time as "h:mm a"
     * instead of counts. From 24 to 48 hours it shows yesterday, and older times show "dd/MM/yy".
     */
    public static String getTimeAgoBites(Context context, long time) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return context.getString(AppResources.string.just_now);
        } else if (diff < 24 * HOUR_MILLIS) {
            return TimeUtils.getFormattedDate(time, "h:mm a");
        } else if (diff < 48 * HOUR_MILLIS) {
            return context.getString(AppResources.string.yesterday);
        } else if (diff < 365L * DAY_MILLIS) {
            return TimeUtils.getFormattedDate(time, "dd/MM/yy");
        } else {
            return TimeUtils.getFormattedDate(time, "dd/MM/yy");
        }

    }
}
