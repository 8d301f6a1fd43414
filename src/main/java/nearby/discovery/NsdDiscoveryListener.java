/*
 * Turns NsdManager discovery callbacks into plugin events. A failed start emits "findFailed" with
 * the error code, and a lost service emits "lost" with its name. Found services go to the plugin's
 * resolve queue rather than out as events. Stop failures and start or stop notices do nothing.
 */
package nearby.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.getcapacitor.JSObject;
import com.obderix.sabt.nearby.SabtNearbyPlugin;

/**
 * Forwards NSD discovery events to the plugin.
 */
public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final SabtNearbyPlugin plugin;

    public NsdDiscoveryListener(SabtNearbyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        JSObject data = new JSObject();
        data.put("code", errorCode);
        plugin.notifyListeners("findFailed", data);
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        // Host and port are only known after resolution, so the service is queued with the plugin,
        // which reports it once resolved.
        SabtNearbyPlugin.enqueueResolve(this.plugin, serviceInfo);
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        JSObject data = new JSObject();
        data.put("name", serviceInfo.getServiceName());
        plugin.notifyListeners("lost", data);
    }
}
