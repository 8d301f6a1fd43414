package app.localnotifications.helpers;

/** The calendar fields a schedule's "on" matches; null fields match any value. */
public class CalendarMatch {
    public Integer year;
    public Integer month;
    public Integer day;
    public Integer weekday;
    public Integer hour;
    public Integer minute;
    public Integer second;
}
