package logging;

/** Logging through Capacitor's Logger. */
public class Logger {
    public static String tag(String name) {
        return com.getcapacitor.Logger.tags(name);
    }

    public static void error(String tag, String message) {
        com.getcapacitor.Logger.error(tag, message, null);
    }
}
