/*
 * Binds a flat list of days to rows of seven, as CalendarWeekAdapter does, but with its own layout
 * and holder and with the per-slot styling moved into styleDay. A slot's look depends on the day's
 * completed and selected flags and on whether its timeMillis has already passed. Clicking a slot's
 * container reports the day to the listener, then moves the single selection onto it and rebinds
 * every row.
 */
package com.renrirel.knownuggetssdk.calendarView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

import java.util.ArrayList;

import snap.CalendarDay;

public class NewCalendarWeekAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList days = new ArrayList();

    DaySelectedListener listener;


    /**
     * Stores the caller's list reference without calling notifyDataSetChanged.
     */
    public void setData(Context context, ArrayList days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getItemCount() {
        // Integer division drops a trailing partial week, so 13 days give 1 row.
        return days.size() / 7;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The cast holds because onCreateViewHolder only creates NewCalendarWeekViewHolder
        // instances.
        onBindViewHolder((NewCalendarWeekViewHolder) viewHolder, i);

    }

    public void onBindViewHolder(final NewCalendarWeekViewHolder viewHolder, final int index) {

        // Row 1, for example, covers days 7 to 13. The value is final so the click handlers can
        // capture it.
        final int firstIndex = index * 7;

        try {

            // Because firstIndex equals index * 7, both CalendarDay arguments are the same list
            // element. styleDay takes its texts from the first and its styling decisions from the
            // second. One try covers all seven calls, so an exception in one slot leaves the later
            // slots of this row showing their previous content.
            styleDay(((CalendarDay) this.days.get(firstIndex)),
                    (CalendarDay) this.days.get((index * 7)), viewHolder.dayOneMonth,
                    viewHolder.dayOneDate, viewHolder.dayOneDay);

            styleDay(((CalendarDay) this.days.get(firstIndex+1)),
                    (CalendarDay) this.days.get((index * 7)+1), viewHolder.dayTwoMonth,
                    viewHolder.dayTwoDate, viewHolder.dayTwoDay);

            styleDay(((CalendarDay) this.days.get(firstIndex+2)),
                    (CalendarDay) this.days.get((index * 7)+2), viewHolder.dayThreeMonth,
                    viewHolder.dayThreeDate, viewHolder.dayThreeDay);

            styleDay(((CalendarDay) this.days.get(firstIndex+3)),
                    (CalendarDay) this.days.get((index * 7)+3), viewHolder.dayFourMonth,
                    viewHolder.dayFourDate, viewHolder.dayFourDay);

            styleDay(((CalendarDay) this.days.get(firstIndex+4)),
                    (CalendarDay) this.days.get((index * 7)+4), viewHolder.dayFiveMonth,
                    viewHolder.dayFiveDate, viewHolder.dayFiveDay);

            styleDay(((CalendarDay) this.days.get(firstIndex+5)),
                    (CalendarDay) this.days.get((index * 7)+5), viewHolder.daySixMonth,
                    viewHolder.daySixDate, viewHolder.daySixDay);

            styleDay(((CalendarDay) this.days.get(firstIndex+6)),
                    (CalendarDay) this.days.get((index * 7)+6), viewHolder.daySevenMonth,
                    viewHolder.daySevenDate, viewHolder.daySevenDay);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clicks go to each slot's LinearLayout, whose background styleDay sets. Handlers are
        // replaced on every bind so that a recycled holder reports the days of its current row.
        viewHolder.dayOneMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex));
                }
                // Runs after the listener, so the callback still sees the old selected flags.
                markSelected(firstIndex);
            }
        });

        viewHolder.dayTwoMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 1));
                }
                markSelected(firstIndex + 1);
            }
        });

        viewHolder.dayThreeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 2));
                }
                markSelected(firstIndex + 2);
            }
        });

        viewHolder.dayFourMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 3));
                }
                markSelected(firstIndex + 3);
            }
        });

        viewHolder.dayFiveMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 4));
                }
                markSelected(firstIndex + 4);
            }
        });


        viewHolder.daySixMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDaySelected((CalendarDay) days.get(firstIndex + 5));
                }
                markSelected(firstIndex + 5);
            }
        });

        viewHolder.daySevenMonth.setOnClickListener(new View.OnClickListener() {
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
    public NewCalendarWeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // With attachToRoot false, RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.new_row_calendar_week, viewGroup, false);

        return new NewCalendarWeekViewHolder(itemView);
    }

    public void setDaySelectedListener(DaySelectedListener daySelectedListener) {
        this.listener = daySelectedListener;
    }

    public interface DaySelectedListener {
        void onDaySelected(CalendarDay day);
    }

    /**
     * The background is chosen first, in the priority order completed, then selected, then
     * neither; text colour is then decided by time. A completed future day gets the pass
     * background with white text. A completed past day keeps that background but gets faded text,
     * because the time check runs last. A selected, uncompleted future day gets the bordered
     * background and black text.
     */
    private void styleDay(CalendarDay day, CalendarDay nextDay, LinearLayout dayMonth, TextView moduleDate, TextView weekDay) {
        moduleDate.setText(day.dayNumberText);
        weekDay.setText(day.dayName);

        if (nextDay.completed) {
            dayMonth.setBackgroundResource(R.drawable.rect_bg_course_pass);
            moduleDate.setTextColor(context.getResources().getColor(R.color.white));
            weekDay.setTextColor(context.getResources().getColor(R.color.white));

        } else if (nextDay.selected) {

            if (!nextDay.completed) {
                dayMonth.setBackgroundResource(R.drawable.rect_bg_kn_border_pass);
            }

        } else {
            // A colour resource also works as a background resource here.
            dayMonth.setBackgroundResource(R.color.transparent);

        }

        // Compares against the current clock on every bind, so a day whose time passes while it is
        // on screen fades only when it is next rebound.
        if (nextDay.timeMillis < System.currentTimeMillis()) {
            moduleDate.setTextColor(context.getResources().getColor(R.color.primaryTextColorLight_a30));
            weekDay.setTextColor(context.getResources().getColor(R.color.primaryTextColorLight_a30));

        } else if (!nextDay.completed) {

            moduleDate.setTextColor(context.getResources().getColor(R.color.colorBlack));
            weekDay.setTextColor(context.getResources().getColor(R.color.colorBlack));

        }
    }

    /**
     * Keeps at most one selected day across the whole list by clearing every flag, setting the one
     * at index and rebinding all rows.
     */
    private void markSelected(int index) {
        for (int i = 0; i < days.size(); i++) {
            ((CalendarDay) days.get(i)).selected = false;
        }
        ((CalendarDay) days.get(index)).selected = true;
        notifyDataSetChanged();
    }
}
