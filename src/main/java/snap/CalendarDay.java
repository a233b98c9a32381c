package snap;

/** One day of the horizontal week calendar; the text fields hold the parts as the calendar formats them (month 1-based). */
public class CalendarDay {
    public String year;
    public String month;
    public String monthNumeric;
    public String monthName;
    public String dayOfMonth;
    public String date;
    public String dayNumber;
    public String dayNumberText;
    public String dayName;
    public String fullDayName;
    public String shortDayName;
    public String weekDay;
    public String dayOfWeek;
    public long timestamp;
    public long timeMillis;
    public long startTime;
    public long endTime;
    public long startTimestamp;
    public long endTimestamp;
    public boolean isToday;
    public boolean selected;
    public boolean completed;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
