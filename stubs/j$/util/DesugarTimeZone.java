package j$.util;

import java.util.TimeZone;

/**
 * Stand-in for the desugared java.util.TimeZone access that Android's D8 names j$.util.DesugarTimeZone;
 * no served jar holds it, so this hands on to java.util.TimeZone.
 */
public final class DesugarTimeZone {
    private DesugarTimeZone() {
    }

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
