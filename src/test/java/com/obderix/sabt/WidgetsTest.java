/*
 * Robolectric tests for the home-screen widgets. Each test saves a JSON string under "widgetData"
 * in the "CapacitorStorage" shared preferences, creates a widget through the shadow
 * AppWidgetManager, and reads back the rendered view. The resize helper sends a minimum width
 * through the widget options. The update helper calls onUpdate with no width, so a test can check
 * which layout a width picks and that a later update keeps it. seen flattens the visible text into
 * one string, and taps clicks views and collects the VIEW URIs they start, so every assertion
 * compares plain strings against the CASH, OWED and related constants.
 */
package com.obderix.sabt;

import static com.obderix.sabt.R.id.*;
import static com.obderix.sabt.R.layout.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** The data as the web app saves it, every section on. */
    static final String DATA = "{shopName:Dukan,labels:{add:New,cashOnHand:Cash,owedToYou:Owed,youOwe:Owe,moneyIn:In,"
            + "moneyOut:Out,todayProfit:TP,monthProfit:MP,thisMonth:Month,salesCount:Count,monthExpenses:ME,openTodos:Todos,"
            + "sale:Sold,expense:Spent,lentOut:Given,borrowed:Taken},stats:{cash:1200,owed:300,owe:40,todayIn:90,"
            + "todayOut:15,todayProfit:75,monthProfit:900,monthSales:2000,monthExpenses:110,openTodos:3},"
            + "sections:{sales:true,expenses:true,borrowers:true,lenders:true,todos:true}}";
    /** What the layouts show of it. */
    static final String CASH = "Dukan Cash 1200", OWED = CASH + " Owed 300 Owe 40", TODAY = "Dukan In 90 Out 15",
            PROFIT = TODAY + " TP 75 MP 900", MONTH = PROFIT + " Month 2000 Count ME 110", STATS = MONTH + " Todos 3",
            SUMMARY = OWED + " In 90 Out 15", ROWS = SUMMARY + " Sold Spent Given Taken";

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * This shadow creates the widgets and hands back the view each provider last rendered.
     */
    final ShadowAppWidgetManager widgets = shadowOf(manager);

    void save(String json) {
        // commit() writes synchronously, so a widget created on the next line already reads the
        // new data. A null json clears the key, because SharedPreferences treats putString with
        // null as a remove; the no-data test depends on this.
        app.getSharedPreferences("CapacitorStorage", 0).edit().putString("widgetData", json).commit();
    }

    int add(Class<? extends AppWidgetProvider> provider, int layout) {
        // Returns the new widget's id, with layout as its starting layout; read its view with v.
        return widgets.createWidget(provider, layout);
    }

    View v(int id) {
        return widgets.getViewFor(id);
    }

    /** The home screen gives the widget a width. */
    View resize(int id, int minWidth) {
        Bundle options = new Bundle();
        // Only the minimum width is set, so any layout choice the provider makes can rest on that
        // value alone.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        manager.updateAppWidgetOptions(id, options);
        return v(id);
    }

    /** An update broadcast, which carries no width. */
    View update(int id) {
        // Delivers onUpdate for just this id, as a system update would. The width tests check that
        // the layout picked by the last resize survives this call even though no width comes with
        // it.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] { id });
        return v(id);
    }

    /** The texts a user sees, in order. */
    static String seen(View v) {
        String s = "";
        // A GONE or INVISIBLE view adds nothing, and neither does anything inside it; this is how
        // tests see sections that are switched off.
        if (v.getVisibility() != View.VISIBLE) return s;
        // The TextView check comes before the ViewGroup cast, so buttons count as text, since
        // Button extends TextView.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += " " + seen(((ViewGroup) v).getChildAt(i));
        // Hidden or empty children leave runs of spaces, so the result is trimmed and runs
        // collapse: children "Dukan", "", "Cash" give " Dukan  Cash", which becomes "Dukan Cash".
        return s.trim().replaceAll(" +", " ");
    }

    /** Taps views; each must open MainActivity with a VIEW intent. Answers their URLs. */
    String taps(View v, int... ids) {
        String s = "";
        for (int id : ids) {
            v.findViewById(id).performClick();
            // getNextStartedActivity takes the next launched activity off the queue. If a click
            // starts nothing it returns null, and the test fails on the next line.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            s += " " + started.getDataString();
        }
        return s.trim();
    }

    int card(View v) {
        // The root background must be a GradientDrawable; its solid color tells widget_card, shown
        // when data is readable, from widget_card_plain.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void balanceShowsTheMoneyAndOpensHome() {
        save(DATA);
        View v = v(add(BalanceWidget.class, widget_balance_large));

        assertEquals(OWED, seen(v));
        assertEquals(app.getColor(R.color.widget_card), card(v));
        // Tapping the root of the balance card opens the home screen.
        assertEquals("sabt://screen/home", taps(v, widget_balance_root));
    }

    @Test
    public void quickAddButtonsOpenTheirForms() {
        save(DATA);
        View v = v(add(QuickAddWidget.class, widget_quick_add));

        // The quick-add buttons take their captions from labels.sale, expense, lentOut and
        // borrowed.
        assertEquals("Sold Spent Given Taken", seen(v));
        assertEquals("sabt://add/sale sabt://add/expense sabt://add/lent sabt://add/borrowed",
                taps(v, widget_sale, widget_expense, widget_lent, widget_borrowed));
    }

    @Test
    public void quickAddCompactOpensTheSaleForm() {
        save(DATA);
        View v = v(add(QuickAddCompactWidget.class, widget_quick_compact));

        // The compact widget shows only labels.add.
        assertEquals("New", seen(v));
        assertEquals("sabt://add/sale", taps(v, widget_compact_root));
    }

    @Test
    public void statsShowsTodayAndTheMonth() {
        save(DATA);
        // A width of 320 is what brings out the full stats layout; see the width test below.
        View v = resize(add(StatsWidget.class, widget_stats_medium), 320);

        assertEquals(STATS, seen(v));
        assertEquals("sabt://screen/home sabt://screen/todos", taps(v, widget_stats_root, widget_todos_row));
    }

    @Test
    public void summaryRowsOpenTheirScreens() {
        save(DATA);
        View v = v(add(SummaryWidget.class, widget_summary_large));

        assertEquals(ROWS, seen(v));
        assertEquals(app.getColor(R.color.widget_card), card(v));
        assertEquals("sabt://screen/home sabt://screen/sale sabt://screen/expense sabt://screen/lent sabt://screen/borrowed",
                taps(v, widget_summary_root, widget_summary_sale, widget_summary_expense, widget_summary_lent,
                        widget_summary_borrowed));
    }

    @Test
    public void withoutReadableDataTheCardsArePlainAndBlank() {
        // Both a missing value (null) and text that cannot be parsed ("{") must give the plain
        // card color and no visible text in all five widgets.
        for (String saved : new String[] { null, "{" }) {
            save(saved);
            View v = v(add(BalanceWidget.class, widget_balance_large));

            assertEquals(app.getColor(R.color.widget_card_plain), card(v));
            assertEquals("", seen(v) + seen(v(add(QuickAddWidget.class, widget_quick_add)))
                    + seen(v(add(QuickAddCompactWidget.class, widget_quick_compact)))
                    + seen(v(add(StatsWidget.class, widget_stats_medium))) + seen(v(add(SummaryWidget.class, widget_summary_large))));
        }
    }

    @Test
    public void theWidthPicksTheLayoutAndUpdatesKeepIt() {
        save(DATA);
        int b = add(BalanceWidget.class, widget_balance_large), s = add(StatsWidget.class, widget_stats_medium),
                m = add(SummaryWidget.class, widget_summary_large);

        // Balance starts in its large layout (OWED), drops to CASH at 179, keeps CASH after an
        // update, and returns to OWED at 180. So 180 is the smallest width for the large layout.
        assertEquals(OWED + CASH + CASH + OWED, seen(v(b)) + seen(resize(b, 179)) + seen(update(b)) + seen(resize(b, 180)));
        assertEquals(TODAY + TODAY + PROFIT + PROFIT + STATS + STATS, seen(v(s)) + seen(resize(s, 199))
                + seen(resize(s, 200)) + seen(resize(s, 319)) + seen(resize(s, 320)) + seen(update(s)));
        // Below 260 the summary shows only the cash line and the Sold and Spent rows.
        String small = CASH + " Sold Spent";
        assertEquals(ROWS + small + small + ROWS, seen(v(m)) + seen(resize(m, 259)) + seen(update(m)) + seen(resize(m, 260)));
    }

    @Test
    public void sectionsOffHideTheirButtonsRowsAndBlocks() {
        save(DATA.replaceAll("(sales|borrowers|todos):true", "$1:false"));
        int q = add(QuickAddWidget.class, widget_quick_add), m = add(SummaryWidget.class, widget_summary_large),
                s = add(StatsWidget.class, widget_stats_medium);

        // Switching off sales hides the Sold button and row and the stats month-sales block, but
        // the stats expense figure ME 110 stays.
        assertEquals("Spent Taken|" + SUMMARY + " Spent Taken|" + PROFIT + " ME 110",
                seen(v(q)) + "|" + seen(v(m)) + "|" + seen(resize(s, 320)));
        // Turned on again, what was hidden shows.
        save(DATA.replaceAll("(expenses|lenders):true", "$1:false"));
        // The stats widget keeps its 320-wide layout through the update, with no new resize.
        assertEquals("Sold Given|" + SUMMARY + " Sold Given|" + PROFIT + " Month 2000 Count Todos 3",
                seen(update(q)) + "|" + seen(update(m)) + "|" + seen(update(s)));
    }

    @Test
    public void theTodosRowShowsOnlyForAPositiveCount() {
        save(DATA.replace("openTodos:3", "openTodos:0"));
        int s = add(StatsWidget.class, widget_stats_medium);
        String none = seen(resize(s, 320));
        save(DATA.replace("openTodos:3", "openTodos:'2'"));
        String two = seen(update(s));
        save(DATA.replace("openTodos:3", "openTodos:many"));

        assertEquals(MONTH + "|" + MONTH + " Todos 2|" + MONTH, none + "|" + two + "|" + seen(update(s)));
    }
}
