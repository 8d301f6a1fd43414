/*
 * Passes every print-framework callback to the delegate adapter unchanged and adds cleanup only
 * when the job finishes. At that point the WebView that produced the document is destroyed. The
 * plugin's reference to that view is cleared only if it still points to this same view.
 */
package print.webview;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import com.obderix.sabt.print.SabtPrinterPlugin;

/**
 * A document adapter wrapper to facilitate destroying the print web view.
 */
public final class PrintDocumentAdapterWrapper extends PrintDocumentAdapter {
    public final SabtPrinterPlugin plugin;
    public final PrintDocumentAdapter delegate;
    public final WebView webView;

    public PrintDocumentAdapterWrapper(SabtPrinterPlugin plugin, PrintDocumentAdapter delegate, WebView webView) {
        this.plugin = plugin;
        this.delegate = delegate;
        this.webView = webView;
    }

    @Override
    public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
            CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback,
            Bundle metadata) {
        this.delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, metadata);
    }

    @Override
    public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                              CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback callback) {
        this.delegate.onWrite(pages, destination, cancellationSignal, callback);
    }

    @Override
    public final void onFinish() {
        this.delegate.onFinish();
        // Identity check: if the plugin has already moved on to a newer print WebView, that newer
        // view stays registered and only this wrapper's own view is dropped.
        if (SabtPrinterPlugin.getPrintWebView(this.plugin) == this.webView) {
            SabtPrinterPlugin.clearPrintWebView(this.plugin);
        }
        // Comes after delegate.onFinish, so the delegate finishes while the view is still alive.
        // The view is destroyed whether or not the plugin still referred to it.
        this.webView.destroy();
    }

    @Override
    public final void onStart() {
        this.delegate.onStart();
    }
}
