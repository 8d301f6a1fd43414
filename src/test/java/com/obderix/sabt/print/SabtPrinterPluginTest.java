/*
 * Robolectric tests for the SabtPrinter plugin. A print call loads the HTML into a separate
 * WebView that the plugin holds, and only when that page finishes is a job handed to PrintManager
 * with a PrintDocumentAdapterWrapper around the view. ShadowPrintManager records each job as name,
 * adapter and attributes in a static list that is emptied before each test. Tests check paper
 * size, landscape margins, a single job when onPageFinished fires twice, that finishing an older
 * job leaves the newer view in place, and the rejection codes for bad requests.
 */
package com.obderix.sabt.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.*;
import android.print.PrintAttributes.MediaSize;
import android.webkit.WebView;

import com.obderix.sabt.AppHost;
import com.obderix.sabt.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import print.webview.PrintDocumentAdapterWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.ShadowServiceWorkerController.class, SabtPrinterPluginTest.ShadowPrintManager.class})
public class SabtPrinterPluginTest {

    /** Records the jobs handed to PrintManager (Robolectric has no print feature). */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static so the record outlives the shadow instance; launch clears it before each test.
         */
        static final List<Object[]> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(new Object[] { name, adapter, attributes });
            return null;
        }
    }

    /** A delegate to finish jobs with: the WebView's own adapter is null under Robolectric. */
    private final PrintDocumentAdapter done = new PrintDocumentAdapter() {
        // These callbacks are never run; the tests only call onFinish on the wrapper.
        public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback r, Bundle b) {}
        public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {}
    };

    private MainActivity activity;
    private SabtPrinterPlugin plugin;

    @Before
    public void launch() {
        ShadowPrintManager.jobs.clear();
        activity = AppHost.launch().get();
        // The plugin instance is reached through the bridge so tests can read its print WebView.
        plugin = (SabtPrinterPlugin) activity.bridge.getPlugin("SabtPrinter").getInstance();
    }

    private WebView print(String id, String options) throws Exception {
        AppHost.call(activity, id, "SabtPrinter", "print", options);
        // Reads the WebView the plugin currently holds for printing, or null if there is none.
        return SabtPrinterPlugin.getPrintWebView(plugin);
    }

    private String pageFinished(WebView view) throws Exception {
        // Calls the client's onPageFinished directly, as a real load would. settle then runs the
        // pending work so the resolved call reaches the page's JavaScript.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        AppHost.settle(activity);
        return shadowOf(activity.bridge.getWebView()).getLastEvaluatedJavascript();
    }

    private PrintAttributes attributes() {
        // Attributes of the first recorded job.
        return (PrintAttributes) ShadowPrintManager.jobs.get(0)[2];
    }

    @Test
    public void printCallPrintsTheLoadedPageAndFinishingDestroysIt() throws Exception {
        WebView view = print("7", "{\"html\":\"<h1>May</h1>\",\"name\":\"Statement\",\"paperSize\":\"NA_LETTER\"}");
        assertEquals("<h1>May</h1>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // Loading the HTML alone must not start a job; printing waits for onPageFinished.
        assertTrue(ShadowPrintManager.jobs.isEmpty());

        String answer = pageFinished(view);
        assertEquals("Statement", ShadowPrintManager.jobs.get(0)[0]);
        assertSame(view, ((PrintDocumentAdapterWrapper) ShadowPrintManager.jobs.get(0)[1]).webView);
        assertEquals(MediaSize.NA_LETTER, attributes().getMediaSize());
        // In portrait no minimum margins are set.
        assertNull(attributes().getMinMargins());
        assertTrue(answer, answer.contains("\"callbackId\":\"7\"") && answer.contains("\"printing\":true"));

        // Finishing the wrapper destroys its view and clears the plugin's reference to it.
        new PrintDocumentAdapterWrapper(plugin, done, view).onFinish();
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertNull(SabtPrinterPlugin.getPrintWebView(plugin));
    }

    @Test
    public void landscapeHasNoMarginsAndPageFinishedTwicePrintsOnce() throws Exception {
        WebView view = print("8", "{\"html\":\"<p>x</p>\",\"orientation\":\"landscape\"}");
        pageFinished(view);
        pageFinished(view);
        // A second onPageFinished for the same view adds no job.
        assertEquals(1, ShadowPrintManager.jobs.size());
        // With no paperSize the page is A4, turned to landscape and given NO_MARGINS.
        assertEquals(MediaSize.ISO_A4.asLandscape(), attributes().getMediaSize());
        assertEquals(PrintAttributes.Margins.NO_MARGINS, attributes().getMinMargins());
    }

    @Test
    public void finishingAnOlderJobKeepsTheNewerView() throws Exception {
        WebView older = print("1", "{\"html\":\"<p>1</p>\"}");
        WebView newer = print("2", "{\"html\":\"<p>2</p>\"}");
        // older was replaced by newer, so finishing it destroys only older and leaves newer as the
        // plugin's print view.
        new PrintDocumentAdapterWrapper(plugin, done, older).onFinish();
        assertTrue(shadowOf(older).wasDestroyCalled());
        assertFalse(shadowOf(newer).wasDestroyCalled());
        assertSame(newer, SabtPrinterPlugin.getPrintWebView(plugin));
    }

    @Test
    public void badRequestsAreRejectedWithTheirCodes() throws Exception {
        // "NA_LETTER" is accepted above, while "A4" and "mLabel" are refused as bad_paper_size.
        String[][] cases = { { "{\"name\":\"x\"}", "no_html" },
                { "{\"html\":\"x\",\"paperSize\":\"A4\"}", "bad_paper_size" },
                { "{\"html\":\"x\",\"paperSize\":\"mLabel\"}", "bad_paper_size" } };
        for (int i = 0; i < cases.length; i++) {
            String answer = AppHost.call(activity, "b" + i, "SabtPrinter", "print", cases[i][0]);
            assertTrue(answer, answer.contains("\"callbackId\":\"b" + i + "\"")
                    && answer.contains("\"code\":\"" + cases[i][1] + "\""));
        }
        // A rejected call leaves no print WebView behind.
        assertNull(SabtPrinterPlugin.getPrintWebView(plugin));
    }
}
