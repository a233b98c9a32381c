package com.renrirel.knownuggetssdk.horizontalCalendar;

/** Told when a day is picked on a horizontal calendar and when its month scrolls. */
public interface HorizontalCalendarListener {
    void newDateSelected(DayDateMonthYearModel dayDateMonthYearModel);

    void updateMonthOnScroll(DayDateMonthYearModel dayDateMonthYearModel);
}
