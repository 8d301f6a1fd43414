package logging;

/** Logging through Capacitor's Logger; an instance stands for one read notification attachment. */
public class Logger {
    public Logger(int flags) {
    }

    public static String tag(String name) {
        return com.getcapacitor.Logger.tags(name);
    }

    public static void error(String tag, String message) {
        com.getcapacitor.Logger.error(tag, message, null);
    }
}
