/*
 * Draws the four-button quick-add widget for sale, expense, lent and borrowed. The data is loaded
 * once per update and shared by every widget id. For each button, bindQuickAdd shows it only when
 * its feature section passes hasSection, labels it, and wires its tap to a quick add of that kind.
 */
package com.obderix.sabt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONObject;

import widget.WidgetSupport;
import widget.WidgetBinder;

public class QuickAddWidget extends AppWidgetProvider {

  @Override
  public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
    JSONObject d = WidgetSupport.loadData(context);
    for (int appWidgetId : appWidgetIds) {
      RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_quick_add);
      WidgetBinder.bindRoot(v, R.id.widget_quick_root, d);

      // Each button has its own request code, so each PendingIntent keeps its own extra.
      bindQuickAdd(context, v, d, R.id.widget_sale, "sale", "sales", 201);
      bindQuickAdd(context, v, d, R.id.widget_expense, "expense", "expenses", 202);
      bindQuickAdd(context, v, d, R.id.widget_lent, "lent", "borrowers", 203);
      bindQuickAdd(context, v, d, R.id.widget_borrowed, "borrowed", "lenders", 204);

      manager.updateAppWidget(appWidgetId, v);
    }
  }

  public static void bindQuickAdd(Context context, RemoteViews v, JSONObject d,
                                  int viewId, String kind, String feature, int requestCode) {
    // A failing section check hides the button and skips both its label and its tap intent.
    if (!WidgetSupport.hasSection(feature, d)) {
      v.setViewVisibility(viewId, View.GONE);
      return;
    }
    // VISIBLE is set explicitly, so a shown button does not depend on the layout's default
    // visibility.
    v.setViewVisibility(viewId, View.VISIBLE);

    // The lent button uses the "lentOut" label.
    String labelKey = kind.equals("lent") ? "lentOut" : kind;
    // The label is bound onto the button view itself.
    WidgetBinder.bindLabel(v, viewId, d, labelKey);

    v.setOnClickPendingIntent(viewId, WidgetSupport.quickAddIntent(context, kind, requestCode));
  }
}
