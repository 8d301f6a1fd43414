/*
 * Converts local notifications between the plugin's JSON shape and LocalNotification objects,
 * turns sound names into playable URIs, and re-registers stored schedules.
 * getNotificationsFromCall validates a call's array and passes each entry to notificationFromJson.
 * notificationsToJson does the reverse for a list. migrateLegacyNotifications reads the old
 * "NOTIFICATION_ID" preferences, rebuilds each entry in the current JSON format through
 * notificationFromLegacyJson, schedules it with rescheduleNotification, and then wipes both legacy
 * preference files. restoreScheduledNotifications walks the ScheduleStore and reschedules only
 * entries that have no pending broadcast. resolveSoundUri checks raw resources first, then assets,
 * copying any asset match to local storage behind a FileProvider.
 */
package app.localnotifications.helpers;

import helpers.NotificationIntents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.capacitorjs.plugins.localnotifications.LocalNotificationAttachment;
import com.capacitorjs.plugins.localnotifications.TimedNotificationPublisher;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.PluginCall;

import util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import checks.Checks;
import kotlin.io.CloseableKt;
import text.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static, and the class is abstract, so it cannot be instantiated directly.
 */
public abstract class NotificationUtilsKt {
    /**
     * Asset subfolders that resolveSoundUri searches in this order; the first folder holding a
     * match wins, so "public" takes precedence over "www".
     */
    public static final String[] assetFolders = new String[]{"public", "www"};

    /**
     * Keeps only the text after the last '/' and then drops everything from the last '.' onward;
     * for example "sounds/alert.v2.wav" becomes "alert.v2.wav" and then "alert.v2". The slash step
     * runs first, so "a.b/c" gives "c". The result is the name used for the raw-resource lookup.
     */
    public static String stripSoundPath(String str) {
        Checks.checkNotNullParameter("sound", str);
        if (Strings.contains(str, "/")) {
            str = str.substring(Strings.lastIndexOf(str, '/') + 1);
            Checks.checkNotNullExpressionValue("substring(...)", str);
        }
        if (Strings.contains(str, ".")) {
            str = str.substring(0, Strings.lastIndexOf(str, '.'));
            Checks.checkNotNullExpressionValue("substring(...)", str);
        }
        return str;
    }

    /**
     * Builds {"notifications": [...]} containing a subset of each notification's fields. The
     * schedule object is written only when a schedule exists. sound, badge and foreground are
     * written only when they are non-null, so absent values stay out of the output rather than
     * appearing as defaults.
     */
    public static JSObject notificationsToJson(ArrayList<LocalNotification> list) {
        JSObject jSObject = new JSObject();
        JSArray jSArray = new JSArray();
        for (LocalNotification localNotification : list) {
            JSObject jSObject2 = new JSObject();
            jSObject2.put("id", (Object) localNotification.id);
            jSObject2.put("title", localNotification.title);
            jSObject2.put("body", localNotification.body);
            NotificationSchedule notificationSchedule = localNotification.schedule;
            if (notificationSchedule != null) {
                JSObject jSObject3 = new JSObject();
                jSObject3.put("at", (Object) notificationSchedule.at);
                jSObject3.put("every", notificationSchedule.every);
                jSObject3.put("count", notificationSchedule.count);
                // source is the raw schedule JSON stored by notificationFromJson, so "on" is
                // echoed back exactly as it was given rather than rebuilt from the parsed
                // CalendarMatch.
                JSObject jSObject4 = notificationSchedule.source;
                JSObject jSObject5 = null;
                try {
                    // keeps the JSONException catch below legal
                    if (false) {
                        throw (JSONException) null;
                    }
                    jSObject5 = jSObject4.getJSObject("on", null);
                } catch (JSONException unused) {
                }
                jSObject3.put("on", (Object) jSObject5);
                // A null repeats value is reported as false; only an explicit true gives true.
                jSObject3.put("repeats", Checks.areEqual((Object) notificationSchedule.repeats, (Object) true));
                jSObject2.put("schedule", (Object) jSObject3);
            }
            jSObject2.put("extra", (Object) localNotification.extra);
            String str = localNotification.sound;
            if (str != null) {
                jSObject2.put("sound", str);
            }
            Integer num = localNotification.badge;
            if (num != null) {
                jSObject2.put("badge", num.intValue());
            }
            Boolean bool = localNotification.foreground;
            if (bool != null) {
                jSObject2.put("foreground", bool.booleanValue());
            }
            jSObject2.put("isExactNotification", localNotification.isExactNotification);
            jSObject2.put("isExactMandatory", localNotification.isExactMandatory);
            jSArray.put((Object) jSObject2);
        }
        jSObject.put("notifications", (Object) jSArray);
        return jSObject;
    }

    /**
     * Reads every supported key with a fallback, so only a malformed "at" string can throw here
     * (as ParseException). The whole input is also kept as text in source. Defaults when a key is
     * absent: autoCancel true, isExactNotification true, groupSummary, ongoing, isExactMandatory,
     * cancelled and allowWhileIdle false, and schedule count 1.
     */
    public static LocalNotification notificationFromJson(JSObject jSObject) throws ParseException {
        boolean z;
        LocalNotification localNotification = new LocalNotification();
        // These presets match the fallbacks applied further down, so the defaults are the same
        // whether or not the later reads find their keys.
        localNotification.autoCancel = true;
        localNotification.isExactNotification = true;
        localNotification.source = jSObject.toString();
        localNotification.id = jSObject.getInteger("id", null);
        localNotification.body = jSObject.getString("body", null);
        localNotification.largeBody = jSObject.getString("largeBody", null);
        localNotification.summaryText = jSObject.getString("summaryText", null);
        localNotification.actionTypeId = jSObject.getString("actionTypeId", null);
        localNotification.group = jSObject.getString("group", null);
        localNotification.sound = jSObject.getString("sound", null);
        localNotification.title = jSObject.getString("title", null);
        localNotification.smallIcon = ResourceUtils.resolveIcon(jSObject.getString("smallIcon", null));
        localNotification.largeIcon = ResourceUtils.resolveIcon(jSObject.getString("largeIcon", null));
        localNotification.iconColor = jSObject.getString("iconColor", null);
        // A missing or non-array "attachments" leaves an empty list rather than null. Entries that
        // are not objects are skipped. An object without usable options still produces an
        // attachment that has only its id and url set.
        ArrayList arrayList = new ArrayList();
        JSONArray jsonArrayNullable = null;
        try {
            jsonArrayNullable = jSObject.getJSONArray("attachments");
        } catch (Exception unused) {
        }
        if (jsonArrayNullable != null) {
            int length = jsonArrayNullable.length();
            for (int i = 0; i < length; i++) {
                LocalNotificationAttachment attachment = new LocalNotificationAttachment();
                JSONObject jSONObject = null;
                try {
                    jSONObject = jsonArrayNullable.getJSONObject(i);
                } catch (JSONException unused2) {
                }
                if (jSONObject != null) {
                    JSObject jSObject2 = null;
                    try {
                        // keeps the JSONException catch below legal
                        if (false) {
                            throw (JSONException) null;
                        }
                        jSObject2 = JSObject.fromJSONObject(jSONObject);
                    } catch (JSONException unused3) {
                    }
                    if (jSObject2 != null) {
                        attachment.setId(jSObject2.getString("id", null));
                    }
                    if (jSObject2 != null) {
                        attachment.setUrl(jSObject2.getString("url", null));
                    }
                    if (jSObject2 != null) {
                        try {
                            attachment.setOptions(jSObject2.getJSONObject("options"));
                        } catch (JSONException unused4) {
                        }
                    }
                    arrayList.add(attachment);
                }
            }
        }
        localNotification.attachments = arrayList;
        Boolean bool = jSObject.getBoolean("groupSummary", false);
        localNotification.groupSummary = bool != null ? bool.booleanValue() : false;
        localNotification.channelId = jSObject.getString("channelId", null);
        JSObject jSObject3 = null;
        try {
            // keeps the JSONException catch below legal
            if (false) {
                throw (JSONException) null;
            }
            jSObject3 = jSObject.getJSObject("schedule", null);
        } catch (JSONException unused5) {
        }
        // A schedule is created only when "schedule" is an object; otherwise the schedule stays
        // unset, and restoreScheduledNotifications will ignore this notification.
        if (jSObject3 != null) {
            NotificationSchedule notificationSchedule = new NotificationSchedule();
            // count starts at 1 and is then overwritten by the "count" key, which also falls back
            // to 1.
            notificationSchedule.count = 1;
            notificationSchedule.source = jSObject3;
            notificationSchedule.every = jSObject3.getString("every", null);
            Integer num = jSObject3.getInteger("count", 1);
            notificationSchedule.count = num != null ? num.intValue() : 1;
            notificationSchedule.repeats = jSObject3.getBoolean("repeats", null);
            String string = jSObject3.getString("at", null);
            if (string != null) {
                // The pattern needs milliseconds and a literal 'Z' and is read as UTC; a string
                // such as one without the ".SSS" part throws ParseException, which
                // getNotificationsFromCall reports as INVALID_DATE_FORMAT.
                // notificationFromLegacyJson writes "at" in the same pattern.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = simpleDateFormat.parse(string);
                notificationSchedule.at = date;
            }
            JSObject jSObject4 = null;
            try {
                // keeps the JSONException catch below legal
                if (false) {
                    throw (JSONException) null;
                }
                jSObject4 = jSObject3.getJSObject("on", null);
            } catch (JSONException unused6) {
            }
            // Any calendar field missing from "on" stays null in the CalendarMatch.
            if (jSObject4 != null) {
                CalendarMatch calendarMatch = new CalendarMatch();
                calendarMatch.year = jSObject4.getInteger("year", null);
                calendarMatch.month = jSObject4.getInteger("month", null);
                calendarMatch.day = jSObject4.getInteger("day", null);
                calendarMatch.weekday = jSObject4.getInteger("weekday", null);
                calendarMatch.hour = jSObject4.getInteger("hour", null);
                calendarMatch.minute = jSObject4.getInteger("minute", null);
                calendarMatch.second = jSObject4.getInteger("second", null);
                notificationSchedule.on = calendarMatch;
            }
            Boolean bool2 = jSObject3.getBoolean("allowWhileIdle", false);
            notificationSchedule.allowWhileIdle = bool2 != null ? bool2.booleanValue() : false;
            localNotification.schedule = notificationSchedule;
        }
        try {
            // A JSON null for "extra" is treated the same as a missing key.
            localNotification.extra = jSObject.has("extra") && !jSObject.isNull("extra") ? jSObject.get("extra") : null;
        } catch (JSONException e) {
            // passed on unchecked; callers only handle ParseException
            throw sneakyThrow(e);
        }
        Boolean bool3 = jSObject.getBoolean("ongoing", false);
        localNotification.ongoing = bool3 != null ? bool3.booleanValue() : false;
        Boolean bool4 = jSObject.getBoolean("autoCancel", true);
        localNotification.autoCancel = bool4 != null ? bool4.booleanValue() : true;
        // badge and foreground are assigned only when their keys exist, so otherwise they stay
        // null and notificationsToJson leaves them out.
        if (jSObject.has("badge")) {
            localNotification.badge = jSObject.getInteger("badge", null);
        }
        if (jSObject.has("foreground")) {
            localNotification.foreground = jSObject.getBoolean("foreground", false);
        }
        Boolean bool5 = jSObject.getBoolean("isExactNotification", true);
        if (bool5 != null) {
            z = bool5.booleanValue();
        } else {
            z = true;
        }
        localNotification.isExactNotification = z;
        Boolean bool6 = jSObject.getBoolean("isExactMandatory", false);
        localNotification.isExactMandatory = bool6 != null ? bool6.booleanValue() : false;
        Boolean bool7 = jSObject.getBoolean("cancelled", false);
        localNotification.cancelled = bool7 != null ? bool7.booleanValue() : false;
        // The list is assigned only after every element has been read, so a failure partway
        // through, or a missing key, leaves inboxList unset instead of partly filled.
        try {
            JSONArray jsonArrayNullable2 = jSObject.getJSONArray("inboxList");
            if (jsonArrayNullable2 != null) {
                ArrayList arrayList2 = new ArrayList();
                int length2 = jsonArrayNullable2.length();
                for (int i2 = 0; i2 < length2; i2++) {
                    arrayList2.add(jsonArrayNullable2.getString(i2));
                }
                localNotification.inboxList = arrayList2;
            }
        } catch (Exception unused7) {
        }
        return localNotification;
    }

    /**
     * Returns null right after rejecting the call on the first problem, so a single bad entry
     * fails the whole batch; callers must check for null and must not resolve the call again.
     * Rejection order per call: no array gives INVALID_NOTIFICATIONS_ARRAY, an unreadable array
     * gives INVALID_NOTIFICATION_FORMAT, and for each entry a missing or non-numeric id gives
     * INVALID_JSON, an id outside int range gives IDENTIFIER_NOT_INT, and a bad "at" gives
     * INVALID_DATE_FORMAT.
     */
    public static ArrayList getNotificationsFromCall(PluginCall pluginCall) {
        Checks.checkNotNullParameter("call", pluginCall);
        JSArray array = pluginCall.getArray("notifications");
        if (array == null) {
            PluginError.INVALID_NOTIFICATIONS_ARRAY.reject(pluginCall);
            return null;
        }
        ArrayList arrayList = new ArrayList(array.length());
        List list;
        try {
            // keeps the JSONException catch below legal
            if (false) {
                throw (JSONException) null;
            }
            list = array.toList();
        } catch (JSONException unused) {
            PluginError.INVALID_NOTIFICATION_FORMAT.reject(pluginCall);
            return null;
        }
        for (Object item : list) {
            JSONObject jSONObject = (JSONObject) item;
            JSObject fromJSONObject;
            try {
                // The id is read as a long so that out-of-range values are caught here; for
                // example 3000000000 exceeds 2147483647 and is rejected before
                // notificationFromJson reads it with getInteger.
                long j = jSONObject.getLong("id");
                if (j > 2147483647L || j < -2147483648L) {
                    PluginError.IDENTIFIER_NOT_INT.reject(pluginCall);
                    return null;
                }
                fromJSONObject = JSObject.fromJSONObject(jSONObject);
            } catch (JSONException e) {
                PluginError.INVALID_JSON.reject(pluginCall, e);
                return null;
            }
            try {
                arrayList.add(notificationFromJson(fromJSONObject));
            } catch (ParseException e) {
                PluginError.INVALID_DATE_FORMAT.reject(pluginCall, e);
                return null;
            }
        }
        return arrayList;
    }

    /**
     * Migrates each legacy entry at most once. Values that are not strings, strings that are not
     * valid JSON, and entries that convert to null (no id, or a one-shot time already past) are
     * skipped silently. Conversion exceptions are logged and the entry is skipped. An empty
     * "NOTIFICATION_ID" file returns early and leaves "NOTIFICATION_PID" as it is.
     */
    public static void migrateLegacyNotifications(Context context, ScheduleStore scheduleStore, NotificationScheduler notificationScheduler) {
        SharedPreferences legacyIds = context.getSharedPreferences("NOTIFICATION_ID", 0);
        Map legacyEntries = legacyIds.getAll();
        if (legacyEntries.isEmpty()) {
            return;
        }
        Iterator it = legacyEntries.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            String str = (String) entry.getKey();
            Object value = entry.getValue();
            String jsonStr = value instanceof String ? (String) value : null;
            if (jsonStr != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException unused) {
                }
                if (jsonObject != null) {
                    LocalNotification localNotification = null;
                    try {
                        localNotification = notificationFromLegacyJson(jsonObject);
                    } catch (Exception e) {
                        Logger.error(Logger.tags("LN"), "Skipping unreadable legacy notification " + str + ": " + e.getMessage(), null);
                    }
                    if (localNotification != null) {
                        rescheduleNotification(scheduleStore, notificationScheduler, localNotification);
                    }
                }
            }
        }
        // Both files are cleared after the loop whatever each entry's outcome, so skipped or
        // failed entries are not retried on a later run.
        legacyIds.edit().clear().apply();
        context.getSharedPreferences("NOTIFICATION_PID", 0).edit().clear().apply();
    }

    /**
     * Reschedules a stored notification only if its key parses as an int (that int is the
     * PendingIntent request code), it has a schedule, it is not cancelled, and it is either
     * recurring or not yet delivered. Notifications that still have a registered alarm are left
     * alone, so calling this repeatedly does not create duplicates.
     */
    public static void restoreScheduledNotifications(Context context, ScheduleStore scheduleStore, NotificationScheduler notificationScheduler) {
        Iterator it = scheduleStore.ids().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            Integer numIntOrNull = Strings.toIntOrNull(str);
            if (numIntOrNull != null) {
                int iIntValue = numIntOrNull.intValue();
                LocalNotification localNotification = scheduleStore.get(str);
                if (localNotification != null) {
                    NotificationSchedule notificationSchedule = localNotification.schedule;
                    if (notificationSchedule != null && !localNotification.cancelled && (notificationSchedule.isRecurring() || !localNotification.isDelivered())) {
                        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an
                        // intent when no matching PendingIntent exists. Matching uses the request
                        // code and the intent's component, not its extras, so a null result means
                        // no alarm is pending for this id. On Android 12 (API level 31) and later
                        // a mutability flag is required, so FLAG_MUTABLE is added.
                        if (PendingIntent.getBroadcast(context, iIntValue, new Intent(context, TimedNotificationPublisher.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE) == null) {
                            rescheduleNotification(scheduleStore, notificationScheduler, localNotification);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name or when nothing matches. It first tries a raw resource
     * named by stripSoundPath; for example "sounds/chime.mp3" looks up raw "chime", and
     * getIdentifier returns 0 when there is none. Otherwise it splits the file name at the last
     * '.' into a base and an extension and searches each asset folder, first for an exact
     * case-insensitive file name and then for names of the form base__anything.extension.
     */
    public static Uri resolveSoundUri(Context context, String str) {
        String strSubstring;
        String strSubstring2;
        if (str == null || str.length() == 0) {
            return null;
        }
        String strStripSoundPath = stripSoundPath(str);
        if (context.getResources().getIdentifier(strStripSoundPath, "raw", context.getPackageName()) != 0) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + strStripSoundPath);
        }
        String str2 = str;
        if (Strings.contains(str, "/")) {
            strSubstring = str.substring(Strings.lastIndexOf(str2, '/') + 1);
            Checks.checkNotNullExpressionValue("substring(...)", strSubstring);
        } else {
            strSubstring = str2;
        }
        int iLastIndexOf = Strings.lastIndexOf(strSubstring, '.');
        if (iLastIndexOf >= 0) {
            strSubstring2 = strSubstring.substring(0, iLastIndexOf);
            Checks.checkNotNullExpressionValue("substring(...)", strSubstring2);
        } else {
            strSubstring2 = strSubstring;
        }
        if (iLastIndexOf >= 0) {
            str2 = strSubstring.substring(iLastIndexOf + 1);
            Checks.checkNotNullExpressionValue("substring(...)", str2);
        } else {
            // With no dot, the extension is empty and the base is the whole file name; only the
            // exact-name search is then possible, because the pattern step below requires an
            // extension.
            str2 = "";
        }
        AssetManager assets = context.getAssets();
        String strConcat = null;
        for (String str3 : assetFolders) {
            String[] strArrList = null;
            try {
                // A folder that cannot be listed is skipped, and the search continues with the
                // next one.
                strArrList = assets.list(str3);
            } catch (Exception unused) {
            }
            if (strArrList != null) {
                int length = strArrList.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        strConcat = null;
                        break;
                    }
                    String str4 = strArrList[i];
                    if (str4 != null && str4.equalsIgnoreCase(strSubstring)) {
                        strConcat = str4;
                        break;
                    }
                    i++;
                }
                if (strConcat == null) {
                    boolean z = str2.length() > 0;
                    strConcat = null;
                    if (z) {
                        String strQuote = Pattern.quote(strSubstring2);
                        Checks.checkNotNullExpressionValue("quote(...)", strQuote);
                        String strQuote2 = Pattern.quote(str2);
                        Checks.checkNotNullExpressionValue("quote(...)", strQuote2);
                        // Pattern.quote makes dots and other symbols in the name match literally.
                        // For "chime.mp3" the pattern matches "CHIME__x1.mp3" but not
                        // "chime.mp3.bak" or "chime__.mp3", because at least one character must
                        // follow the double underscore.
                        String str5 = "^" + strQuote + "__.+\\." + strQuote2 + "$";
                        Checks.checkNotNullParameter("pattern", str5);
                        Pattern patternCompile = Pattern.compile(str5, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        Checks.checkNotNullExpressionValue("compile(...)", patternCompile);
                        int length2 = strArrList.length;
                        int i2 = 0;
                        while (true) {
                            if (i2 < length2) {
                                strConcat = strArrList[i2];
                                Checks.checkNotNull(strConcat);
                                if (patternCompile.matcher(strConcat).matches()) {
                                    break;
                                }
                                i2++;
                            } else {
                                strConcat = null;
                                break;
                            }
                        }
                    }
                }
                if (strConcat != null) {
                    // The folder prefix is needed because AssetManager.open takes a path relative
                    // to the assets root, such as "public/chime.mp3".
                    strConcat = str3 + "/" + strConcat;
                }
                if (strConcat != null) {
                    break;
                }
            }
        }
        if (strConcat == null) {
            return null;
        }
        // The copy keeps only the asset's file name and is stored under ln_sounds in external app
        // storage, or in internal files when external storage is unavailable. A file of that name
        // that already exists is reused as is and not copied again.
        String strSubstring3 = strConcat.substring(Strings.lastIndexOf(strConcat, '/') + 1);
        Checks.checkNotNullExpressionValue("substring(...)", strSubstring3);
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        File file = new File(externalFilesDir, "ln_sounds");
        file.mkdirs();
        File file2 = new File(file, strSubstring3);
        if (!file2.exists()) {
            try {
                InputStream inputStreamOpen = assets.open(strConcat);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file2);
                    try {
                        Checks.checkNotNull(inputStreamOpen);
                        ResourceUtils.copy(inputStreamOpen, fileOutputStream);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                } catch (Throwable th) {
                    CloseableKt.closeFinally(inputStreamOpen, th);
                    throw th;
                }
                inputStreamOpen.close();
            } catch (Exception unused2) {
                // Any failure while opening or copying the asset gives null instead of a URI, and
                // a partial copy is removed so that a later call copies the asset again.
                file2.delete();
                return null;
            }
        }
        try {
            // The authority is the package name followed by ".localnotifications.fileprovider".
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, and that case is returned as null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".localnotifications.fileprovider", file2);
        } catch (IllegalArgumentException unused3) {
            return null;
        }
    }

    /**
     * The notification is added to the store only after the scheduler returns a non-null result,
     * so a scheduling failure leaves the store unchanged and only logs the id. Each step builds
     * its own intent from the same notification.
     */
    public static void rescheduleNotification(ScheduleStore scheduleStore, NotificationScheduler notificationScheduler, LocalNotification localNotification) {
        if (notificationScheduler.schedule(null, NotificationIntents.buildIntent(localNotification)) != null) {
            scheduleStore.add(NotificationIntents.buildIntent(localNotification));
        } else {
            Logger.error(Logger.tags("LN"), "Failed to (re)schedule migrated notification " + localNotification.id, null);
        }
    }

    /**
     * Returns null when the legacy object has no usable id, or when it has no non-empty
     * trigger.every and no trigger.at later than the current time. Otherwise it builds a
     * current-format JSON object and passes it to notificationFromJson, so both formats share one
     * parser and its defaults.
     */
    public static LocalNotification notificationFromLegacyJson(JSONObject jSONObject) throws ParseException, JSONException {
        String strOptString;
        Long lOptLong;
        if (!jSONObject.has("id") || jSONObject.isNull("id")) {
            return null;
        }
        // optInt gives 0 for an id that cannot be read as a number, and it truncates fractions;
        // for example 7.9 becomes 7.
        int iOptInt = jSONObject.optInt("id");
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("trigger");
        if (jSONObjectOptJSONObject != null) {
            strOptString = (jSONObjectOptJSONObject.has("every") && !jSONObjectOptJSONObject.isNull("every")) ? jSONObjectOptJSONObject.optString("every") : null;
            if (strOptString != null) {
                if (strOptString.length() <= 0) {
                    strOptString = null;
                }
            }
        } else {
            strOptString = null;
        }
        if (jSONObjectOptJSONObject != null) {
            // at is in epoch milliseconds; zero or negative values count as absent.
            lOptLong = (jSONObjectOptJSONObject.has("at") && !jSONObjectOptJSONObject.isNull("at")) ? Long.valueOf(jSONObjectOptJSONObject.optLong("at", 0L)) : null;
            if (lOptLong != null) {
                if (lOptLong.longValue() <= 0) {
                    lOptLong = null;
                }
            }
        } else {
            lOptLong = null;
        }
        JSObject jSObject = new JSObject();
        // A non-empty "every" takes priority over "at", so when both are present the one-shot time
        // is dropped and only the repeat interval carries over.
        if (strOptString != null) {
            jSObject.put("every", strOptString);
        } else {
            // A one-shot time that is already past, or equal to the current time, drops the whole
            // entry instead of firing it late.
            if (lOptLong == null || lOptLong.longValue() <= System.currentTimeMillis()) {
                return null;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            jSObject.put("at", simpleDateFormat.format(new Date(lOptLong.longValue())));
        }
        JSObject jSObject2 = new JSObject();
        jSObject2.put("id", iOptInt);
        // Legacy "text" becomes body. A missing title becomes a single space and a missing body
        // becomes an empty string, so both keys always exist in the rebuilt object.
        jSObject2.put("title", (jSONObject.has("title") && !jSONObject.isNull("title")) ? jSONObject.optString("title") : " ");
        jSObject2.put("body", (jSONObject.has("text") && !jSONObject.isNull("text")) ? jSONObject.optString("text") : "");
        Object objOpt = jSONObject.opt("sound");
        if ((objOpt instanceof String) && ((CharSequence) objOpt).length() > 0) {
            jSObject2.put("sound", (String) objOpt);
        }
        if (jSONObject.has("badge") && !jSONObject.isNull("badge")) {
            Object objOpt2 = jSONObject.opt("badge");
            if (objOpt2 instanceof Number) {
                jSObject2.put("badge", ((Number) objOpt2).intValue());
            }
        }
        if (jSONObject.has("data") && !jSONObject.isNull("data")) {
            Object obj = jSONObject.get("data");
            Checks.checkNotNullExpressionValue("get(...)", obj);
            // String data is parsed as JSON when possible, so "{\"k\":1}" becomes an object in
            // extra; if tokenizing throws, the original string is kept.
            if (obj instanceof String) {
                try {
                    obj = new JSONTokener((String) obj).nextValue();
                } catch (JSONException unused) {
                }
                Checks.checkNotNull(obj);
            }
            jSObject2.put("extra", obj);
        }
        jSObject2.put("schedule", (Object) jSObject);
        return notificationFromJson(jSObject2);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so
     * both give null; for example "12" gives 12, while "12.0" and "2147483648" give null.
     */
    public static Integer parseIntOrNull(String str) {
        try {
            return Integer.valueOf(Integer.parseInt(str));
        } catch (NumberFormatException unused) {
            return null;
        }
    }

    /**
     * Erasure makes the cast unchecked, so the checked exception is rethrown unchanged without
     * being declared. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(e)" so that the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
