/*
 * Checks the notification helpers under Robolectric against the real Capacitor storage and
 * manager: parsing a call's notifications and rejecting bad ones, moving legacy preference entries
 * into the store, rescheduling stored notifications, and resolving sound names. Each test writes
 * SharedPreferences or assets directly, then inspects the store, the shadow AlarmManager or
 * broadcast PendingIntents. The store and the scheduler's manager share one NotificationStorage,
 * so what the scheduler saves appears in store.ids().
 */
package app.localnotifications.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.capacitorjs.plugins.localnotifications.LocalNotificationManager;
import com.capacitorjs.plugins.localnotifications.NotificationStorage;
import com.capacitorjs.plugins.localnotifications.TimedNotificationPublisher;
import com.getcapacitor.CapConfig;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsKtTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationStorage storage = new NotificationStorage(ctx);
    private final ScheduleStore store = new ScheduleStore(storage);
    private final NotificationScheduler scheduler = new NotificationScheduler(
        new LocalNotificationManager(storage, null, ctx, new CapConfig.Builder(ctx).create())
    );
    /**
     * One-slot holder that the overridden reject in call() fills with the error code and that
     * rejection() reads back.
     */
    private final String[] code = new String[1];

    @Test
    public void callNotificationsComeBackAsObjectsAndJson() throws Exception {
        // One notification with a repeating schedule and an attachment; the asserts check both the
        // parsed objects and the JSON rebuilt by notificationsToJson, so on.hour 8 must survive
        // the round trip.
        ArrayList<LocalNotification> list = NotificationUtilsKt.getNotificationsFromCall(
            call("[{\"id\":7,\"title\":\"T\",\"schedule\":{\"every\":\"day\",\"on\":{\"hour\":8}},"
                + "\"attachments\":[{\"id\":\"a\",\"url\":\"res://logo.png\"}]}]")
        );
        assertEquals(Integer.valueOf(7), list.get(0).id);
        assertEquals("res://logo.png", list.get(0).attachments.get(0).getUrl());
        JSONObject json = NotificationUtilsKt.notificationsToJson(list).getJSONArray("notifications").getJSONObject(0);
        assertEquals("T", json.getString("title"));
        assertEquals(8, json.getJSONObject("schedule").getJSONObject("on").getInt("hour"));
    }

    @Test
    public void eachBadInputIsRejectedWithItsOwnError() throws Exception {
        // Each case trips a different check: no notifications key, a missing id, an id one past
        // Integer.MAX_VALUE, and an at string the date parser rejects.
        assertEquals("INVALID_NOTIFICATIONS_ARRAY", rejection(null));
        assertEquals("INVALID_JSON", rejection("[{\"title\":\"no id\"}]"));
        assertEquals("IDENTIFIER_NOT_INT", rejection("[{\"id\":2147483648}]"));
        assertEquals("INVALID_DATE_FORMAT", rejection("[{\"id\":1,\"schedule\":{\"at\":\"2030-01-02T03:04:05Z\"}}]"));
    }

    @Test
    public void legacyNotificationsThatCanStillFireMoveToTheStore() {
        // Entry 1 fires an hour ahead, 2 repeats daily, 3 was due an hour ago (future minus two
        // hours), and 4 has no trigger; only 1 and 2 can still fire.
        long future = System.currentTimeMillis() + 3600_000;
        prefs("NOTIFICATION_ID").edit()
            .putString("1", "{\"id\":1,\"text\":\"a\",\"trigger\":{\"at\":" + future + "}}")
            .putString("2", "{\"id\":2,\"trigger\":{\"every\":\"day\"}}")
            .putString("3", "{\"id\":3,\"trigger\":{\"at\":" + (future - 7200_000) + "}}")
            .putString("4", "{\"id\":4}")
            .commit();
        // A pid entry for id 1, which the migration must clear along with the id entries.
        prefs("NOTIFICATION_PID").edit().putInt("1", 9).commit();
        NotificationUtilsKt.migrateLegacyNotifications(ctx, store, scheduler);
        // Both live entries land in the store and each gets an alarm whose request code is its id,
        // while both legacy preference files end up empty.
        assertEquals(Set.of("1", "2"), new HashSet<>(store.ids()));
        assertEquals(Set.of(1, 2), alarmIds());
        assertTrue(prefs("NOTIFICATION_ID").getAll().isEmpty() && prefs("NOTIFICATION_PID").getAll().isEmpty());
    }

    @Test
    public void restoreReschedulesLiveStoredNotificationsThatHaveNoAlarm() {
        // past is left without its closing brace so that case 2 can append repeats and case 3 can
        // simply close it.
        String future = "{\"at\":\"" + iso(System.currentTimeMillis() + 3600_000) + "\"}";
        String past = "{\"at\":\"" + iso(System.currentTimeMillis() - 3600_000) + "\"";
        // 1 is due later, 2 is past but repeats, 3 is past and one-time, 4 is cancelled, 5 has no
        // schedule, and 6 is due later but gets a timer intent beforehand.
        prefs("NOTIFICATION_STORE").edit()
            .putString("1", stored(1, future))
            .putString("2", stored(2, past + ",\"repeats\":true}"))
            .putString("3", stored(3, past + "}"))
            .putString("4", stored(4, future).replace("{\"id\"", "{\"cancelled\":true,\"id\""))
            .putString("5", "{\"id\":5}")
            .putString("6", stored(6, future))
            .commit();
        // Creating the broadcast PendingIntent for id 6 first makes it count as already scheduled,
        // which is why only id 1 gets a new alarm.
        timer(6, 0);
        NotificationUtilsKt.restoreScheduledNotifications(ctx, store, scheduler);
        assertEquals(Set.of(1), alarmIds());
        // Entry 2 still has a timer PendingIntent though it is not among the alarms counted above,
        // while 3 to 5 have none; FLAG_NO_CREATE only looks up an existing intent.
        assertTrue(timer(2, PendingIntent.FLAG_NO_CREATE) != null);
        for (int id = 3; id <= 5; id++) {
            assertNull(timer(id, PendingIntent.FLAG_NO_CREATE));
        }
    }

    @Test
    public void soundIsARawResourceOrASharedCopyOfAnAssetOrNull() throws Exception {
        // A zip registered with addAssetPath supplies www assets: bell.mp3 with no bytes and
        // chime__v2.ogg holding the single byte 7.
        File apk = new File(ctx.getCacheDir(), "sounds.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/www/bell.mp3"));
            zip.putNextEntry(new ZipEntry("assets/www/chime__v2.ogg"));
            zip.write(7);
        }
        ctx.getAssets().addAssetPath(apk.getPath());
        // A res/ path maps to a raw resource URI named by the file's base name without its
        // extension.
        assertEquals("android.resource://com.obderix.sabt/raw/isrg_root_x1", sound("res/isrg_root_x1.wav"));
        String provider = "content://com.obderix.sabt.localnotifications.fileprovider/ln_sounds_external/";
        // Lookup ignores case and the sounds/ prefix, and chime.ogg finds chime__v2.ogg; matched
        // assets are copied into ln_sounds under external files and served through the file
        // provider.
        assertEquals(provider + "bell.mp3", sound("sounds/BELL.mp3"));
        assertEquals(provider + "chime__v2.ogg", sound("chime.ogg"));
        // The copy holds the one byte written to the zip entry.
        assertEquals(1, new File(ctx.getExternalFilesDir(null), "ln_sounds/chime__v2.ogg").length());
        // No asset matches chime with a .wav extension, so the result is null.
        assertNull(NotificationUtilsKt.resolveSoundUri(ctx, "chime.wav"));
    }

    private String sound(String name) {
        return String.valueOf(NotificationUtilsKt.resolveSoundUri(ctx, name));
    }

    /**
     * Builds a real PluginCall whose reject records only the error code; with null input the
     * notifications key is left out.
     */
    private PluginCall call(String notifications) throws Exception {
        JSObject data = new JSObject();
        if (notifications != null) {
            data.put("notifications", new JSArray(notifications));
        }
        return new PluginCall(null, "LocalNotifications", "-1", "schedule", data) {
            @Override
            public void reject(String msg, String code, Exception ex, JSObject data) {
                NotificationUtilsKtTest.this.code[0] = code;
            }
        };
    }

    private String rejection(String notifications) throws Exception {
        // A rejected call must also make getNotificationsFromCall return null.
        assertNull(NotificationUtilsKt.getNotificationsFromCall(call(notifications)));
        return code[0];
    }

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, 0);
    }

    private static String stored(int id, String schedule) {
        return "{\"id\":" + id + ",\"schedule\":" + schedule + "}";
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * Rebuilds the timer's request shape, with the id as request code and
     * TimedNotificationPublisher as target; FLAG_NO_CREATE finds an existing timer, while flags 0
     * creates one.
     */
    private PendingIntent timer(int id, int flags) {
        Intent intent = new Intent(ctx, TimedNotificationPublisher.class);
        return PendingIntent.getBroadcast(ctx, id, intent, flags | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Collects the request codes of all alarms the shadow AlarmManager holds, which the tests
     * compare with notification ids.
     */
    private Set<Integer> alarmIds() {
        Set<Integer> ids = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        return ids;
    }
}
