package widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obderix.sabt.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The widgets' data, taps and the start-up tracing. The web app saves the data with
 * @capacitor/preferences under {@link #DATA_KEY}.
 */
public final class WidgetSupport {

    public static final String PREFERENCES = "CapacitorStorage";
    public static final String DATA_KEY = "widgetData";

    private WidgetSupport() {}

    /** The saved widget data, or null when nothing (readable) is saved. */
    public static JSONObject loadData(Context context) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(DATA_KEY, null);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject loadSummary(Context context) {
        return loadData(context);
    }

    /** Whether the shop uses a section (sales, expenses, borrowers, lenders, todos). */
    public static boolean hasSection(String name, JSONObject d) {
        JSONObject sections = d == null ? null : d.optJSONObject("sections");
        return sections != null && sections.optBoolean(name, false);
    }

    public static boolean hasValue(String name, JSONObject d) {
        return hasSection(name, d);
    }

    /** Opens the app on a screen: the page gets sabt://screen/ROUTE as appUrlOpen. */
    public static PendingIntent screenIntent(Context context, String route, int requestCode) {
        return open(context, "sabt://screen/" + route, requestCode);
    }

    public static PendingIntent openAppIntent(Context context, String route, int requestCode) {
        return screenIntent(context, route, requestCode);
    }

    public static PendingIntent rowIntent(Context context, String route, int requestCode) {
        return screenIntent(context, route, requestCode);
    }

    /** Opens the app's quick-add form: the page gets sabt://add/KIND as appUrlOpen. */
    public static PendingIntent quickAddIntent(Context context, String kind, int requestCode) {
        return open(context, "sabt://add/" + kind, requestCode);
    }

    private static PendingIntent open(Context context, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isEnabled() {
        return androidx.tracing.Trace.isEnabled();
    }

    public static void beginSection(String name) {
        android.os.Trace.beginSection(name);
    }
}
