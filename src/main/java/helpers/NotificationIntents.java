package helpers;

import app.localnotifications.helpers.LocalNotification;
import com.getcapacitor.JSObject;
import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;

/** Hands a notification to @capacitor/local-notifications through its source JSON, and closes streams. */
public final class NotificationIntents {
    private NotificationIntents() {
    }

    public static List<com.capacitorjs.plugins.localnotifications.LocalNotification> buildIntent(LocalNotification notification) {
        try {
            return Collections.singletonList(
                com.capacitorjs.plugins.localnotifications.LocalNotification.buildNotificationFromJSObject(new JSObject(notification.source))
            );
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable notification source", e);
        }
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }
}
