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

public class StatsWidget extends AppWidgetProvider {

  @Override
  public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      // Null options make renderStats fall back to the options stored in the manager.
      renderStats(context, manager, appWidgetId, null);
    }
  }

  // Called when the widget's options change, e.g. when it is resized.
  @Override
  public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
    renderStats(context, manager, appWidgetId, newOptions);
  }

  public static void renderStats(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
    JSONObject d = WidgetSupport.loadData(context);

    // Pick the layout by the width the home screen gave the widget.
    int minWidth;
    if (options != null) {
      minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    } else {
      Bundle current = manager.getAppWidgetOptions(appWidgetId);
      // No stored options count as width 0, which selects the compact layout.
      minWidth = current == null ? 0 : current.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    }

    int layoutRes;
    // The checks run from widest down: 320 gives large, 250 gives medium and 199 gives compact.
    if (minWidth >= 320) {
      layoutRes = R.layout.widget_stats_large;
    } else if (minWidth >= 200) {
      layoutRes = R.layout.widget_stats_medium;
    } else {
      layoutRes = R.layout.widget_stats_compact;
    }

    RemoteViews v = new RemoteViews(context.getPackageName(), layoutRes);
    WidgetBinder.bindRoot(v, R.id.widget_stats_root, d);
    WidgetBinder.setText(v, R.id.widget_shop_name, d == null ? "" : d.optString("shopName", ""));

    // The whole card opens the app.
    v.setOnClickPendingIntent(R.id.widget_stats_root,
      WidgetSupport.screenIntent(context, "home", 501));

    // All layouts show today's money in and out.
    WidgetBinder.bindLabel(v, R.id.widget_in_label, d, "moneyIn");
    WidgetBinder.bindValue(v, R.id.widget_in_value, d, "todayIn");
    WidgetBinder.bindLabel(v, R.id.widget_out_label, d, "moneyOut");
    WidgetBinder.bindValue(v, R.id.widget_out_value, d, "todayOut");

    // Medium and large add profit.
    if (layoutRes != R.layout.widget_stats_compact) {
      WidgetBinder.bindLabel(v, R.id.widget_today_profit_label, d, "todayProfit");
      WidgetBinder.bindValue(v, R.id.widget_today_profit_value, d, "todayProfit");
      WidgetBinder.bindLabel(v, R.id.widget_month_profit_label, d, "monthProfit");
      WidgetBinder.bindValue(v, R.id.widget_month_profit_value, d, "monthProfit");
    }

    // Large adds the monthly blocks, each shown only when its section is enabled.
    if (layoutRes == R.layout.widget_stats_large) {
      // Both branches set visibility, so a disabled section hides its block and the count text
      // whatever the layout shows by default.
      if (WidgetSupport.hasSection("sales", d)) {
        v.setViewVisibility(R.id.widget_month_sales_block, View.VISIBLE);
        WidgetBinder.bindLabel(v, R.id.widget_month_sales_label, d, "thisMonth");
        WidgetBinder.bindValue(v, R.id.widget_month_sales_value, d, "monthSales");

        String salesCount = "";
        if (d != null) {
          JSONObject labels = d.optJSONObject("labels");
          if (labels != null) salesCount = labels.optString("salesCount", "");
        }
        // Missing labels or a missing key leave the count text empty, but it is still shown.
        WidgetBinder.setText(v, R.id.widget_sales_count, salesCount);
        v.setViewVisibility(R.id.widget_sales_count, View.VISIBLE);
      } else {
        v.setViewVisibility(R.id.widget_month_sales_block, View.GONE);
        v.setViewVisibility(R.id.widget_sales_count, View.GONE);
      }

      if (WidgetSupport.hasSection("expenses", d)) {
        v.setViewVisibility(R.id.widget_month_expenses_block, View.VISIBLE);
        WidgetBinder.bindLabel(v, R.id.widget_month_expenses_label, d, "monthExpenses");
        WidgetBinder.bindValue(v, R.id.widget_month_expenses_value, d, "monthExpenses");
      } else {
        v.setViewVisibility(R.id.widget_month_expenses_block, View.GONE);
      }

      // The todos row shows only when there are open todos to tap.
      if (WidgetSupport.hasSection("todos", d)) {
        // Starting at 0 means missing stats, an empty string or a non-numeric value all keep the
        // row hidden.
        int openTodos = 0;
        try {
          String memo = "";
          if (d != null) {
            JSONObject stats = d.optJSONObject("stats");
            if (stats != null) memo = stats.optString("openTodos", "");
          }
          // The count arrives as text: "3" parses to 3 and shows the row, while "" throws
          // NumberFormatException and leaves 0.
          openTodos = Integer.parseInt(memo);
        } catch (NumberFormatException ignored) {}

        if (openTodos > 0) {
          v.setViewVisibility(R.id.widget_todos_row, View.VISIBLE);
          WidgetBinder.bindLabel(v, R.id.widget_todos_label, d, "openTodos");
          WidgetBinder.bindValue(v, R.id.widget_todos_value, d, "openTodos");
          v.setOnClickPendingIntent(R.id.widget_todos_row,
            WidgetSupport.screenIntent(context, "todos", 521));
        } else {
          v.setViewVisibility(R.id.widget_todos_row, View.GONE);
        }
      } else {
        v.setViewVisibility(R.id.widget_todos_row, View.GONE);
      }
    }

    // Each render sends a complete layout, which replaces whatever the widget showed before.
    manager.updateAppWidget(appWidgetId, v);
  }
}
