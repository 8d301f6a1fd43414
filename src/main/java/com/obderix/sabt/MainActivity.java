package com.obderix.sabt;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeResults;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.PluginManager;
import com.obderix.sabt.nearby.SabtNearbyPlugin;
import com.obderix.sabt.print.SabtPrinterPlugin;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MainActivity extends AppCompatActivity {

  public Bridge bridge;
  public int startCount;
  public final ArrayList<Class<?>> pluginClasses;
  public final Bridge.Builder launcher;

  public MainActivity() {
    startCount = 0;
    pluginClasses = new ArrayList<>();
    launcher = new Bridge.Builder(this);
  }

  // Builds the Capacitor bridge with its Cordova layer and restores a pending plugin call.
  public final void initBridge(Bundle savedInstanceState) {
    // The framework's onCreate runs here, not in onCreate below, so this method must run exactly
    // once per creation.
    super.onCreate(savedInstanceState);

    // savedInstanceState is non-null only when the activity is being recreated.
    launcher.setInstanceState(savedInstanceState);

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

    PluginManager loader = new PluginManager(getAssets());
    try {
      // Plugins listed in the assets go in first. A failure to read that list is only logged, and
      // startup continues with the plugins already in the list.
      List<Class<? extends Plugin>> pluginList = loader.loadPluginClasses();
      for (Class<? extends Plugin> pluginClass : pluginList) {
        launcher.addPlugin(pluginClass);
      }
    } catch (PluginLoadException e) {
      Logger.error("Error loading plugins.", e);
    }

    Logger.debug("Starting BridgeActivity");
    // pluginClasses are appended after the asset-listed plugins.
    for (Class<?> pluginClass : pluginClasses) {
      launcher.addPlugin((Class<? extends Plugin>) pluginClass);
    }
    // Builds the Cordova layer and the bridge, and restores a call saved in onSaveInstanceState:
    // a call whose options JSON fails to parse is dropped, but the plugin's own bundle is still
    // restored. The restored call gets callback id "-1". onActivityResult hands it on at most once.
    Bridge capBridge = launcher.create();

    // bridge is set only here, at the end of a successful setup. The overrides use it being
    // non-null to tell whether setup finished.
    this.bridge = capBridge;
    bridge.shouldKeepRunning();
    // This must come after bridge is set, or onNewIntent would skip the plugins. It passes the
    // launch intent to them like any later intent.
    onNewIntent(getIntent());
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (bridge != null) {
      // After recreation the plugin may hold no call. The one restored in initBridge is given to
      // it, then cleared so it is not reused. Only falls through to the framework when neither a
      // Capacitor plugin nor a Cordova plugin claims the request code.
      boolean handled = BridgeResults.onActivityResult(bridge, requestCode, resultCode, data);

      if (!handled) {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (bridge != null) {
      bridge.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Before API 24 the platform lacks the ISRG (Let's Encrypt) roots: build a trust store
    // from the platform CAs plus the bundled roots and make it the default for HttpsURLConnection.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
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
    launcher.addPlugin(SabtNearbyPlugin.class);
    launcher.addPlugin(SabtPrinterPlugin.class);
    initBridge(savedInstanceState);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (bridge != null) {
      // Every plugin has handleOnDestroy before the plugin thread quits.
      bridge.onDestroy();
      Logger.debug("App destroyed");
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (bridge != null) {
      bridge.onDetachedFromWindow();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (bridge != null) {
      bridge.onNewIntent(intent);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (bridge != null) {
      // Kept running also while a Cordova activity-result callback is pending, whatever the
      // stored KeepRunning value.
      bridge.onPause();
      Logger.debug("App paused");
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (bridge != null) {
      // A request code no Capacitor plugin owns goes to Cordova. A JSONException there counts as
      // not handled.
      boolean handled = BridgeResults.onRequestPermissionsResult(bridge, requestCode, permissions, grantResults);

      if (!handled) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    if (bridge != null) {
      bridge.onRestart();
      Logger.debug("App restarted");
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (bridge != null) {
      // Marks the app active. onStop clears this only once every start has been matched by a stop.
      bridge.getApp().fireStatusChange(true);
      bridge.onResume();
      Logger.debug("App resumed");
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (bridge != null) {
      // State is persisted only when the plugin returns a bundle. Otherwise nothing about the
      // call is kept.
      bridge.saveInstanceState(outState);
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Counts starts so that overlapping start/stop pairs keep the app marked active until the last
    // stop.
    startCount++;
    if (bridge != null) {
      bridge.onStart();
      Logger.debug("App started");
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (bridge == null) return;
    // Clamped at 0 so an unmatched stop cannot drive the count negative.
    startCount = Math.max(0, startCount - 1);
    if (startCount == 0) {
      bridge.getApp().fireStatusChange(false);
    }
    bridge.onStop();
    Logger.debug("App stopped");
  }

}
