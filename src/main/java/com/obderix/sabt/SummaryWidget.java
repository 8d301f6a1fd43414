package com.obderix.sabt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import org.json.JSONObject;

import widget.WidgetSupport;
import widget.WidgetBinder;

/**
 * The shop summary widget, with a compact and a large layout.
 * updateWidget picks one from the minimum width Android hands over.
 * The labels and amounts are bound through WidgetBinder; a summary row whose
 * value is missing from the data is hidden, each summary row opens its
 * in-app screen and the rest of the widget opens the home screen.
 */
public class SummaryWidget extends AppWidgetProvider {

    @Override public final void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // A plain update carries no options, so null makes updateWidget read the stored options
        // from the manager.
        for (int id : ids) updateWidget(ctx, mgr, id, null);
    }

    @Override public final void onAppWidgetOptionsChanged(
            Context ctx, AppWidgetManager mgr, int id, android.os.Bundle opts) {
        updateWidget(ctx, mgr, id, opts);
    }

    public static void updateWidget(Context ctx, AppWidgetManager mgr, int id, Bundle opts) {
        JSONObject data = WidgetSupport.loadSummary(ctx);

        // Stays 0 when neither source gives a width, which selects the large layout.
        int w = 0;
        if (opts != null) w = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        else {
            Bundle fromMgr = mgr.getAppWidgetOptions(id);
            if (fromMgr != null) w = fromMgr.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        }
        // Compact below 260 dp (money rows only); an unknown width gets the large layout.
        boolean compact = w > 0 && w < 260;

        int layout = compact ? R.layout.widget_summary_compact : R.layout.widget_summary_large;
        RemoteViews lv = new RemoteViews(ctx.getPackageName(), layout);

        WidgetBinder.applyBackground(lv, R.id.widget_summary_root, data);

        // With no saved summary the shop name is blank instead of failing.
        String shop = data != null ? data.optString("shopName", "") : "";
        WidgetBinder.setText(lv, R.id.widget_shop_name, shop);

        // Cash on hand; tapping the widget opens the home screen.
        WidgetBinder.setLabel(lv, R.id.widget_cash_label, data, "cashOnHand");
        WidgetBinder.setAmount(lv, R.id.widget_cash_value, data, "cash");
        // Taps on the rest of the widget open home. The rows get their own intents below, each
        // with a request code (311 to 314) that differs from this 301.
        lv.setOnClickPendingIntent(R.id.widget_summary_root,
                WidgetSupport.openAppIntent(ctx, "home", 301));

        if (!compact) {
            // Owed to you.
            WidgetBinder.setLabel(lv, R.id.widget_owed_label, data, "owedToYou");
            WidgetBinder.setAmount(lv, R.id.widget_owed_value, data, "owed");
            // You owe.
            WidgetBinder.setLabel(lv, R.id.widget_owe_label, data, "youOwe");
            WidgetBinder.setAmount(lv, R.id.widget_owe_value, data, "owe");
            // Money in today.
            WidgetBinder.setLabel(lv, R.id.widget_in_label, data, "moneyIn");
            WidgetBinder.setAmount(lv, R.id.widget_in_value, data, "todayIn");
            // Money out today.
            WidgetBinder.setLabel(lv, R.id.widget_out_label, data, "moneyOut");
            WidgetBinder.setAmount(lv, R.id.widget_out_value, data, "todayOut");
        }

        // Sales / Expenses rows; each row opens its screen.
        bindSummaryRow(ctx, lv, data, R.id.widget_summary_sale,
                "sale", "sales", 311);
        bindSummaryRow(ctx, lv, data, R.id.widget_summary_expense,
                "expense", "expenses", 312);
        if (!compact) {
            bindSummaryRow(ctx, lv, data, R.id.widget_summary_lent,
                    "lent", "borrowers", 313);
            bindSummaryRow(ctx, lv, data, R.id.widget_summary_borrowed,
                    "borrowed", "lenders", 314);
        } else {
            // The compact layout hides the borrowers and lenders rows.
            lv.setViewVisibility(R.id.widget_summary_lent, android.view.View.GONE);
            lv.setViewVisibility(R.id.widget_summary_borrowed, android.view.View.GONE);
        }

        // Nothing reaches the home screen until this call; everything above only fills lv.
        mgr.updateAppWidget(id, lv);
    }

    /**
     * A summary row: sets its label, tap opens the matching in-app screen.
     * The whole row is hidden when valueKey is missing from the data.
     */
    public static void bindSummaryRow(Context ctx, RemoteViews lv, JSONObject data,
            int rowId, String route, String valueKey, int reqCode) {
        // A missing value hides the row and skips its label and tap target.
        if (!WidgetSupport.hasValue(valueKey, data)) {
            lv.setViewVisibility(rowId, android.view.View.GONE);
            return;
        }
        // Visibility is set both ways, so the row's state never depends on the layout default.
        lv.setViewVisibility(rowId, android.view.View.VISIBLE);
        // The label key of the "lent" route is "lentOut".
        String labelKey = route.equals("lent") ? "lentOut" : route;
        WidgetBinder.setLabel(lv, rowId, data, labelKey);
        lv.setOnClickPendingIntent(rowId, WidgetSupport.rowIntent(ctx, route, reqCode));
    }
}
