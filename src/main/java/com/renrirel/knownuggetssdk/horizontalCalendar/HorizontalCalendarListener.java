package com.renrirel.knownuggetssdk.horizontalCalendar;

/** Told when a day is picked on a horizontal calendar, when its month scrolls, and when its dates load or swipe. */
public interface HorizontalCalendarListener {
    void newDateSelected(DayDateMonthYearModel dayDateMonthYearModel);

    void updateMonthOnScroll(DayDateMonthYearModel dayDateMonthYearModel);

    void allDatesLoaded();

    void onCalendarSwiped(java.util.ArrayList<String> dates);

    void onCurrentWeekLoaded(java.util.ArrayList<String> dates);
}
