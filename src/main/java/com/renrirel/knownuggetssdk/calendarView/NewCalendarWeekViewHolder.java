/*
 * Caches the views of a seven-column week row once per holder, so binding a week only sets text,
 * backgrounds and click handlers on these fields instead of searching the view tree for every
 * week.
 */
package com.renrirel.knownuggetssdk.calendarView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

/**
 * One week row of new_row_calendar_week: for each of the seven columns the LinearLayout that
 * takes the background and clicks, its date text and its day name.
 */
public class NewCalendarWeekViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fields run in column order, One through Seven; the *Month fields are the per-column
     * containers, and the *Date and *Day fields are the two text views inside each column.
     */
    LinearLayout dayOneMonth, dayTwoMonth, dayThreeMonth, dayFourMonth, dayFiveMonth, daySixMonth, daySevenMonth;
    TextView dayOneDate, dayTwoDate, dayThreeDate, dayFourDate, dayFiveDate, daySixDate, daySevenDate;
    TextView dayOneDay, dayTwoDay, dayThreeDay, dayFourDay, dayFiveDay, daySixDay, daySevenDay;

    public NewCalendarWeekViewHolder(View itemView) {
        super(itemView);
        // Each lookup runs once, when the holder is created; if an id is absent from the inflated
        // row, findViewById returns null and that field stays null until some code touches it.
        dayOneMonth = itemView.findViewById(R.id.dayOneMonth);
        dayOneDate = itemView.findViewById(R.id.dayOneDate);
        dayOneDay = itemView.findViewById(R.id.dayOneDay);
        dayTwoMonth = itemView.findViewById(R.id.dayTwoMonth);
        dayTwoDate = itemView.findViewById(R.id.dayTwoDate);
        dayTwoDay = itemView.findViewById(R.id.dayTwoDay);
        dayThreeMonth = itemView.findViewById(R.id.dayThreeMonth);
        dayThreeDate = itemView.findViewById(R.id.dayThreeDate);
        dayThreeDay = itemView.findViewById(R.id.dayThreeDay);
        dayFourMonth = itemView.findViewById(R.id.dayFourMonth);
        dayFourDate = itemView.findViewById(R.id.dayFourDate);
        dayFourDay = itemView.findViewById(R.id.dayFourDay);
        dayFiveMonth = itemView.findViewById(R.id.dayFiveMonth);
        dayFiveDate = itemView.findViewById(R.id.dayFiveDate);
        dayFiveDay = itemView.findViewById(R.id.dayFiveDay);
        daySixMonth = itemView.findViewById(R.id.daySixMonth);
        daySixDate = itemView.findViewById(R.id.daySixDate);
        daySixDay = itemView.findViewById(R.id.daySixDay);
        daySevenMonth = itemView.findViewById(R.id.daySevenMonth);
        daySevenDate = itemView.findViewById(R.id.daySevenDate);
        daySevenDay = itemView.findViewById(R.id.daySevenDay);
    }
}
