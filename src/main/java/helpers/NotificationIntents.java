/*
 * Converts a helper LocalNotification into the single-element list that the library's scheduler
 * and storage take, by rebuilding the library's notification from the stored source JSON string.
 */
package helpers;

import app.localnotifications.helpers.LocalNotification;
import com.getcapacitor.JSObject;
import java.util.Collections;
import java.util.List;

/** Hands a notification to @capacitor/local-notifications through its source JSON. */
public final class NotificationIntents {
    private NotificationIntents() {
    }

    public static List<com.capacitorjs.plugins.localnotifications.LocalNotification> buildIntent(LocalNotification notification) {
        try {
            return Collections.singletonList(
                com.capacitorjs.plugins.localnotifications.LocalNotification.buildNotificationFromJSObject(new JSObject(notification.source))
            );
        } catch (Exception e) {
            // Any failure, including unparsable source JSON, is rethrown unchecked with its cause
            // kept, so callers never receive null or an empty list.
            throw new IllegalArgumentException("Unreadable notification source", e);
        }
    }
}
