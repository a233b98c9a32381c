/*
 * Static helpers that turn epoch-millisecond timestamps and Date objects into display strings,
 * find day boundaries, compare calendar days and format durations. Each formatter is created
 * inside the call that uses it. Most methods use the device default locale and time zone; some pin
 * Locale.ENGLISH so AM/PM and month text stay in English. Same-day checks work one of two ways:
 * through Calendar YEAR and DAY_OF_YEAR fields, or by shifting UTC milliseconds by the default
 * zone offset and comparing whole-day quotients. Labels such as today, yesterday and weekday names
 * come from AppResources strings through a caller-supplied Context.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.CustomDate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static String getCurrentDateAsStr() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    public static String getCurrentTime() {
        // hh is the 12-hour clock and the pattern has no AM/PM marker, so a morning and an evening
        // time 12 hours apart format the same.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    public static long getCurrentTimeInMs() {
        return System.currentTimeMillis();
    }

    public static String msToDate(long time) {
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Date date = new Date(time);
        return dateFormat.format(date);
    }

    public static String msToString(Date date) {
        // Takes a Date rather than a millisecond count; hh pads the 12-hour value to two digits
        // and a appends the locale's AM/PM marker.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getCurrentDateInString(java.util.Date d) {
        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so passing
        // d.getTime() matches formatting d itself; a null d throws NullPointerException.
        return sdf.format(d.getTime());
    }

    public static String getCurrentDateInString(java.util.Date d, String pattern) {
        DateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(d.getTime());
    }

    /**
     * Clears the time fields in the default zone, and getTimeZone returns that same zone, so the
     * result is local midnight of the day containing timeStamp. The input and the result are
     * written to the debug log.
     */
    public static long startOfDay(long timeStamp) {
        Log.d("startOfDay1", "" + timeStamp);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.setTimeZone(getTimeZone());
        Log.d("startOfDay2", "" + c.getTimeInMillis());
        return c.getTimeInMillis();
    }

    /**
     * Sets 23:59:59 with milliseconds at 0, so the last 999 ms of the day fall after the returned
     * value; endOfDayTime uses 999 instead.
     */
    public static long endOfDay(long timeStamp) {
        Log.d("endOfDat1", "" + timeStamp);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        c.setTimeZone(getTimeZone());
        Log.d("endOfDat", "" + c.getTimeInMillis());
        return c.getTimeInMillis();
    }

    /**
     * Compact yyyyMMdd key in the default zone; dateToMS parses the same pattern back to local
     * midnight.
     */
    public static String msToDateData(long time) {
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        final Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * Same local-midnight result as startOfDay, without the logging or the time-zone call.
     */
    public static long getZeroHourTimestampFromInput(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole hours plus leftover minutes: 135 gives "2 hrs : 15 min", 60 gives "1 hrs", 45 gives
     * "45 min" and 0 gives an empty string.
     */
    public static String convertMinToHourString(long minuteAdded) {
        String hrString = "";

        minuteAdded = (int) minuteAdded;
        if ((minuteAdded / 60) == 0) {
            if ((minuteAdded % 60) == 0) {
                return hrString;
            } else {
                hrString = minuteAdded % 60 + " min";
            }
        } else {
            hrString = (minuteAdded / 60) + " hrs";
            if ((minuteAdded % 60) != 0) {
                hrString = hrString + " : " + ((minuteAdded % 60) + " min");
            }
        }
        return hrString;
    }

    public static String getCurrentDateInStringWithSpaces(java.util.Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return sdf.format(d.getTime());
    }

    public static String getFormattedDate(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        // DateUtils.isToday compares against the device's current local day; a matching timestamp
        // is shown as a short time such as 9:05 AM.
        if (DateUtils.isToday(timeStamp)) {
            return android.text.format.DateFormat.format("h:mm aa", timeStamp).toString();
        } else {
            return "Blah";
        }
    }

    /**
     * Snaps a date to a multiple of ticks milliseconds counted from the epoch. It divides to scale
     * 0 with the given mode and multiplies back. Example: 125000 ms with ticks 60000 gives 2 under
     * DOWN (120000) and 3 under UP (180000). Because multiples are counted in UTC, one-day ticks
     * land on UTC midnight, not local midnight. Zero ticks make BigDecimal.divide throw
     * ArithmeticException.
     */
    private static java.util.Date round(
            java.util.Date date,
            double ticks,
            RoundingMode roundingMode) {

        BigDecimal ticksBD = new BigDecimal(date.getTime());
        BigDecimal incrementBD = new BigDecimal(ticks);
        BigDecimal newTicksBD = ticksBD.divide(
                incrementBD,
                0,
                roundingMode
        ).multiply(incrementBD);

        return new java.util.Date(newTicksBD.longValue());
    }

    /**
     * Hours are dropped by the % 60 on minutes: 3725 s gives mins 2 and sec 5, so "2 mins 5 sec".
     * A count of 60 gives "1 min " with a trailing space, and 0 gives an empty string.
     */
    public static String convertSecToMin(long seconds) {
        int time = (int) seconds;
        int sec = time % 60;
        int mins = (time / 60) % 60;
        String timeFormatted = "";

        if (mins == 0) {
            if (sec == 0) {
                return timeFormatted;
            } else {
                return sec + " sec";
            }
        }
        if (mins == 1) {
            if (sec == 0) {
                timeFormatted = mins + " min ";
            } else {
                timeFormatted = mins + " min " + sec + " sec";
            }
            return timeFormatted;
        }
        if (sec == 0) {
            timeFormatted = mins + " mins ";
        } else {
            timeFormatted = mins + " mins " + sec + " sec";
        }
        return timeFormatted;
    }

    public static String getDateStringFromTimestamp(long timestamp) {
        // HH is the 24-hour clock, so afternoon times read 13 to 23 with no marker.
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(timestamp);
    }

    public static String getTimeInAMPMString(long timestamp) {
        DateFormat sdf = new SimpleDateFormat("a", Locale.ENGLISH);
        // Formats only the AM/PM marker in English; the replace calls force upper case if the
        // runtime yields lower-case markers.
        return sdf.format(timestamp).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * Adds the zone offset to both instants and integer-divides by one day to get local day
     * numbers. Equal numbers mean the same local day and give the localized today label; any other
     * day, past or future, returns name unchanged. Example: with offset 0, timestamps 100,000,000
     * and 150,000,000 both divide to day 1.
     */
    public static String getTodayOrTomorrow(Context context, long timestamp, String name) {
        long time = System.currentTimeMillis();
        TimeZone tz = getTimeZone();
        long oneDayInMs = 24 * 60 * 60 * 1000L;

        timestamp += tz.getOffset(timestamp);
        time += tz.getOffset(time);

        long dateDiff = timestamp / oneDayInMs - time / oneDayInMs;
        if (dateDiff == 0) {
            return context.getString(AppResources.string.today);
        } else {
            return name;
        }
    }

    public static String getStringFromDate(Date date) {
        DateFormat formatter = new SimpleDateFormat("MMM dd", Locale.getDefault());
        // Sets the default zone explicitly; SimpleDateFormat also starts with that zone, so output
        // is local month and day.
        formatter.setTimeZone(TimeZone.getDefault());
        String dtStart = formatter.format(date);
        return dtStart;
    }

    /**
     * Expects Calendar.DAY_OF_WEEK values (SUNDAY is 1 through SATURDAY 7); any other int returns
     * an empty string.
     */
    public static String getDayName(Context context, int dayName) {
        String str = "";
        if (Calendar.MONDAY == dayName) {
            str = context.getString(AppResources.string.mon);
        } else if (Calendar.TUESDAY == dayName) {
            str = context.getString(AppResources.string.tue);
        } else if (Calendar.WEDNESDAY == dayName) {
            str = context.getString(AppResources.string.wed);
        } else if (Calendar.THURSDAY == dayName) {
            str = context.getString(AppResources.string.thu);
        } else if (Calendar.FRIDAY == dayName) {
            str = context.getString(AppResources.string.fri);
        } else if (Calendar.SATURDAY == dayName) {
            str = context.getString(AppResources.string.sat);
        } else if (Calendar.SUNDAY == dayName) {
            str = context.getString(AppResources.string.sun);
        }
        return str;
    }

    /**
     * English abbreviations with no Context; values outside the DAY_OF_WEEK constants give an
     * empty string.
     */
    public static String getShortDayName(int dayName) {
        String str = "";
        if (Calendar.MONDAY == dayName) {
            str = "Mon";
        } else if (Calendar.TUESDAY == dayName) {
            str = "Tue";
        } else if (Calendar.WEDNESDAY == dayName) {
            str = "Wed";
        } else if (Calendar.THURSDAY == dayName) {
            str = "Thu";
        } else if (Calendar.FRIDAY == dayName) {
            str = "Fri";
        } else if (Calendar.SATURDAY == dayName) {
            str = "Sat";
        } else if (Calendar.SUNDAY == dayName) {
            str = "Sun";
        }
        return str;
    }

    /**
     * 11, 12 and 13 take "th" before the last-digit switch, so 1 gives "st", 12 "th", 22 "nd", 23
     * "rd" and 30 "th".
     */
    public static String getDayNumberSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Hour without padding, minutes appended only when nonzero: 9:00 gives "9" and 9:05 gives
     * "9:05".
     */
    public static String getTimeInHrString(long timestamp) {
        DateFormat sdf = new SimpleDateFormat("h", Locale.ENGLISH);
        DateFormat sdf1 = new SimpleDateFormat(":mm", Locale.ENGLISH);
        String minutes = sdf1.format(timestamp);
        if (minutes.equals(":0") || minutes.equals(":00")) {
            minutes = "";
        }
        return sdf.format(timestamp) + minutes;
    }

    public static String getTimeInString(long timestamp) {
        // Hour unpadded, English marker upper-cased, e.g. "9:05 AM".
        DateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        return sdf.format(timestamp).replace("am", "AM").replace("pm", "PM");
    }

    public static long yesterday() {
        // Subtracts a fixed 86,400,000 ms, which fits in int, so on a daylight-saving change day
        // the result is not the same local clock time yesterday.
        return System.currentTimeMillis() - 1000 * 60 * 60 * 24;
    }

    public static long today() {
        return System.currentTimeMillis();
    }

    /**
     * Rounds toward zero via round, e.g. ticks 3,600,000 gives the start of the UTC hour
     * containing date.
     */
    public static Date floor(Date date, double ticks) {
        return round(date, ticks, RoundingMode.DOWN);
    }

    public static String getFormattedDate(long timeStamp, String dateFormat) {
        // Formatting errors are caught and return null, but an invalid pattern throws
        // IllegalArgumentException from the constructor, which sits outside the try.
        Log.d("getFormattedDate", "" + timeStamp);
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentOnStr;
    }

    /**
     * Same local-day-number arithmetic as getTodayOrTomorrow, returning whether timestamp and now
     * share a day.
     */
    public static boolean getIsToday(long msgTime) {
        long time = System.currentTimeMillis();
        TimeZone tz = getTimeZone();
        long oneDayInMs = 24 * 60 * 60 * 1000L;

        msgTime += tz.getOffset(msgTime);
        time += tz.getOffset(time);

        long dateDiff = msgTime / oneDayInMs - time / oneDayInMs;
        if (dateDiff == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getDayMonthStringFromTimestamp(long timestamp) {
        DateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
        return sdf.format(timestamp);
    }

    public static String getDateStringFromTimestampEnglish(long timestamp) {
        DateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        return sdf.format(timestamp);
    }

    /**
     * Device default zone, used by startOfDay, endOfDay and every day-number comparison here.
     */
    public static TimeZone getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz;
    }

    /**
     * Picks a label by local day difference: 0 gives a time such as "4:30 PM", -1 the localized
     * yesterday string, +1 the localized tomorrow string, and anything else a dd/MM/yy date.
     * Example: a timestamp whose shifted value divides to day 19,000 while now divides to day
     * 19,001 gives dateDiff -1.
     */
    public static String formatHumanFriendlyShortDate(Context context, long timestamp) {
        long time = System.currentTimeMillis();
        TimeZone tz = getTimeZone();
        long oneDayInMs = 24 * 60 * 60 * 1000L;
        long localTimestamp = timestamp + tz.getOffset(timestamp);
        time += tz.getOffset(time);

        long dateDiff = localTimestamp / oneDayInMs - time / oneDayInMs;
        if (dateDiff == 0) { // today
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            Date date = new Date(timestamp);
            return sdf.format(date).replace("am", "AM").replace("pm", "PM");
        } else if (dateDiff == -1) {  // yesterday
            return context.getString(AppResources.string.day_title_yesterday);
        } else if (dateDiff == +1) { // tomorrow
            return context.getString(AppResources.string.day_title_tomorrow);
        } else {
            return android.text.format.DateFormat.format("dd/MM/yy", timestamp).toString();
        }
    }

    /**
     * Compares YEAR and DAY_OF_YEAR, each read in its own calendar's zone; a null argument throws
     * IllegalArgumentException.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("Calender object cannot be null");
        }
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static String getShiftDetailScheduleDate(long timeStamp) {
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        // E is the abbreviated weekday name, so output reads weekday, two-digit day, short month.
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat("E dd MMM", Locale.getDefault());
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentOnStr;
    }

    /**
     * Builds maxNumber entries from today backwards, one day per step, each holding a yyyy-MM-dd
     * string, a display string (with weekday when isDayRequired) and the Date. The today entry is
     * always added, so maxNumber 0 or 1 both give a single entry. Entries keep the current clock
     * time rather than midnight.
     */
    public static List<CustomDate> getCurrentAndPreviousDates(int maxNumber, boolean isDayRequired) {
        List<CustomDate> listDate = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat sdfDate1;
        if (isDayRequired) {
            sdfDate1 = new SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.getDefault());
        } else {
            sdfDate1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        }
        CustomDate customDate = new CustomDate();
        customDate.setPlainDate(sdfDate.format(new Date()));
        customDate.setFormattedDate(sdfDate1.format(new Date()));
        customDate.setDate(new Date());
        listDate.add(customDate);
        for (int i = 1; i < maxNumber; i++) {
            // Calendar.add normalizes, so stepping back from the first of a month lands on the
            // previous month's last day.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            customDate = new CustomDate();
            customDate.setPlainDate(sdfDate.format(cal.getTime()));
            customDate.setFormattedDate(sdfDate1.format(cal.getTime()));
            customDate.setDate(cal.getTime());
            listDate.add(customDate);
            cal.setTime(cal.getTime());
        }
        return listDate;
    }

    /**
     * Month is the zero-based Calendar value. An end at or before the start is moved to the next
     * day, so 22:00 to 06:30 is 8 h 30 min and gives "08 : 30 hrs". Hours only, e.g. 10, gives "10
     * : 00  hrs" with two spaces; minutes only, e.g. 45, gives "00 : 45 hrs". A zero difference
     * gives "0 min", and an exception gives an empty string.
     */
    public static String getDifferenceInHrs(int year, int month, int date, int startHour, int startMin, int endHour, int endMin) {
        try {
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.YEAR, year);
            c1.set(Calendar.MONTH, month);
            c1.set(Calendar.DATE, date);
            c1.set(Calendar.HOUR_OF_DAY, startHour);
            c1.set(Calendar.MINUTE, startMin);
            Calendar c2 = Calendar.getInstance();
            c2.set(Calendar.YEAR, year);
            c2.set(Calendar.MONTH, month);
            c2.set(Calendar.DATE, date);
            c2.set(Calendar.HOUR_OF_DAY, endHour);
            c2.set(Calendar.MINUTE, endMin);
            if (c1.getTimeInMillis() >= c2.getTimeInMillis()) {
                c2.add(Calendar.DATE, 1);
            }
            long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
            // Taking the remainder of one day keeps the hour count below 24.
            long mils = diff % (1000 * 60 * 60 * 24);
            long hrs = (mils / (1000 * 60 * 60));
            long mins = (mils % (1000 * 60 * 60) / (60 * 1000));
            String hrsOnly = hrs + " : 00  hrs";
            String minOnly = "" + mins;
            if (Long.toString(hrs).length() == 1) {
                hrsOnly = "0" + hrs + " : 00  hrs";
            }
            if (Long.toString(mins).length() == 1) {
                minOnly = "0" + mins;
            }
            if (hrs > 0 && mins > 0) {
                if (Long.toString(hrs).length() == 1) {
                    return "0" + hrs + " : " + minOnly + " hrs";
                }
                return hrs + " : " + minOnly + " hrs";
            } else if (hrs > 0) {
                return hrsOnly;
            } else if (mins > 0) {
                return "00 : " + minOnly + " hrs";
            }
            return "0 min";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same next-day rule as getDifferenceInHrs, but returns whole minutes without the one-day
     * remainder: 22:00 to 06:30 gives 510. An exception returns 0.
     */
    public static long getDifferenceInMin(int year, int month, int date, int startHour, int startMin, int endHour, int endMin) {
        try {
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.YEAR, year);
            c1.set(Calendar.MONTH, month);
            c1.set(Calendar.DATE, date);
            c1.set(Calendar.HOUR_OF_DAY, startHour);
            c1.set(Calendar.MINUTE, startMin);
            Calendar c2 = Calendar.getInstance();
            c2.set(Calendar.YEAR, year);
            c2.set(Calendar.MONTH, month);
            c2.set(Calendar.DATE, date);
            c2.set(Calendar.HOUR_OF_DAY, endHour);
            c2.set(Calendar.MINUTE, endMin);
            if (c1.getTimeInMillis() >= c2.getTimeInMillis()) {
                c2.add(Calendar.DATE, 1);
            }
            long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
            return diff / (60 * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses yyyyMMdd in the default zone to local midnight in milliseconds; unparseable text
     * leaves the result at 0.
     */
    public static long dateToMS(String date) {
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        long time = 0;
        try {
            time = dateFormat.parse(date).getTime();
        } catch (ParseException ignored) {
        }
        return time;
    }

    public static String getCurrentDateInStringDDMMYYY(long timeStamp) {
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Numeric month, e.g. day-month-year as 05-03-yyyy; the next method uses the abbreviated
        // month name instead.
        return sdf.format(timeStamp);
    }

    public static String getCurrentDateInStringDDMMMYYY(long timeStamp) {
        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        return sdf.format(timeStamp);
    }

    public static String getDateFromTimeStamp(long timeStamp) {
        // dd pads to two digits, so the fifth day gives "05"; getSingleDateFromTimeStamp uses d
        // and gives "5".
        DateFormat sdf = new SimpleDateFormat("dd", Locale.ENGLISH);
        return sdf.format(timeStamp);
    }

    public static String getDateFromTimeStamp(long timeStamp, String pattern) {
        DateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return sdf.format(timeStamp);
    }

    public static String getMonthFromTimeStamp(long timeStamp) {
        DateFormat sdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
        return sdf.format(timeStamp);
    }

    public static String getSingleDateFromTimeStamp(long timeStamp) {
        DateFormat sdf = new SimpleDateFormat("d", Locale.ENGLISH);
        return sdf.format(timeStamp);
    }

    public static boolean isSameDay(long msgTime, long mgsTime2) {
        // A zero on either side returns false before any comparison; otherwise days are compared
        // in the default zone by year and day of year.
        if (msgTime != 0 && mgsTime2 != 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date(msgTime));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date(mgsTime2));
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static String getCurrentTimeInString(java.util.Date d) {
        DateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // Default locale with a padded hour, e.g. "09:05 AM"; the long overload below uses English
        // and an unpadded hour.
        return sdf.format(d.getTime()).replace("am", "AM").replace("pm", "PM");
    }

    public static String getCurrentTimeInString(long startDateTime) {
        DateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        return sdf.format(startDateTime).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * Formats with the caller's pattern, then upper-cases am/pm. A formatting failure returns
     * null, but an invalid pattern throws from the constructor.
     */
    public static String getDateString(long timeStamp, String dateFormat) {
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sentOnStr != null) {
            return sentOnStr.replace("am", "AM").replace("pm", "PM");
        }
        return null;
    }

    /**
     * Rounds away from zero via round; a date already on a boundary is unchanged, e.g. 120000 with
     * ticks 60000 stays 120000.
     */
    public static Date ceil(Date date, double ticks) {
        return round(date, ticks, RoundingMode.UP);
    }

    public static String secToTime(int sec) {
        return secToTime(sec, false);
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives "1hr 2min 5sec left", or "1hr
     * 2min left" when short. 120 gives "2min left", 125 gives "2min 5sec left", and anything under
     * 60, including 0, gives "Less than a minute".
     */
    public static String secToTime(int sec, boolean shortFormat) {
        int seconds = sec % 60;
        int mins = sec / 60;
        if (mins >= 60) {
            int hrs = mins / 60;
            mins %= 60;
            if (shortFormat) {
                return hrs + "hr " + mins + "min left";
            } else {
                return hrs + "hr " + mins + "min " + seconds + "sec left";
            }
        } else if (mins > 0 && seconds == 0) {
            return mins + "min left";
        } else if (mins == 0) {
            return "Less than a minute";
        }
        if (shortFormat) {
            return mins + "min left";
        } else {
            return mins + "min " + seconds + "sec left";
        }
    }

    public static String getDateStringInLowerCase(long timeStamp, String dateFormat) {
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // Replaces the formatter's AM/PM symbols with lower-case am and pm, so the marker is lower
        // case at format time rather than by string replacement.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] testAmPmStrings = {"am", "pm"};
        symbols.setAmPmStrings(testAmPmStrings);
        sentOnFormatter.setDateFormatSymbols(symbols);
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentOnStr;
    }

    public static String getDateStringTimeFirst(long timeStamp) {
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        // Time comes first with a dot separator and no space before the marker, and the pattern
        // ends with a trailing space.
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat("hh.mma, dd MMM ", Locale.getDefault());
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentOnStr;
    }

    public static String getDateString(long timeStamp) {
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        // Day and short month, then a padded 12-hour time with the marker directly after the
        // minutes.
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat("dd MMM hh:mma", Locale.getDefault());
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentOnStr;
    }

    public static String getDateStringChatDoc(long timeStamp) {
        String sentOnStr = null;
        Date sentOnDate = new Date(timeStamp);
        // Same parts as getDateString, with a comma after the month and a space before the marker.
        SimpleDateFormat sentOnFormatter = new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault());
        try {
            sentOnStr = sentOnFormatter.format(sentOnDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentOnStr;
    }

    public static long endOfDayTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 0);

        // set the calendar to end of today
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * Labels an epoch time against now in the default zone: same day gives "Today", the day before
     * gives "Yesterday". Unlike the resource-based labels elsewhere, these are fixed English
     * words. Other dates in the current year give "dd MMM" and other years add the year. Future
     * days are handled the same as older ones.
     */
    public static String getDateForIssue(long epoch) {
        /**
         * get calender instance
         * */
        Calendar calendar = Calendar.getInstance();
        /**
         * set epoch.
         * */
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        // Clones now and steps back one day so isSameDay can test for yesterday, including across
        // year boundaries.
        Calendar yesterdayCal = (Calendar) calendar.clone();
        yesterdayCal.add(Calendar.DATE, -1);

        if (isSameDay(calendar, cal)) {
            /**
             * if same date.
             * */
            return "Today";
        } else if (isSameDay(yesterdayCal, cal)) {
            /**
             * if 1 day diff.
             * */
            return "Yesterday";
        }
        if (calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            /**
             * if same year.
             * */
            return android.text.format.DateFormat.format("dd MMM", cal).toString();
        }
        /**
         * another year.
         * */
        return android.text.format.DateFormat.format("dd MMM yyyy", cal).toString();
    }
}
