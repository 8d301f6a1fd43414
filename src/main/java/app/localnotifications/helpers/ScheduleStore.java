/*
 * Reads and appends the notifications kept in a NotificationStorage: ids lists what is saved, get
 * turns one saved JSON entry into a helper LocalNotification, and add appends the library's
 * notifications.
 */
package app.localnotifications.helpers;

import com.capacitorjs.plugins.localnotifications.NotificationStorage;
import com.getcapacitor.JSObject;
import java.text.ParseException;
import java.util.List;

/** The stored notifications of @capacitor/local-notifications' NotificationStorage. */
public class ScheduleStore {
    private final NotificationStorage storage;

    public ScheduleStore(NotificationStorage storage) {
        this.storage = storage;
    }

    public List<String> ids() {
        return storage.getSavedNotificationIds();
    }

    /**
     * Returns null both when nothing is saved under the id and when notificationFromJson throws
     * ParseException, so callers cannot tell a missing entry from an unreadable one.
     */
    public LocalNotification get(String id) {
        JSObject json = storage.getSavedNotificationAsJSObject(id);
        try {
            return json == null ? null : NotificationUtilsKt.notificationFromJson(json);
        } catch (ParseException e) {
            return null;
        }
    }

    public void add(List<com.capacitorjs.plugins.localnotifications.LocalNotification> list) {
        storage.appendNotifications(list);
    }
}
