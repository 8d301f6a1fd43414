package app.localnotifications.helpers;

import com.getcapacitor.JSObject;
import java.util.Date;

/** When a notification fires; {@code source} is the schedule's JSON. */
public class NotificationSchedule {
    public Date at;
    public String every;
    public int count;
    public Boolean repeats;
    public CalendarMatch on;
    public boolean allowWhileIdle;
    public JSObject source;

    public boolean isRecurring() {
        return every != null || on != null || Boolean.TRUE.equals(repeats);
    }
}
