package widget;

import android.widget.RemoteViews;

import com.obderix.sabt.R;

import org.json.JSONObject;

/**
 * Binds the saved widget data to a widget's views: texts by key from "labels" and the amounts,
 * already formatted by the app, by key from "stats".
 */
public abstract class WidgetBinder {

    /** The shop's card when there is data, a plain one when there is none. */
    public static void bindRoot(RemoteViews v, int viewId, JSONObject d) {
        v.setInt(viewId, "setBackgroundResource", d != null ? R.drawable.widget_card : R.drawable.widget_card_plain);
    }

    public static void setText(RemoteViews v, int viewId, String text) {
        v.setTextViewText(viewId, text);
    }

    public static void bindLabel(RemoteViews v, int viewId, JSONObject d, String key) {
        setText(v, viewId, text(d, "labels", key));
    }

    public static void bindValue(RemoteViews v, int viewId, JSONObject d, String key) {
        setText(v, viewId, text(d, "stats", key));
    }

    public static void applyBackground(RemoteViews v, int viewId, JSONObject d) {
        bindRoot(v, viewId, d);
    }

    public static void setLabel(RemoteViews v, int viewId, JSONObject d, String key) {
        bindLabel(v, viewId, d, key);
    }

    public static void setAmount(RemoteViews v, int viewId, JSONObject d, String key) {
        bindValue(v, viewId, d, key);
    }

    private static String text(JSONObject d, String group, String key) {
        JSONObject texts = d == null ? null : d.optJSONObject(group);
        return texts == null ? "" : texts.optString(key, "");
    }
}
