package common;

import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public final class NotificationIntents {
    private NotificationIntents() {}

    /** A read-only list of one element. */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
