/*
 * Turns a path into a resource name through NotificationUtilsKt.stripSoundPath, passing null
 * through, and copies one stream into another.
 */
package util;

import app.localnotifications.helpers.NotificationUtilsKt;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Resource names from paths, and stream copying. */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String resolveIcon(String path) {
        return path == null ? null : NotificationUtilsKt.stripSoundPath(path);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads 8 KB chunks until read returns -1 and writes only the n bytes read each time;
        // neither stream is closed here.
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
