/*
 * Keeps one flat list of days, seven per adapter page, and a currentWeek index that filters
 * reports, so onWeekShown calls the listener only for a new, in-range week. PagerSnapHelper
 * settles each scroll on one page, and the idle scroll state reports the first fully visible page.
 * buildCalendar, resetCalendar and setHorizontalCalendarListener each set currentWeek back to -1,
 * so their next report goes out even for the same week. The days are built from the clock and
 * locale at build time, so the strip moves to a new current week only when setUpCalendar runs
 * again.
 */
package com.renrirel.knownuggetssdk.calendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import snap.CalendarDay;

/**
 * A week strip paged one week at a time (CalendarWeekAdapter rows of seven days), a year either
 * side of the current week. Each time a week settles, the listener gets its day keys (yyyyMMdd),
 * the same days as TimeUtils.getDateFromTimeStamp formats them, and the CalendarDay models.
 */
public class HorizontalCalendarView extends LinearLayout {

    /**
     * Weeks on each side of the current one: 52 gives 105 pages and 735 days, with the current
     * week at adapter position 52.
     */
    static final int WEEKS_AROUND = 52;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final CalendarWeekAdapter adapter = new CalendarWeekAdapter();
    /**
     * resetCalendar clears selected on these same objects and then notifies the adapter.
     */
    private final ArrayList<CalendarDay> days = new ArrayList<>();
    private HorizontalCalendarListener2 listener;
    /**
     * The page last handled by onWeekShown; -1 means none, so the next call is never skipped as a
     * repeat.
     */
    private int currentWeek = -1;

    public interface HorizontalCalendarListener2 {
        void onCalendarSwiped(ArrayList<String> dates, ArrayList<String> currentWeekDates);

        void onCalendarSwiped(ArrayList<String> dates, ArrayList<String> currentWeekDates, ArrayList<CalendarDay> calendarDays);

        void onDaySelected(CalendarDay day);
    }

    public HorizontalCalendarView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.horizontal_calendar_view, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper makes a fling settle on exactly one week page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Reports only once scrolling stops, not on every frame; when no page is fully
                // visible, the position is -1, which onWeekShown ignores.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onWeekShown(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        // Day taps go straight to the listener and leave currentWeek unchanged.
        adapter.setDaySelectedListener(day -> {
            if (listener != null) listener.onDaySelected(day);
        });
        buildCalendar();
    }

    private void buildCalendar() {
        // Rebuilt from the clock on every call, so after a week boundary passes, setUpCalendar
        // puts the new current week back in the middle.
        days.clear();
        days.addAll(buildDays(WEEKS_AROUND));
        adapter.setData(getContext(), days);
        recyclerView.setAdapter(adapter);
        // Reset so the middle week is reported below even if that index was already reported
        // before the rebuild.
        currentWeek = -1;
        layoutManager.scrollToPosition(WEEKS_AROUND);
        // The jump itself need not trigger an idle scroll state, so the middle week is reported
        // directly.
        onWeekShown(WEEKS_AROUND);
    }

    /** Rebuilds the weeks around today and reports the current week. */
    public void setUpCalendar() {
        buildCalendar();
    }

    /** Clears the selected day and returns to the current week. */
    public void resetCalendar() {
        for (CalendarDay day : days) {
            day.selected = false;
        }
        // Every page is redrawn, because a selected day could be on any week.
        adapter.notifyDataSetChanged();
        // Nothing is reported here; the next onWeekShown call, from a settled scroll or a new
        // listener, reports again even for the same week.
        currentWeek = -1;
        layoutManager.scrollToPosition(WEEKS_AROUND);
    }

    /** The listener is told about the week shown at once. */
    public void setHorizontalCalendarListener(HorizontalCalendarListener2 listener) {
        this.listener = listener;
        // If nothing has been reported yet, the middle week is used; clearing currentWeek forces
        // the new listener to get the week already shown.
        int week = currentWeek == -1 ? WEEKS_AROUND : currentWeek;
        currentWeek = -1;
        onWeekShown(week);
    }

    private void onWeekShown(int week) {
        // Skips negative positions, a repeat of the reported week, and pages past the end: with
        // 735 days, week 104 needs 735 and passes, while week 105 would need 742 and is dropped.
        if (week < 0 || week == currentWeek || (week + 1) * 7 > days.size()) return;
        // Recorded even without a listener, so setHorizontalCalendarListener can later report this
        // same week.
        currentWeek = week;
        if (listener == null) return;
        // Copies the page's seven days: week 52 takes indices 364 to 370.
        ArrayList<CalendarDay> weekDays = new ArrayList<>(days.subList(week * 7, week * 7 + 7));
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<String> weekDates = new ArrayList<>();
        for (CalendarDay day : weekDays) {
            // year, month and date are formatted strings, so + joins them into the yyyyMMdd key
            // rather than adding numbers.
            dates.add(day.year + day.month + day.date);
            weekDates.add(TimeUtils.getDateFromTimeStamp(day.startTime));
        }
        // The three-argument overload runs first, then the two-argument one; implementers get both
        // calls for every reported week.
        listener.onCalendarSwiped(dates, weekDates, weekDays);
        listener.onCalendarSwiped(dates, weekDates);
    }

    /** Days of the weeks from weeksAround weeks before the current week to as many after it. */
    static ArrayList<CalendarDay> buildDays(int weeksAround) {
        // Kept unchanged so that toCalendarDay can mark today.
        Calendar today = Calendar.getInstance(Locale.getDefault());
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Truncated to local midnight before moving to the week start, so every day starts at
        // 00:00.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Moves back to the locale's first weekday within this week, then weeksAround weeks
        // earlier.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        c.add(Calendar.WEEK_OF_YEAR, -weeksAround);
        ArrayList<CalendarDay> list = new ArrayList<>();
        // (2 × weeksAround + 1) weeks of 7 days: 52 gives 735 days, with the current week's days
        // at indices 364 to 370.
        int count = (2 * weeksAround + 1) * 7;
        for (int i = 0; i < count; i++) {
            list.add(toCalendarDay(c, today));
            // Calendar.DATE steps by calendar day, so days stay at local midnight across
            // daylight-saving changes, where adding a fixed 24 h would drift.
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    private static CalendarDay toCalendarDay(Calendar c, Calendar today) {
        long start = c.getTimeInMillis();
        // A clone, so moving to the next day does not move the caller's calendar.
        Calendar next = (Calendar) c.clone();
        next.add(Calendar.DATE, 1);
        CalendarDay day = new CalendarDay();
        day.year = format("yyyy", start);
        day.month = format("MM", start);
        day.monthNumeric = day.month;
        day.monthName = format("MMMM", start);
        day.dayOfMonth = format("dd", start);
        day.date = day.dayOfMonth;
        // "d" has no leading zero, unlike "dd" above, so the seventh of a month gives 7 here and
        // 07 there.
        day.dayNumber = format("d", start);
        day.dayNumberText = day.dayNumber;
        day.dayName = format("EEE", start);
        day.fullDayName = format("EEEE", start);
        day.shortDayName = format("EE", start);
        day.weekDay = day.dayName;
        // DAY_OF_WEEK as its number; Calendar counts Sunday as 1 through Saturday as 7.
        day.dayOfWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        day.timestamp = start;
        day.timeMillis = start;
        day.startTime = start;
        // One millisecond before the next midnight, so a day spans startTime to endTime inclusive,
        // and a 23- or 25-hour day is still covered exactly.
        day.endTime = next.getTimeInMillis() - 1;
        day.startTimestamp = start;
        day.endTimestamp = day.endTime;
        // Year and day-of-year must both match, so the same day number in another year is not
        // marked today.
        day.isToday = c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return day;
    }

    /** Digits in English so the keys stay yyyyMMdd; names in the user's language. */
    private static String format(String pattern, long time) {
        // "EEE", "EEEE" and "EE" contain EE and "MMMM" contains MMM, so only those use the default
        // locale; "yyyy", "MM", "dd" and "d" use English.
        Locale locale = pattern.contains("EE") || pattern.contains("MMM") ? Locale.getDefault() : Locale.ENGLISH;
        // A new SimpleDateFormat on each call, so no formatter is shared between calls.
        return new SimpleDateFormat(pattern, locale).format(time);
    }
}
