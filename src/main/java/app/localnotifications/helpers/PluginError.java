/*
 * Lists the errors a call's notifications can be rejected with; each constant carries its message,
 * and reject sends that message with the constant's name as the error code, optionally with the
 * causing exception.
 */
package app.localnotifications.helpers;

import com.getcapacitor.PluginCall;

/** The errors a call's notifications are rejected with: the constant's name is the code. */
public enum PluginError {
    INVALID_NOTIFICATIONS_ARRAY("Must provide notifications array as notifications option"),
    INVALID_NOTIFICATION_FORMAT("Provided notification format is invalid"),
    IDENTIFIER_NOT_INT("The identifier should be a Java int"),
    INVALID_JSON("Invalid JSON object sent to NotificationPlugin"),
    INVALID_DATE_FORMAT("Invalid date format sent to Notification plugin");

    public final String message;

    PluginError(String message) {
        this.message = message;
    }

    /**
     * The code is name(), so renaming a constant changes the code the tests compare against, for
     * example INVALID_JSON.
     */
    public void reject(PluginCall call) {
        call.reject(message, name());
    }

    public void reject(PluginCall call, Exception e) {
        call.reject(message, name(), e);
    }
}
