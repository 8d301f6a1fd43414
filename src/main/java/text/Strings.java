/*
 * Forwards to String's contains and lastIndexOf, which throw NullPointerException on a null str,
 * and parses integers through NotificationUtilsKt.parseIntOrNull.
 */
package text;

import app.localnotifications.helpers.NotificationUtilsKt;

/** String helpers. */
public final class Strings {
    private Strings() {
    }

    public static boolean contains(String str, String part) {
        return str.contains(part);
    }

    public static int lastIndexOf(String str, char c) {
        return str.lastIndexOf(c);
    }

    public static Integer toIntOrNull(String str) {
        return NotificationUtilsKt.parseIntOrNull(str);
    }
}
