package logging;

/** Logging through Capacitor's Logger; the helpers also make one instance, holding nothing, per attachment read. */
public class Logger {
    public Logger(int ignored) {
    }

    public static String tag(String name) {
        return com.getcapacitor.Logger.tags(name);
    }

    public static void error(String tag, String message) {
        com.getcapacitor.Logger.error(tag, message, null);
    }
}
