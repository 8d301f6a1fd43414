/*
 * Renders the balance home-screen widget. Both updates and resizes go through renderBalance, which
 * reloads the shared widget data and picks a compact or large layout from the widget's minimum
 * width. It binds the shop name and cash, and in the large layout also the owed-to-you and you-owe
 * amounts. A fresh RemoteViews is built and pushed for each widget id, so nothing carries over
 * between renders.
 */
package com.obderix.sabt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONObject;

import widget.WidgetSupport;
import widget.WidgetBinder;

public class BalanceWidget extends AppWidgetProvider {

  @Override
  public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      // Null options make renderBalance read the options stored in the manager instead.
      renderBalance(context, manager, appWidgetId, null);
    }
  }

  // Called when the widget's options change, e.g. when it is resized.
  @Override
  public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
    renderBalance(context, manager, appWidgetId, newOptions);
  }

  public static void renderBalance(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
    JSONObject d = WidgetSupport.loadData(context);

    // Narrow widgets get the compact layout.
    int minWidth;
    if (options != null) {
      minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    } else {
      Bundle current = manager.getAppWidgetOptions(appWidgetId);
      // With no stored options the width counts as 0, which selects the large layout.
      minWidth = current == null ? 0 : current.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    }
    // A width of 0 means unknown and keeps the large layout; 150 gives compact, and 180 or more
    // gives large.
    boolean compact = minWidth > 0 && minWidth < 180;

    RemoteViews v = new RemoteViews(context.getPackageName(),
      compact ? R.layout.widget_balance_compact : R.layout.widget_balance_large);

    WidgetBinder.bindRoot(v, R.id.widget_balance_root, d);
    WidgetBinder.setText(v, R.id.widget_shop_name, d != null ? d.optString("shopName", "") : "");
    WidgetBinder.bindLabel(v, R.id.widget_cash_label, d, "cashOnHand");
    WidgetBinder.bindValue(v, R.id.widget_cash_value, d, "cash");

    // The whole card opens the app.
    v.setOnClickPendingIntent(R.id.widget_balance_root,
      WidgetSupport.screenIntent(context, "home", 401));

    // The compact layout hides both debt blocks without binding them, so their values are only
    // filled in the large layout.
    if (compact) {
      v.setViewVisibility(R.id.widget_owed_block, View.GONE);
      v.setViewVisibility(R.id.widget_owe_block, View.GONE);
    } else {
      WidgetBinder.bindLabel(v, R.id.widget_owed_label, d, "owedToYou");
      WidgetBinder.bindValue(v, R.id.widget_owed_value, d, "owed");
      WidgetBinder.bindLabel(v, R.id.widget_owe_label, d, "youOwe");
      WidgetBinder.bindValue(v, R.id.widget_owe_value, d, "owe");
    }

    manager.updateAppWidget(appWidgetId, v);
  }
}
