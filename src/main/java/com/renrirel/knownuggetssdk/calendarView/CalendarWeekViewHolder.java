/*
 * Holds the views of one inflated week row so the adapter can fill them without searching the
 * layout on each bind. The constructor looks up every view once by id. The fields come in groups
 * of seven, one per day slot, running from One for the first day of the row to Seven for the last.
 */
package com.renrirel.knownuggetssdk.calendarView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

public class CalendarWeekViewHolder extends RecyclerView.ViewHolder {


    /**
     * Per slot, the text that CalendarWeekAdapter fills with dayNumber.
     */
    TextView dayOneDate, dayTwoDate, dayThreeDate, dayFourDate, dayFiveDate, daySixDate, daySevenDate;
    /**
     * Per slot, the text filled with dayName.
     */
    TextView dayOneDay, dayTwoDay, dayThreeDay, dayFourDay, dayFiveDay, daySixDay, daySevenDay;
    /**
     * Per slot, the text filled with a three-letter prefix of fullDayName or with shortDayName,
     * depending on the locale's language.
     */
    TextView dayOneMonth, dayTwoMonth, dayThreeMonth, dayFourMonth, dayFiveMonth, daySixMonth, daySevenMonth;
    /**
     * Per-slot containers whose background CalendarWeekAdapter paints for selection and which
     * carry the click handlers.
     */
    LinearLayout dayOne, dayTwo, dayThree, dayFour, dayFive, daySix, daySeven;
    View dayOneHighLight, dayTwoHighLight, dayThreeHighLight, dayFourHighLight, dayFiveHighLight, daySixHighLight, daySevenHighLight;

    public CalendarWeekViewHolder(View itemView) {
        super(itemView);


        // findViewById returns null for an id that is missing from the inflated layout, so a
        // missing id here surfaces later as a NullPointerException during binding.
        dayOneDate = itemView.findViewById(R.id.dayOneDate);
        dayTwoDate = itemView.findViewById(R.id.dayTwoDate);
        dayThreeDate = itemView.findViewById(R.id.dayThreeDate);
        dayFourDate = itemView.findViewById(R.id.dayFourDate);
        dayFiveDate = itemView.findViewById(R.id.dayFiveDate);
        daySixDate = itemView.findViewById(R.id.daySixDate);
        daySevenDate = itemView.findViewById(R.id.daySevenDate);
        dayOneDay = itemView.findViewById(R.id.dayOneDay);
        dayTwoDay = itemView.findViewById(R.id.dayTwoDay);
        dayThreeDay = itemView.findViewById(R.id.dayThreeDay);
        dayFourDay = itemView.findViewById(R.id.dayFourDay);
        dayFiveDay = itemView.findViewById(R.id.dayFiveDay);
        daySixDay = itemView.findViewById(R.id.daySixDay);
        daySevenDay = itemView.findViewById(R.id.daySevenDay);
        dayOneMonth = itemView.findViewById(R.id.dayOneMonth);
        dayTwoMonth = itemView.findViewById(R.id.dayTwoMonth);
        dayThreeMonth = itemView.findViewById(R.id.dayThreeMonth);
        dayFourMonth = itemView.findViewById(R.id.dayFourMonth);
        dayFiveMonth = itemView.findViewById(R.id.dayFiveMonth);
        daySixMonth = itemView.findViewById(R.id.daySixMonth);
        daySevenMonth = itemView.findViewById(R.id.daySevenMonth);
        dayOne = itemView.findViewById(R.id.dayOne);
        dayTwo = itemView.findViewById(R.id.dayTwo);
        dayThree = itemView.findViewById(R.id.dayThree);
        dayFour = itemView.findViewById(R.id.dayFour);
        dayFive = itemView.findViewById(R.id.dayFive);
        daySix = itemView.findViewById(R.id.daySix);
        daySeven = itemView.findViewById(R.id.daySeven);
        dayOneHighLight = itemView.findViewById(R.id.dayOneHighLight);
        dayTwoHighLight = itemView.findViewById(R.id.dayTwoHighLight);
        dayThreeHighLight = itemView.findViewById(R.id.dayThreeHighLight);
        dayFourHighLight = itemView.findViewById(R.id.dayFourHighLight);
        dayFiveHighLight = itemView.findViewById(R.id.dayFiveHighLight);
        daySixHighLight = itemView.findViewById(R.id.daySixHighLight);
        daySevenHighLight = itemView.findViewById(R.id.daySevenHighLight);
    }
}
