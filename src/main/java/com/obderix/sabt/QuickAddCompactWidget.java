/*
 * Draws the single-button quick-add widget. The shared data is loaded once and reused for every
 * widget id, the button text comes from the "add" entry of the data's labels, and a tap anywhere
 * starts a quick add for a sale.
 */
package com.obderix.sabt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

import widget.WidgetSupport;
import widget.WidgetBinder;

public class QuickAddCompactWidget extends AppWidgetProvider {

  @Override
  public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
    JSONObject d = WidgetSupport.loadData(context);
    for (int appWidgetId : appWidgetIds) {
      RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_quick_compact);
      WidgetBinder.bindRoot(v, R.id.widget_compact_root, d);

      String add = "";
      if (d != null) {
        JSONObject labels = d.optJSONObject("labels");
        // Missing data, a missing labels object or a missing key all leave the text empty.
        if (labels != null) add = labels.optString("add", "");
      }
      WidgetBinder.setText(v, R.id.widget_compact_label, add);

      v.setOnClickPendingIntent(R.id.widget_compact_root,
        WidgetSupport.quickAddIntent(context, "sale", 101));

      manager.updateAppWidget(appWidgetId, v);
    }
  }
}
