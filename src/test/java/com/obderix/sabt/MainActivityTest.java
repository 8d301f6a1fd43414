/*
 * Runs MainActivity under Robolectric with a shadow service worker controller and drives the
 * Capacitor bridge as the page would: startup and built-in plugins, App state events, activity
 * results routed by request code, and a pending call kept across recreation. ResultProbe is
 * registered per test by adding it to pluginClasses before create.
 */
package com.obderix.sabt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowServiceWorkerController.class)
public class MainActivityTest {

    /** A plugin that starts an activity for a result under a legacy request code. */
    @CapacitorPlugin(name = "ResultProbe", requestCodes = { 7 })
    public static class ResultProbe extends Plugin {
        // Static so the test can read what restoreState received in a later activity instance; it
        // is reset before use.
        static Bundle restored;

        @PluginMethod
        public void pick(PluginCall call) {
            // Starting for a result saves the call with the plugin, which is what getSavedCall
            // reads when the result arrives.
            startActivityForResult(call, new Intent(Intent.ACTION_PICK), 7);
        }

        @Override
        protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
            // Resolves the saved call with its original options plus the result code; RESULT_OK
            // arrives as -1.
            getSavedCall().resolve(getSavedCall().getData().put("resultCode", resultCode));
        }

        @Override
        protected Bundle saveInstanceState() {
            Bundle state = new Bundle();
            state.putString("kept", "yes");
            return state;
        }

        @Override
        protected void restoreState(Bundle state) {
            restored = state;
        }
    }

    private static ActivityController<MainActivity> launchWithProbe(Bundle saved) {
        AppHost.launch().pause().stop().destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The probe must be in pluginClasses before create, when the bridge is built.
        controller.get().pluginClasses.add(ResultProbe.class);
        // The same Bundle goes to create and postCreate, so a recreated activity sees the saved
        // state in both.
        return controller.create(saved).start().postCreate(saved).resume().visible();
    }

    @Test
    public void startsTheBridgeAndAnswersThePage() throws Exception {
        MainActivity activity = AppHost.launch().get();

        assertTrue(shadowOf(activity.bridge.getWebView()).getLastLoadedUrl().startsWith("https://localhost"));
        for (String plugin : new String[] { "SabtNearby", "SabtPrinter", "App" }) {
            assertNotNull(plugin, activity.bridge.getPlugin(plugin));
        }
        // getState answers through evaluated JavaScript that carries callback id 41 and isActive
        // true.
        String answer = AppHost.call(activity, "41", "App", "getState", "{}");
        assertTrue(answer, answer.contains("\"callbackId\":\"41\"") && answer.contains("\"isActive\":true"));
    }

    @Test
    public void resumeAndStopReachThePageAsAppStateChange() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        AppHost.call(activity, "5", "App", "addListener", "{\"eventName\":\"appStateChange\"}");

        // Pausing and stopping sends appStateChange to listener callback 5 with isActive false;
        // settle lets the plugin thread deliver it.
        controller.pause().stop();
        AppHost.settle(activity);
        String event = shadowOf(activity.bridge.getWebView()).getLastEvaluatedJavascript();
        assertTrue(event, event.contains("\"callbackId\":\"5\"") && event.contains("\"isActive\":false"));

        // After the restart, getState reports the app as active again.
        controller.restart().start().resume();
        String state = AppHost.call(activity, "6", "App", "getState", "{}");
        assertTrue(state, state.contains("\"isActive\":true"));
    }

    @Test
    public void anActivityResultGoesToThePluginThatOwnsItsRequestCode() throws Exception {
        MainActivity activity = launchWithProbe(null).get();
        AppHost.call(activity, "9", "ResultProbe", "pick", "{\"what\":\"photo\"}");

        // Request code 7 reaches ResultProbe, whose resolved data carries RESULT_OK as -1.
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        AppHost.settle(activity);

        String answer = shadowOf(activity.bridge.getWebView()).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"callbackId\":\"9\"") && answer.contains("\"resultCode\":-1"));
    }

    @Test
    public void aPendingCallSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> first = launchWithProbe(null);
        AppHost.call(first.get(), "3", "ResultProbe", "pick", "{\"what\":\"photo\"}");
        Bundle saved = new Bundle();
        // The saved Bundle carries the plugin's state and the pending call across destroy.
        first.saveInstanceState(saved);
        first.pause().stop().destroy();

        ResultProbe.restored = null;
        MainActivity second = launchWithProbe(saved).get();
        // restoreState receives the bundle that saveInstanceState wrote.
        assertEquals("yes", ResultProbe.restored.getString("kept"));

        // After recreation the saved call is still found, with its original options; its callback
        // id comes back as -1 rather than 3.
        second.onActivityResult(7, Activity.RESULT_CANCELED, new Intent());
        ResultProbe probe = (ResultProbe) second.bridge.getPlugin("ResultProbe").getInstance();
        assertEquals("photo", probe.getSavedCall().getString("what"));
        assertEquals("-1", probe.getSavedCall().getCallbackId());
    }
}
