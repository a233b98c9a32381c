/*
 * Shows a flat list of calendar days as rows of seven in a RecyclerView, one row per week. The
 * caller passes the list through setData; getItemCount turns its length into a row count, and
 * onBindViewHolder maps each row index to the seven consecutive days that start at index * 7. Each
 * bind fills three texts per slot, colours the selected day and attaches click handlers. A click
 * reports the day to the registered DaySelectedListener. markSelected then moves the single
 * selected flag onto that day and rebinds every row.
 */
package com.renrirel.knownuggetssdk.calendarView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

import java.util.ArrayList;
import java.util.Locale;

import snap.CalendarDay;

public class CalendarWeekAdapter extends RecyclerView.Adapter {

    /**
     * Used only to resolve colour resources while binding and set by setData.
     */
    Context context;
    /**
     * A raw-typed list whose elements are cast to CalendarDay on every read. It starts empty, so
     * getItemCount returns 0 before setData is called.
     */
    ArrayList days = new ArrayList();

    /**
     * Optional callback. It may be null, and every click handler checks for that.
     */
    DaySelectedListener listener;


    /**
     * Stores the caller's list reference rather than a copy, so markSelected changes the selected
     * flags on the caller's own CalendarDay objects. It does not call notifyDataSetChanged, so an
     * attached RecyclerView shows the new list only after something else triggers a rebind.
     */
    public void setData(Context context, ArrayList days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getItemCount() {
        // Integer division keeps only complete weeks: 20 days give 2 rows and the last 6 days are
        // never bound, while fewer than 7 days give 0 rows.
        return days.size() / 7;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // RecyclerView calls this raw-typed overload. The cast holds because onCreateViewHolder
        // only ever creates CalendarWeekViewHolder instances.
        onBindViewHolder((CalendarWeekViewHolder) viewHolder, i);

    }

    /**
     * Binds row index to the days at firstIndex through firstIndex + 6. The whole-week count from
     * getItemCount guarantees that all seven positions exist.
     */
    public void onBindViewHolder(final CalendarWeekViewHolder viewHolder, final int index) {

        // Row 2, for example, starts at 14 and covers days 14 to 20. The value is final so the
        // anonymous click handlers below can capture it.
        final int firstIndex = index * 7;

        // Holder slots one to seven take positions firstIndex to firstIndex + 6 in order, so the
        // first slot always shows the earliest entry of the row.
        viewHolder.dayOneDate.setText(((CalendarDay) days.get((index * 7))).dayNumber);
        viewHolder.dayTwoDate.setText(((CalendarDay) days.get((index * 7) + 1)).dayNumber);
        viewHolder.dayThreeDate.setText(((CalendarDay) days.get((index * 7) + 2)).dayNumber);
        viewHolder.dayFourDate.setText(((CalendarDay) days.get((index * 7) + 3)).dayNumber);
        viewHolder.dayFiveDate.setText(((CalendarDay) days.get((index * 7) + 4)).dayNumber);
        viewHolder.daySixDate.setText(((CalendarDay) days.get((index * 7) + 5)).dayNumber);
        viewHolder.daySevenDate.setText(((CalendarDay) days.get((index * 7) + 6)).dayNumber);

        viewHolder.dayOneDay.setText(((CalendarDay) days.get((index * 7))).dayName);
        viewHolder.dayTwoDay.setText(((CalendarDay) days.get((index * 7) + 1)).dayName);
        viewHolder.dayThreeDay.setText(((CalendarDay) days.get((index * 7) + 2)).dayName);
        viewHolder.dayFourDay.setText(((CalendarDay) days.get((index * 7) + 3)).dayName);
        viewHolder.dayFiveDay.setText(((CalendarDay) days.get((index * 7) + 4)).dayName);
        viewHolder.daySixDay.setText(((CalendarDay) days.get((index * 7) + 5)).dayName);
        viewHolder.daySevenDay.setText(((CalendarDay) days.get((index * 7) + 6)).dayName);

        // Reads the language of the device's default locale on every bind, so a locale change
        // shows up on the next rebind.
        String lang = Locale.getDefault().getLanguage();

        // For English, the third text is the first three characters of fullDayName, so "Wednesday"
        // gives "Wed". A name of two characters or fewer gives an empty string instead of making
        // substring throw. Other languages show shortDayName unchanged.
        if (lang.equalsIgnoreCase("en")) {
            viewHolder.dayOneMonth.setText(((CalendarDay) days.get((firstIndex))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex))).fullDayName.substring(0, 3) : "");
            viewHolder.dayTwoMonth.setText(((CalendarDay) days.get((firstIndex + 1))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex + 1))).fullDayName.substring(0, 3) : "");
            viewHolder.dayThreeMonth.setText(((CalendarDay) days.get((firstIndex + 2))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex + 2))).fullDayName.substring(0, 3) : "");
            viewHolder.dayFourMonth.setText(((CalendarDay) days.get((firstIndex + 3))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex + 3))).fullDayName.substring(0, 3) : "");
            viewHolder.dayFiveMonth.setText(((CalendarDay) days.get((firstIndex + 4))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex + 4))).fullDayName.substring(0, 3) : "");
            viewHolder.daySixMonth.setText(((CalendarDay) days.get((firstIndex + 5))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex + 5))).fullDayName.substring(0, 3) : "");
            viewHolder.daySevenMonth.setText(((CalendarDay) days.get((firstIndex + 6))).fullDayName.length() > 2 ? ((CalendarDay) days.get((firstIndex + 6))).fullDayName.substring(0, 3) : "");
        } else {
            viewHolder.dayOneMonth.setText(((CalendarDay) days.get((firstIndex))).shortDayName);
            viewHolder.dayTwoMonth.setText(((CalendarDay) days.get((firstIndex + 1))).shortDayName);
            viewHolder.dayThreeMonth.setText(((CalendarDay) days.get((firstIndex + 2))).shortDayName);
            viewHolder.dayFourMonth.setText(((CalendarDay) days.get((firstIndex + 3))).shortDayName);
            viewHolder.dayFiveMonth.setText(((CalendarDay) days.get((firstIndex + 4))).shortDayName);
            viewHolder.daySixMonth.setText(((CalendarDay) days.get((firstIndex + 5))).shortDayName);
            viewHolder.daySevenMonth.setText(((CalendarDay) days.get((firstIndex + 6))).shortDayName);
        }


        //Setting Selection and highlights
        try {
            // Both branches set the background and all three text colours, because a recycled
            // holder otherwise keeps the colours of the row it showed before. The whole colouring
            // block sits in one try, so an exception in any slot skips the colouring of the later
            // slots in this row.
            if (((CalendarDay) days.get((firstIndex))).selected) {
                viewHolder.dayOne.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.dayOneDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayOneDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayOneMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.dayOne.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.dayOneDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayOneDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayOneMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            if (((CalendarDay) days.get((firstIndex + 1))).selected) {
                viewHolder.dayTwo.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.dayTwoDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayTwoDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayTwoMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.dayTwo.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.dayTwoDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayTwoDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayTwoMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            if (((CalendarDay) days.get((firstIndex + 2))).selected) {
                viewHolder.dayThree.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.dayThreeDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayThreeDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayThreeMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.dayThree.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.dayThreeDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayThreeDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayThreeMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            if (((CalendarDay) days.get((firstIndex + 3))).selected) {
                viewHolder.dayFour.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.dayFourDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayFourDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayFourMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.dayFour.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.dayFourDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayFourDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayFourMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            if (((CalendarDay) days.get((firstIndex + 4))).selected) {
                viewHolder.dayFive.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.dayFiveDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayFiveDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.dayFiveMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.dayFive.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.dayFiveDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayFiveDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.dayFiveMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            if (((CalendarDay) days.get((firstIndex + 5))).selected) {
                viewHolder.daySix.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.daySixDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.daySixDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.daySixMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.daySix.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.daySixDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.daySixDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.daySixMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            if (((CalendarDay) days.get((firstIndex + 6))).selected) {
                viewHolder.daySeven.setBackgroundColor(Color.parseColor("#D1F7CC"));
                viewHolder.daySevenDate.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.daySevenDay.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
                viewHolder.daySevenMonth.setTextColor(context.getResources().getColor(R.color.knowColorPrimary));
            } else {
                viewHolder.daySeven.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.daySevenDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.daySevenDay.setTextColor(context.getResources().getColor(R.color.colorBlack));
                viewHolder.daySevenMonth.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
        } catch (Exception e) {
            // The exception is only printed, so the list keeps running and the click handlers
            // below are still attached.
            e.printStackTrace();
        }

        // Handlers are set again on every bind and replace those from the holder's earlier row, so
        // a recycled holder always reports the days of its current row.
        viewHolder.dayOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before markSelected, so inside the callback the clicked day
                // and all other days still carry their previous selected flags.
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex));
                }
                // Rebinds every row, not just this one, because the previously selected day may
                // sit in a different week.
                markSelected(firstIndex);
            }
        });

        viewHolder.dayTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 1));
                }
                markSelected(firstIndex + 1);
            }
        });

        viewHolder.dayThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 2));
                }
                markSelected(firstIndex + 2);
            }
        });

        viewHolder.dayFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 3));
                }
                markSelected(firstIndex + 3);
            }
        });

        viewHolder.dayFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 4));
                }
                markSelected(firstIndex + 4);
            }
        });


        viewHolder.daySix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 5));
                }
                markSelected(firstIndex + 5);
            }
        });

        viewHolder.daySeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 6));
                }
                markSelected(firstIndex + 6);
            }
        });


    }

    @Override
    public CalendarWeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // With attachToRoot false, the parent only supplies layout parameters and RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_calendar_week, viewGroup, false);

        return new CalendarWeekViewHolder(itemView);
    }

    /**
     * Passing null stops click reports, but clicks still change the selection.
     */
    public void setDaySelectedListener(DaySelectedListener daySelectedListener) {
        this.listener = daySelectedListener;
    }

    /**
     * Receives the CalendarDay object from the adapter's list itself, not a copy.
     */
    public interface DaySelectedListener {
        void onDaySelected(CalendarDay day);
    }

    /**
     * Keeps at most one selected day across the whole list by clearing every flag and then setting
     * the one at index. An index outside the list throws IndexOutOfBoundsException after the flags
     * have already been cleared. The full notifyDataSetChanged makes every visible row repaint its
     * highlight.
     */
    private void markSelected(int index) {
        for (int i = 0; i < days.size(); i++) {
            ((CalendarDay) days.get(i)).selected = false;
        }
        ((CalendarDay) days.get(index)).selected = true;
        notifyDataSetChanged();
    }
}
