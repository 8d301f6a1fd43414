package com.obderix.sabt;

import a0.p_2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.capacitorjs.plugins.app.AppPlugin;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.a0_2;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.getcapacitor.f_2;
import com.getcapacitor.g_2;
import com.getcapacitor.h0_2;
import com.getcapacitor.i0_2;
import com.getcapacitor.k0_2;
import com.getcapacitor.l0_2;
import com.getcapacitor.r0_2;
import com.obderix.sabt.nearby.SabtNearbyPlugin;
import com.obderix.sabt.print.SabtPrinterPlugin;

import e3.j0_2;

import h.i;
import h.j_2;
import h.k_2;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import n.t_2;

import org.json.JSONException;

public class MainActivity extends k_2 {

  public g_2 bridge;
  public int startCount;
  public final ArrayList<Class<?>> pluginClasses;
  public final f_2 launcher;

  public MainActivity() {
    ((t_2) e_2.c).e("androidx:appcompat", new i(this));
    f(new j_2(this));
    startCount = 0;
    pluginClasses = new ArrayList<>();
    launcher = new f_2(this);
  }

  // Builds the Capacitor bridge with its Cordova layer and restores a pending plugin call.
  public final void initBridge(Bundle savedInstanceState) {
    // The framework's onCreate runs here, not in onCreate below, so this method must run exactly
    // once per creation.
    super.onCreate(savedInstanceState);

    launcher.a = savedInstanceState;
    ArrayList localPlugins = launcher.b;

    getApplication().setTheme(R.style.AppTheme_NoActionBar);
    setTheme(R.style.AppTheme_NoActionBar);

    // If the bridge layout cannot be inflated, the fallback is shown and bridge stays null. Every
    // lifecycle override below then does nothing beyond its super call.
    try {
      setContentView(R.layout.capacitor_bridge_layout_main);
    } catch (Exception ex) {
      setContentView(R.layout.no_webview);
      return;
    }

    a1.k_2 loader = new a1.k_2(getAssets());
    try {
      // Plugins listed in the assets go in first. A failure to read that list is only logged, and
      // startup continues with the plugins already in the list.
      ArrayList pluginList = loader.z();
      for (Object pluginClass : pluginList) {
        localPlugins.add((Class) pluginClass);
      }
    } catch (l0_2 e) {
      p_2.q("Error loading plugins.", e);
    }

    p_2.k("Starting BridgeActivity");
    // pluginClasses are appended after the asset-listed plugins.
    for (Class<?> pluginClass : pluginClasses) {
      localPlugins.add(pluginClass);
    }
    r0_2 cordova = new r0_2();
    MainActivity activity = launcher.d;
    cordova.f(activity.getApplicationContext());
    e3.p_2 preferences = (e3.p_2) cordova.e;
    activity.getIntent().getExtras();
    preferences.getClass();
    MockCordovaInterfaceImpl cordovaInterface = new MockCordovaInterfaceImpl(activity);
    // savedInstanceState is non-null only when the activity is being recreated.
    if (launcher.a != null) {
      cordovaInterface.restoreInstanceState(launcher.a);
    }

    WebView webView = (WebView) activity.findViewById(R.id.webview);
    MockCordovaWebViewImpl webViewEngine = new MockCordovaWebViewImpl(activity.getApplicationContext());
    webViewEngine.init(cordovaInterface, cordova.b, preferences, webView);

    j0_2 pluginManager = webViewEngine.getPluginManager();
    cordovaInterface.onCordovaInit(pluginManager);

    g_2 capBridge = new g_2(
      launcher.d,
      webView,
      localPlugins,
      launcher.c,
      cordovaInterface,
      pluginManager,
      preferences
    );

    if (webView instanceof CapacitorWebView) {
      CapacitorWebView capacitorWebView = (CapacitorWebView) webView;
      capacitorWebView.setBridge(capBridge);
    }

    capBridge.m = webViewEngine;
    capBridge.A = launcher.e;

    // These keys must match the ones written in onSaveInstanceState. A call whose options JSON
    // fails to parse is dropped, but the plugin's own bundle is still restored.
    if (launcher.a != null) {
      String pluginId = launcher.a.getString("capacitorLastActivityPluginId");
      String pluginMethodName = launcher.a.getString("capacitorLastActivityPluginMethod");
      String pluginCallOptionsSaved = launcher.a.getString("capacitorLastPluginCallOptions");
      if (pluginId != null) {
        if (pluginCallOptionsSaved != null) {
          try {
            a0_2 pluginCall = new a0_2(pluginCallOptionsSaved);
            // The restored call gets callback id "-1". onActivityResult hands it on at most once.
            capBridge.y = new i0_2(capBridge.q, pluginId, "-1", pluginMethodName, pluginCall);
          } catch (JSONException e) {
            p_2.q("Unable to restore plugin call, unable to parse persisted JSON object", e);
          }
        }
        Bundle bundle = launcher.a.getBundle("capacitorLastPluginCallBundle");
        k0_2 plugin = (k0_2) capBridge.v.get(pluginId);
        if (bundle != null && plugin != null) {
          h0_2 pluginHandle = plugin.e;
          pluginHandle.restoreState(bundle);
        } else {
          p_2.p("Unable to restore last plugin call");
        }
      }
    }

    // bridge is set only here, at the end of a successful setup. The overrides use it being
    // non-null to tell whether setup finished.
    this.bridge = capBridge;
    bridge.n.a("KeepRunning", true);
    // This must come after bridge is set, or onNewIntent would skip the plugins. It passes the
    // launch intent to them like any later intent.
    onNewIntent(getIntent());
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (bridge != null) {
      k0_2 plugin = bridge.d(requestCode);

      boolean handled = false;
      if (plugin != null && plugin.e != null) {
        // After recreation the plugin may hold no call. The one restored in initBridge is given to
        // it, then cleared so it is not reused.
        if (plugin.e.getSavedCall() == null) {
          i0_2 savedCall = bridge.y;
          if (savedCall != null) {
            plugin.e.saveCall(savedCall);
          }
        }
        plugin.e.handleOnActivityResult(requestCode, resultCode, data);
        bridge.y = null;
        handled = true;
      } else {
        p_2.k("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
        // Only falls through to the framework when neither a Capacitor plugin nor a Cordova plugin
        // claims the request code.
        handled = bridge.l.onActivityResult(requestCode, resultCode, data);
      }

      if (!handled) {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (bridge != null) {
      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnConfigurationChanged(newConfig);
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Before API 24 the platform lacks the ISRG (Let's Encrypt) roots: build a trust store
    // from the platform CAs plus the bundled roots and make it the default for HttpsURLConnection.
    if (Build.VERSION.SDK_INT < 24) {
      try {
        KeyStore isrg = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store. setCertificateEntry needs a loaded store.
        isrg.load(null, null);
        // Copy every CA the device already trusts, so existing trust is kept.
        KeyStore userRoots = KeyStore.getInstance("AndroidCAStore");
        userRoots.load(null, null);
        Enumeration<String> aliases = userRoots.aliases();
        while (aliases.hasMoreElements()) {
          String alias = aliases.nextElement();
          isrg.setCertificateEntry(alias, userRoots.getCertificate(alias));
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // Stored under aliases "sabt-isrg-root-0" and "sabt-isrg-root-1", in array order.
        int[] roots = { R.raw.isrg_root_x1, R.raw.isrg_root_x2 };
        for (int i = 0; i < roots.length; i++) {
          try (InputStream root = getResources().openRawResource(roots[i])) {
            isrg.setCertificateEntry("sabt-isrg-root-" + i, factory.generateCertificate(root));
          }
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(isrg);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        // This applies to HttpsURLConnection instances created after this call. That is why it
        // runs before initBridge.
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
      } catch (Exception e) {
        // A failure here must not stop the app from starting.
        Log.w("Sabt", "could not add the Let's Encrypt roots; the server will be out of reach", e);
      }
    }

    // Both plugins must be in the list before initBridge, which passes that list to the bridge.
    launcher.b.add(SabtNearbyPlugin.class);
    launcher.b.add(SabtPrinterPlugin.class);
    initBridge(savedInstanceState);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (bridge != null) {
      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnDestroy();
      }

      // Runs after every plugin has had handleOnDestroy.
      bridge.r.quitSafely();

      if (bridge.m != null) {
        bridge.m.handleDestroy();
      }
      p_2.k("App destroyed");
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (bridge != null) {
      WebView webView = bridge.k;
      webView.removeAllViews();
      webView.destroy();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (bridge != null) {
      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnNewIntent(intent);
      }
      if (bridge.m != null) {
        bridge.m.onNewIntent(intent);
      }

    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (bridge != null) {
      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnPause();
      }
      if (bridge.m != null) {
        // Kept running also while a Cordova activity-result callback is pending, whatever the
        // stored KeepRunning value.
        boolean keepRunning = bridge.n.a("KeepRunning", true) || bridge.l.getActivityResultCallback() != null;
        bridge.m.handlePause(keepRunning);
      }
      p_2.k("App paused");
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (bridge != null) {
      k0_2 plugin = bridge.d(requestCode);

      // A request code no Capacitor plugin owns goes to Cordova. A JSONException there counts as
      // not handled.
      boolean handled = false;
      if (plugin == null) {
        p_2.k("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
        try {
          handled = bridge.l.handlePermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
          p_2.k("Error on Cordova plugin permissions request " + e.getMessage());
          handled = false;
        }
      } else {
        h0_2 pluginHandle = plugin.e;
        pluginHandle.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        handled = true;
      }

      if (!handled) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    if (bridge != null) {
      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnRestart();
      }
      p_2.k("App restarted");
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (bridge != null) {
      // Marks the app active. onStop clears this only once every start has been matched by a stop.
      bridge.p.a = true;
      b1.a_2 appPlugin = (b1.a_2) bridge.p.b;
      if (appPlugin != null) {
        AppPlugin.d(appPlugin.a, true);
      }

      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnResume();
      }
      if (bridge.m != null) {
        bridge.m.handleResume(bridge.n.a("KeepRunning", true));
      }
      p_2.k("App resumed");
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (bridge != null) {
      p_2.k("Saving instance state!");
      i0_2 savedCall = bridge.y;
      if (savedCall != null) {
        String pluginId = savedCall.b;
        String methodName = savedCall.d;
        k0_2 plugin = (k0_2) bridge.v.get(pluginId);
        if (plugin != null) {
          h0_2 pluginHandle = plugin.e;
          Bundle callSaved = pluginHandle.saveInstanceState();
          // State is persisted only when the plugin returns a bundle. Otherwise nothing about the
          // call is kept.
          if (callSaved != null) {
            outState.putString("capacitorLastActivityPluginId", pluginId);
            outState.putString("capacitorLastActivityPluginMethod", methodName);
            outState.putString("capacitorLastPluginCallOptions", savedCall.e.toString());
            outState.putBundle("capacitorLastPluginCallBundle", callSaved);
          } else {
            p_2.p("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
          }
        }
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Counts starts so that overlapping start/stop pairs keep the app marked active until the last
    // stop.
    startCount++;
    if (bridge != null) {
      for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
        h0_2 plugin = p.e;
        plugin.handleOnStart();
      }
      if (bridge.m != null) {
        bridge.m.handleStart();
      }
      p_2.k("App started");
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (bridge == null) return;
    // Clamped at 0 so an unmatched stop cannot drive the count negative.
    startCount = Math.max(0, startCount - 1);
    if (startCount == 0) {
      bridge.p.a = false;
      b1.a_2 appPlugin = (b1.a_2) bridge.p.b;
      if (appPlugin != null) {
        AppPlugin.d(appPlugin.a, false);
      }
    }
    for (k0_2 p : (Collection<k0_2>) bridge.v.values()) {
      h0_2 plugin = p.e;
      plugin.handleOnStop();
    }
    if (bridge.m != null) {
      bridge.m.handleStop();
    }
    p_2.k("App stopped");
  }

}
