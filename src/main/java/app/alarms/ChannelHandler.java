/*
 * Answers method-channel calls for the main activity, and the mode fixed at construction selects
 * one of three sets of methods. Mode 0 manages route alarms: it cancels the stored alarm list,
 * stores and schedules a new one, arms or cancels a 20-minute idle broadcast, and hands over a
 * pending alarm payload exactly once. Mode 1 reports the app's version code and launches an APK
 * install. Any other mode shares an image or text, preferring an installed WhatsApp package, or
 * picks a phone contact. These last three keep the Result in a field of the activity instead of
 * answering it at once.
 */
package app.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.content.FileProvider;

import com.jalravia.tracker_conductor.AlarmReceiver;
import com.jalravia.tracker_conductor.AlarmService;
import com.jalravia.tracker_conductor.IdleReceiver;
import com.jalravia.tracker_conductor.MainActivity;

import channels.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import channels.MethodCall;
import channels.MethodCallHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import scheduling.AlarmScheduler;


public final class ChannelHandler implements MethodCallHandler {

    public final int mode;
    public final MainActivity activity;

    public ChannelHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Checked exceptions from package lookups, file writes and JSON building are not caught here.
     * They leave this method without the Result being answered, so the caller sees the exception
     * rather than a reply.
     */
    @Override
    public final void onMethodCall(MethodCall call, Result result)
            throws PackageManager.NameNotFoundException, IOException, JSONException {
        switch (mode) {
            case 0: {
                switch (call.method) {
                    case "askPermissions":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // 77 is the request code passed to requestPermissions. TRUE is
                            // returned at once without waiting for the user's choice, and before
                            // Android 13 no request is made at all.
                            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 77);
                        }
                        result.success(Boolean.TRUE);
                        return;
                    case "schedule": {
                        // The arguments must be a List of Maps, or a ClassCastException is thrown.
                        // collectionSizeOrDefault uses the collection's size as the initial
                        // capacity when it is known, and 10 otherwise.
                        Iterable arguments = (List) call.arguments;
                        ArrayList<Map> alarmMaps = new ArrayList<>(
                                CollectionsKt.collectionSizeOrDefault(arguments, 10));
                        for (Object item : arguments) {
                            alarmMaps.add((Map) item);
                        }
                        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
                        // Cancel the previously stored alarms before replacing the list
                        JSONArray previous = AlarmScheduler.loadScheduledAlarms(activity);
                        int length = previous.length();
                        for (int i = 0; i < length; i++) {
                            // FLAG_NO_CREATE returns the existing PendingIntent that matches this
                            // request code (the stored id) and an AlarmReceiver intent, or null if
                            // none exists. Because of this, only alarms that are still registered
                            // get cancelled.
                            PendingIntent broadcast = PendingIntent.getBroadcast(activity,
                                    previous.getJSONObject(i).getInt("id"), new Intent(activity, AlarmReceiver.class),
                                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                            if (broadcast != null) {
                                // Cancelling both the alarm and the PendingIntent removes the
                                // registration, so a later NO_CREATE lookup for that id returns
                                // null.
                                alarmManager.cancel(broadcast);
                                broadcast.cancel();
                            }
                        }
                        // Each map must hold a numeric id and at. They are unboxed through Number,
                        // so an Integer or a Long both work, and a missing value throws
                        // NullPointerException.
                        JSONArray alarms = new JSONArray();
                        int size = alarmMaps.size();
                        int i = 0;
                        while (i < size) {
                            Map map = alarmMaps.get(i);
                            i++;
                            JSONObject alarm = new JSONObject()
                                    .put("id", ((Number) map.get("id")).intValue())
                                    .put("at", ((Number) map.get("at")).longValue())
                                    .put("title", (String) map.get("title"))
                                    .put("body", (String) map.get("body"))
                                    .put("routeId", (String) map.get("routeId"));
                            Object kind = map.get("kind");
                            // kind falls back to "alarm" when it is absent or not a String. For
                            // example, a map without kind, or with kind 3, is stored and scheduled
                            // with kind "alarm".
                            String kindName = kind instanceof String ? (String) kind : null;
                            if (kindName == null) {
                                kindName = "alarm";
                            }
                            alarm = alarm.put("kind", kindName);
                            alarms.put(alarm);
                            AlarmScheduler.scheduleAlarm(activity, alarm);
                        }
                        // The whole new list replaces key "list" as one JSON string, and apply
                        // writes it asynchronously. An empty argument list cancels everything and
                        // stores "[]".
                        activity.getSharedPreferences("misrutas_alarms", Context.MODE_PRIVATE).edit().putString("list", alarms.toString())
                                .apply();
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "stop": {
                        // TRUE is returned even when the service was not running.
                        activity.stopService(new Intent(activity, AlarmService.class));
                        activity.setScreenWakeFlags(false);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "test": {
                        // The test alarm has the fixed id 999999 and is due 10000 ms (10 s) from
                        // now. A missing title falls back to a default, and a missing body or
                        // routeId to an empty string. It sets no kind and is not added to the
                        // stored list, so the cancel loop in schedule never reaches it.
                        JSONObject alarm = new JSONObject().put("id", 999999)
                                .put("at", System.currentTimeMillis() + 10000);
                        String title = (String) call.argument("title");
                        alarm = alarm.put("title", title == null ? "Alarma de ruta" : title);
                        String body = (String) call.argument("body");
                        alarm = alarm.put("body", body == null ? "" : body);
                        String routeId = (String) call.argument("routeId");
                        alarm = alarm.put("routeId", routeId == null ? "" : routeId);
                        AlarmScheduler.scheduleAlarm(activity, alarm);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "takePending":
                        // The payload is handed over once and then cleared, so a second
                        // takePending gets null until the activity sets it again.
                        result.success(activity.pendingAlarmPayload);
                        activity.pendingAlarmPayload = null;
                        return;
                    case "idleCancel": {
                        // 777000 is the request code shared with idleArm. With FLAG_NO_CREATE
                        // nothing is created when no idle alarm is armed, and the call still
                        // answers TRUE.
                        PendingIntent broadcast = PendingIntent.getBroadcast(activity, 777000,
                                new Intent(activity, IdleReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                        if (broadcast != null) {
                            activity.getSystemService(AlarmManager.class).cancel(broadcast);
                            broadcast.cancel();
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "idleArm": {
                        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
                        // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 777000.
                        // Arming again therefore replaces the earlier trigger time rather than
                        // adding a second alarm.
                        PendingIntent broadcast = PendingIntent.getBroadcast(activity, 777000,
                                new Intent(activity, IdleReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // 1200000 ms is 20 minutes, measured on the wall clock (RTC_WAKEUP).
                        long triggerAt = System.currentTimeMillis() + 1200000L;
                        // From Android 12, exact alarms need a grant that can be missing. Without
                        // it, an inexact alarm is set that may fire later than triggerAt. Both
                        // variants are allowed to fire while the device is idle.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
                        } else {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
            case 1: {
                String method = call.method;
                if (method.equals("build")) {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    // getLongVersionCode exists from API 28. The cast to int keeps only the low 32
                    // bits of the long code.
                    result.success((int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
                            : packageInfo.versionCode));
                } else if (method.equals("install")) {
                    // From Android 8, installing needs this app's unknown-sources permission.
                    // Without it, the settings screen opens and the caller gets "permission", so
                    // install must be called again once the permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri));
                        result.success("permission");
                    } else {
                        try {
                            // A null path makes new File throw NullPointerException. A file
                            // outside the paths exposed by the ".photos" FileProvider authority
                            // makes getUriForFile throw IllegalArgumentException. Both are
                            // answered as install_failed.
                            String path = (String) call.argument("path");
                            File file = new File(path);
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".photos", file);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            // The installer is granted read access to the content URI.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(intent);
                            result.success("ok");
                        } catch (Exception e) {
                            result.error("install_failed", e.getMessage(), null);
                        }
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }
            default: {
                String method = call.method;
                switch (method) {
                    case "shareImage": {
                        // name falls back to "foto.jpg" and text to an empty string. A null bytes
                        // argument makes write throw, and that error escapes onMethodCall.
                        byte[] bytes = (byte[]) call.argument("bytes");
                        String name = (String) call.argument("name");
                        if (name == null) {
                            name = "foto.jpg";
                        }
                        String text = "";
                        String textArgument = (String) call.argument("text");
                        if (textArgument != null) {
                            text = textArgument;
                        }
                        // The misrutas cache directory keeps only the latest shared image. Every
                        // file already in it is deleted before writing, so the file behind an
                        // earlier shared URI is gone.
                        File dir = new File(activity.getCacheDir(), "misrutas");
                        dir.mkdirs();
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File old : files) {
                                old.delete();
                            }
                        }
                        File file = new File(dir, name);
                        FileOutputStream stream = new FileOutputStream(file);
                        // On a write error the stream is closed with that error kept as the
                        // primary one, and the error is rethrown. On success the stream is closed
                        // explicitly before the URI is built.
                        try {
                            stream.write(bytes);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(stream, e);
                            throw e;
                        }
                        stream.close();
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".photos", file);
                        // First installed WhatsApp variant, or null
                        Iterator<String> iterator = CollectionsKt
                                .listOf(new String[]{"com.whatsapp", "com.whatsapp.w4b"}).iterator();
                        String targetPackage = null;
                        while (iterator.hasNext()) {
                            String candidate = iterator.next();
                            try {
                                activity.getPackageManager().getPackageInfo(candidate, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                continue;
                            }
                            targetPackage = candidate;
                            break;
                        }
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/jpeg");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.putExtra("android.intent.extra.TEXT", text);
                        // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
                        // the FileProvider URI.
                        intent.addFlags(1);
                        // If a WhatsApp package was found, the intent goes straight to it.
                        // Otherwise a chooser titled "Enviar foto" wraps the intent.
                        if (targetPackage != null) {
                            intent.setPackage(targetPackage);
                        }
                        if (targetPackage == null) {
                            intent = Intent.createChooser(intent, "Enviar foto");
                        }
                        // Only one share can wait at a time: an earlier unanswered Result is
                        // completed with FALSE before this one replaces it. 4242 is the request
                        // code for the share, and this Result is not answered here.
                        Result previous = activity.pendingPermissionResult;
                        if (previous != null) {
                            previous.success(Boolean.FALSE);
                        }
                        activity.pendingPermissionResult = result;
                        try {
                            activity.startActivityForResult(intent, 4242);
                            return;
                        } catch (Exception e) {
                            activity.pendingPermissionResult = null;
                            result.error("share_failed", e.getMessage(), null);
                            return;
                        }
                    }
                    case "shareText": {
                        // This follows the same flow as shareImage, but with plain text only: no
                        // file, no URI grant, and a chooser titled "Enviar reporte".
                        String text = "";
                        String textArgument = (String) call.argument("text");
                        if (textArgument != null) {
                            text = textArgument;
                        }
                        // First installed WhatsApp variant, or null
                        Iterator<String> iterator = CollectionsKt
                                .listOf(new String[]{"com.whatsapp", "com.whatsapp.w4b"}).iterator();
                        String targetPackage = null;
                        while (iterator.hasNext()) {
                            String candidate = iterator.next();
                            try {
                                activity.getPackageManager().getPackageInfo(candidate, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                continue;
                            }
                            targetPackage = candidate;
                            break;
                        }
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", text);
                        if (targetPackage != null) {
                            intent.setPackage(targetPackage);
                        }
                        if (targetPackage == null) {
                            intent = Intent.createChooser(intent, "Enviar reporte");
                        }
                        Result previous = activity.pendingPermissionResult;
                        if (previous != null) {
                            previous.success(Boolean.FALSE);
                        }
                        activity.pendingPermissionResult = result;
                        try {
                            activity.startActivityForResult(intent, 4242);
                            return;
                        } catch (Exception e) {
                            activity.pendingPermissionResult = null;
                            result.error("share_failed", e.getMessage(), null);
                            return;
                        }
                    }
                    case "pickContact": {
                        // A contact pick that is still waiting is answered with null before this
                        // one takes its place. 4343 is the request code for the pick.
                        Result previous = activity.pendingContactResult;
                        if (previous != null) {
                            previous.success(null);
                        }
                        activity.pendingContactResult = result;
                        try {
                            // The picker lists phone-number rows rather than whole contacts.
                            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                            activity.startActivityForResult(new Intent("android.intent.action.PICK", uri), 4343);
                            return;
                        } catch (Exception e) {
                            activity.pendingContactResult = null;
                            result.error("pick_failed", e.getMessage(), null);
                            return;
                        }
                    }
                    case "hasWhatsApp": {
                        // This is the same package check as in the share branches. It returns true
                        // as soon as either package is found, and false when neither is.
                        List<String> packages = CollectionsKt
                                .listOf(new String[]{"com.whatsapp", "com.whatsapp.w4b"});
                        boolean installed = false;
                        if (!packages.isEmpty()) {
                            for (String packageName : packages) {
                                try {
                                    activity.getPackageManager().getPackageInfo(packageName, 0);
                                    installed = true;
                                    break;
                                } catch (PackageManager.NameNotFoundException e) {
                                    // not installed, try the next one
                                }
                            }
                        }
                        result.success(installed);
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
        }
    }
}
