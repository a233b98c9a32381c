package com.renrirel.knownuggetssdk.horizontalCalendar;

/** A day picked or scrolled to on a horizontal calendar. */
public class DayDateMonthYearModel {
    public String date;
}
