package com.obderix.sabt.print;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import print.webview.PrintDocumentAdapterWrapper;
import print.webview.PrintException;
import print.webview.PrintPageFinishedClient;

/**
 * Prints HTML through Android's PrintManager: the page is loaded into a WebView of its own, and
 * when it has finished loading, its print adapter goes to PrintManager as one job.
 * Options: html (required), name (the job's name), paperSize (a PrintAttributes.MediaSize name,
 * ISO_A4 when missing) and orientation ("portrait" or "landscape").
 */
@CapacitorPlugin(name = "SabtPrinter")
public class SabtPrinterPlugin extends Plugin {

    /** The WebView being printed, kept until its job finishes. */
    private WebView printWebView;

    private final JSObject printResult = new JSObject().put("printing", true);

    @PluginMethod
    public void print(PluginCall call) {
        try {
            String html = call.getString("html");
            if (html == null || html.isEmpty()) throw new PrintException("no_html", "There is nothing to print.");
            PrintAttributes.MediaSize size = mediaSize(call.getString("paperSize", "ISO_A4"));
            boolean landscape = "landscape".equals(call.getString("orientation", "portrait"));
            String jobName = call.getString("name", "Sabt");
            getBridge().executeOnMainThread(() -> {
                WebView view = new WebView(getActivity());
                printWebView = view;
                view.setWebViewClient(new PrintPageFinishedClient(this, jobName,
                        landscape ? size.asLandscape() : size.asPortrait(), landscape, call));
                view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            });
        } catch (PrintException e) {
            call.reject(e.getMessage(), e.detail);
        }
    }

    private static PrintAttributes.MediaSize mediaSize(String name) throws PrintException {
        try {
            Object size = PrintAttributes.MediaSize.class.getField(name).get(null);
            if (size instanceof PrintAttributes.MediaSize) return (PrintAttributes.MediaSize) size;
        } catch (ReflectiveOperationException ignored) {}
        throw new PrintException("bad_paper_size", "Unknown paper size: " + name);
    }

    // ---- Access for the helpers in print.webview.

    public static PrintDocumentAdapter wrapPrintAdapter(SabtPrinterPlugin plugin, PrintDocumentAdapter adapter, WebView view) {
        return new PrintDocumentAdapterWrapper(plugin, adapter, view);
    }

    public static JSObject getPrintResult(SabtPrinterPlugin plugin) {
        return plugin.printResult;
    }

    public static WebView getPrintWebView(SabtPrinterPlugin plugin) {
        return plugin.printWebView;
    }

    public static void clearPrintWebView(SabtPrinterPlugin plugin) {
        plugin.printWebView = null;
    }
}
