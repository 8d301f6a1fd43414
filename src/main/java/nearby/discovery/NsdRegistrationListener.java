/*
 * Only a failed registration produces output: a warning with the error code. Success and
 * unregistration callbacks do nothing.
 */
package nearby.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Logs failed service registrations; other registration events are ignored.
 */
public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
    @Override
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
    }

    @Override
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // The listener holds no plugin reference, so this failure is logged only and no event is
        // emitted.
        Log.w("SabtNearby", "announce failed " + errorCode);
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }
}
