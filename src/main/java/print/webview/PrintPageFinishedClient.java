/*
 * Waits for a WebView page to finish loading and then sends it to the system print service once,
 * with the requested media size. Landscape jobs also get different colour-mode and margin
 * settings. Afterwards it resolves the plugin call with the plugin's print result. The document
 * adapter is wrapped through the plugin so that the view is cleaned up when the job ends.
 */
package print.webview;

import android.app.Activity;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.PluginCall;
import com.obderix.sabt.print.SabtPrinterPlugin;

/**
 * Starts a print job once the page has finished loading, then completes the plugin call.
 */
public final class PrintPageFinishedClient extends WebViewClient {
    public final SabtPrinterPlugin plugin;
    public final String jobName;
    public final PrintAttributes.MediaSize mediaSize;
    public final boolean landscape;
    public final PluginCall pluginCall;
    public boolean printed;

    public PrintPageFinishedClient(SabtPrinterPlugin plugin, String jobName, PrintAttributes.MediaSize mediaSize, boolean landscape, PluginCall pluginCall) {
        this.plugin = plugin;
        this.jobName = jobName;
        this.mediaSize = mediaSize;
        this.landscape = landscape;
        this.pluginCall = pluginCall;
        this.printed = false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // onPageFinished can fire more than once for one view, for example on redirects, so the
        // printed flag limits printing to the first call.
        if (this.printed) {
            return;
        }

        this.printed = true;

        SabtPrinterPlugin plugin = this.plugin;
        String systemServicesName = "print";
        Activity activity = plugin.getActivity();
        Object systemService;
        systemService = activity.getSystemService(systemServicesName);

        PrintDocumentAdapter printDocAdapt
                = SabtPrinterPlugin.wrapPrintAdapter(plugin,
                        view.createPrintDocumentAdapter(this.jobName), view);

        // These values match PrintAttributes.COLOR_MODE_COLOR (2) and COLOR_MODE_MONOCHROME (1),
        // so portrait jobs ask for colour and landscape jobs for monochrome.
        int printAttrColor = 2;
        if (this.landscape) {
            printAttrColor = 1;
        }

        PrintAttributes.Builder printAttr = new PrintAttributes.Builder().setMediaSize(this.mediaSize).setColorMode(printAttrColor);
        if (this.landscape) {
            // Only landscape jobs drop the minimum margins; portrait keeps the printer's defaults.
            printAttr.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        }

        ((PrintManager) systemService).print(this.jobName, printDocAdapt, printAttr.build());
        // print only starts the job and returns, so the call is resolved without waiting for the
        // job to complete.
        this.pluginCall.resolve(SabtPrinterPlugin.getPrintResult(plugin));
    }
}
