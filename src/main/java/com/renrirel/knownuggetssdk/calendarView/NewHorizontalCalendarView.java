/*
 * Shows the weeks as horizontally paged rows and reports which week has come to rest. init
 * inflates the strip, fills calendarList with days, hands them to NewCalendarWeekAdapter and
 * scrolls to week WEEKS_AROUND. Each scroll that settles goes through onWeekShown, which cuts
 * seven days out of calendarList and sends them to the listener. currentWeek is shared state: it
 * suppresses repeated reports and remembers the week for a listener set later. Day taps go from
 * the adapter straight to the listener.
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

import java.util.ArrayList;

import snap.CalendarDay;

/**
 * The day view's week strip: the same paging and callbacks as HorizontalCalendarView, drawn by
 * NewCalendarWeekAdapter. Callers may change the days of getCalendarList() and then call
 * refreshCalendar().
 */
public class NewHorizontalCalendarView extends LinearLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final NewCalendarWeekAdapter adapter = new NewCalendarWeekAdapter();
    private final ArrayList<CalendarDay> calendarList = new ArrayList<>();
    private HorizontalCalendarListener listener;
    /**
     * -1 means no week has been reported; init sets it to WEEKS_AROUND so that a listener set
     * later is told about the starting week.
     */
    private int currentWeek = -1;

    public interface HorizontalCalendarListener {
        void onCalendarSwiped(ArrayList<String> dates, ArrayList<String> currentWeekDates);

        void onCalendarSwiped(ArrayList<String> dates, ArrayList<String> currentWeekDates, ArrayList<CalendarDay> calendarDays);

        void onDaySelected(CalendarDay day);
    }

    public NewHorizontalCalendarView(Context context) {
        super(context);
        init(context);
    }

    public NewHorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewHorizontalCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_horizontal_calendar_view, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Snapping stops each fling on one whole week, so at idle the first completely visible
        // item is the week on screen.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only the idle state counts; findFirstCompletelyVisibleItemPosition yields -1
                    // when no item is fully visible, and onWeekShown ignores that.
                    onWeekShown(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        // The null check is needed because the adapter may report taps before
        // setHorizontalCalendarListener is called.
        adapter.setDaySelectedListener(day -> {
            if (listener != null) listener.onDaySelected(day);
        });
        calendarList.addAll(HorizontalCalendarView.buildDays(HorizontalCalendarView.WEEKS_AROUND));
        adapter.setData(context, calendarList);
        recyclerView.setAdapter(adapter);
        // onWeekShown treats adapter position n as the week made of calendarList entries n*7 to
        // n*7+6, so scrolling here and setting currentWeek to the same index keep the two in step.
        layoutManager.scrollToPosition(HorizontalCalendarView.WEEKS_AROUND);
        currentWeek = HorizontalCalendarView.WEEKS_AROUND;
    }

    public ArrayList<CalendarDay> getCalendarList() {
        return calendarList;
    }

    public void refreshCalendar() {
        // Rebinds every row but sends no onCalendarSwiped, because currentWeek is unchanged.
        adapter.notifyDataSetChanged();
    }

    /** The listener is told about the week shown at once. */
    public void setHorizontalCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
        int week = currentWeek;
        // Clearing currentWeek defeats the repeat check in onWeekShown, so the new listener gets
        // the current week even though it was already shown.
        currentWeek = -1;
        onWeekShown(week);
    }

    private void onWeekShown(int week) {
        // Skips a settle with no fully visible week (-1), a repeat of the reported week, and a
        // week whose seven days run past the end of the list; with 35 days, week 4 needs entries
        // up to 34 and passes, while week 5 needs entries up to 41 and is dropped.
        if (week < 0 || week == currentWeek || (week + 1) * 7 > calendarList.size()) return;
        // Recorded before the listener check, so a listener attached afterwards learns this week.
        currentWeek = week;
        if (listener == null) return;
        // Copies the slice so the listener's list does not change with later edits to
        // calendarList; week 2 takes entries 14 to 20.
        ArrayList<CalendarDay> weekDays = new ArrayList<>(calendarList.subList(week * 7, week * 7 + 7));
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<String> weekDates = new ArrayList<>();
        for (CalendarDay day : weekDays) {
            dates.add(day.year + day.month + day.date);
            weekDates.add(TimeUtils.getDateFromTimeStamp(day.startTime));
        }
        // Both overloads are called for every reported week, the three-argument one first, so an
        // implementation receives each week twice.
        listener.onCalendarSwiped(dates, weekDates, weekDays);
        listener.onCalendarSwiped(dates, weekDates);
    }
}
