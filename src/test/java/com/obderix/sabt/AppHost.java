package com.obderix.sabt;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity as the app's host does and plays the page's side of the bridge. */
public final class AppHost {

    /** Robolectric has no WebView provider: a service worker controller that takes the client. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        public static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    public static ActivityController<MainActivity> launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Posts a plugin call as the page does and waits until the plugin thread has run it. */
    public static String call(MainActivity activity, String callbackId, String plugin, String method, String options)
            throws InterruptedException {
        WebView webView = activity.bridge.getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage("{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + plugin + "\",\"methodName\":\""
                + method + "\",\"options\":" + options + "}");
        settle(activity);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Lets the plugin thread and then the main looper finish what is queued. */
    public static void settle(MainActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.bridge.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
