/*
 * Holds one notification's fields as read from a plugin call's JSON, with that JSON kept as a
 * string in source; isDelivered judges whether a one-time schedule has already passed.
 */
package app.localnotifications.helpers;

import com.capacitorjs.plugins.localnotifications.LocalNotificationAttachment;
import java.util.Date;
import java.util.List;

/** A notification as the helpers read it from a plugin call's JSON, keeping that JSON in {@code source}. */
public class LocalNotification {
    public Integer id;
    public String title;
    public String body;
    public String largeBody;
    public String summaryText;
    public String actionTypeId;
    public String group;
    public String sound;
    public String smallIcon;
    public String largeIcon;
    public String iconColor;
    public boolean groupSummary;
    public String channelId;
    public NotificationSchedule schedule;
    public Object extra;
    public boolean ongoing;
    public boolean autoCancel;
    public Integer badge;
    public Boolean foreground;
    public boolean isExactNotification;
    public boolean isExactMandatory;
    public boolean cancelled;
    public List<String> inboxList;
    public List<LocalNotificationAttachment> attachments;
    public String source;

    /**
     * Returns true only for a schedule that has no every or on rule, does not repeat, and whose at
     * time is not after now; a null schedule or null at gives false.
     */
    public boolean isDelivered() {
        return schedule != null && !schedule.isRecurring() && schedule.at != null && !schedule.at.after(new Date());
    }
}
