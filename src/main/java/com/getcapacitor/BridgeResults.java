package com.getcapacitor;

import android.content.Intent;

/**
 * The app's way to Bridge's request-code hand-off, which Capacitor keeps to its own package.
 */
public final class BridgeResults {

    private BridgeResults() {}

    public static boolean onActivityResult(Bridge bridge, int requestCode, int resultCode, Intent data) {
        return bridge.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean onRequestPermissionsResult(Bridge bridge, int requestCode, String[] permissions, int[] grantResults) {
        return bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
