/*
 * Wraps a LocalNotificationManager so callers can schedule the library's notifications for a
 * plugin call; schedule passes the call and list straight through and returns the manager's JSON
 * result.
 */
package app.localnotifications.helpers;

import com.capacitorjs.plugins.localnotifications.LocalNotificationManager;
import com.getcapacitor.PluginCall;
import java.util.List;
import org.json.JSONArray;

/** Schedules through @capacitor/local-notifications' LocalNotificationManager. */
public class NotificationScheduler {
    private final LocalNotificationManager manager;

    public NotificationScheduler(LocalNotificationManager manager) {
        this.manager = manager;
    }

    public JSONArray schedule(PluginCall call, List<com.capacitorjs.plugins.localnotifications.LocalNotification> list) {
        return manager.schedule(call, list);
    }
}
