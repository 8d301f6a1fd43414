/*
 * Handles the outcome of one queued NSD resolution. A resolved service with a known host becomes a
 * "found" event carrying name, address, port and device id. Whether it resolves or fails, the
 * plugin's resolving marker is cleared and the plugin continues with its queue.
 */
package nearby.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.getcapacitor.JSObject;
import com.obderix.sabt.nearby.SabtNearbyPlugin;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Reports resolved services to the plugin, then lets it resolve the next pending service.
 */
public final class NsdResolveListener implements NsdManager.ResolveListener {
    public final SabtNearbyPlugin plugin;

    public NsdResolveListener(SabtNearbyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        releaseResolver();
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        final InetAddress host = serviceInfo.getHost();

        if (host != null) {
            JSObject data = new JSObject();
            data.put("name", serviceInfo.getServiceName());
            data.put("host", host.getHostAddress());
            data.put("port", serviceInfo.getPort());

            // The "d" attribute carries the device id as UTF-8 bytes; if it is absent, the event
            // sends an empty string.
            byte[] record = serviceInfo.getAttributes().get("d");

            data.put("deviceId", record == null ? "" : new String(record, StandardCharsets.UTF_8));

            plugin.notifyListeners("found", data);
        }

        // Runs even when the host is null, so a service without an address still frees the slot
        // for the next one.
        releaseResolver();
    }

    public final void releaseResolver() {
        // Clears the in-progress marker while holding the queue's monitor, then asks the plugin to
        // continue after releasing it.
        synchronized (SabtNearbyPlugin.resolveQueue(plugin)) {
            SabtNearbyPlugin.clearResolving(plugin);
        }

        SabtNearbyPlugin.continueResolving(plugin);
    }
}
