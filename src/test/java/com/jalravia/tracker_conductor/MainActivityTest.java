/*
 * Drives MainActivity's three channels the way Dart would, through Dart.call, and checks its
 * window and intent handling. A launch alarm is handed over once through takePending, and later
 * alarm intents are pushed to Dart as "open". An APK install goes through a content URI and is
 * gated on install permission. Shares and contact picks hold their reply until
 * ShadowActivity.receiveResult feeds back the started activity's result, and Contacts plays the
 * provider the pick reads.
 */
package com.jalravia.tracker_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import channels.ChannelHost;
import channels.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The first test passes a null action here, and takePending then reports action "ring" with an
     * empty body.
     */
    static Intent alarmIntent(Context context, String action) {
        return new Intent(context, MainActivity.class).putExtra("alarmRouteId", "r1")
                .putExtra("alarmAction", action).putExtra("alarmTitle", "Salida");
    }

    @Test
    public void startKeepsTheScreenOnAndHandsTheLaunchAlarmOnce() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, alarmIntent(context, null))
                .setup().get();
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Map<?, ?> pending = (Map<?, ?>) Dart.call(activity, "misrutas/alarm", "takePending", null).value;
        assertEquals("r1", pending.get("routeId"));
        assertEquals("ring", pending.get("action"));
        assertEquals("", pending.get("body"));
        // The launch alarm is handed over only once: a second takePending is answered, but with
        // null.
        Dart again = Dart.call(activity, "misrutas/alarm", "takePending", null);
        assertTrue(again.answered);
        assertNull(again.value);
        // Unknown methods on both channels get an empty reply, which is decoded as notImplemented.
        assertTrue(Dart.call(activity, "misrutas/update", "nothing", null).notImplemented);
        assertTrue(Dart.call(activity, "misrutas/whatsapp", "nothing", null).notImplemented);
    }

    @Test
    public void laterAlarmReachesDartAndActiveStopsTheService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A one-element array lets the lambda hand back the call the app sends toward Dart; this
        // handler never replies.
        MethodCall[] open = new MethodCall[1];
        activity.engine.engineBinding.messenger.setDartHandler("misrutas/alarm",
                (message, reply) -> open[0] = ChannelHost.decodeCall(message));
        // A new alarm intent on the running activity is pushed to Dart as "open" at once. The
        // "active" action also stops AlarmService.
        controller.newIntent(alarmIntent(activity, "active"));
        assertEquals("open", open[0].method);
        Map<?, ?> payload = (Map<?, ?>) open[0].arguments;
        assertEquals("active", payload.get("action"));
        assertEquals("Salida", payload.get("title"));
        assertEquals(AlarmService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void updateGivesTheBuildAndInstallsThroughTheProvider() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, Dart.call(activity, "misrutas/update", "build", null).value);

        // Written under the cache dir, so the install below can serve it through a content URI; at
        // the end, a path under the files dir is answered with error install_failed.
        File apk = new File(activity.getCacheDir(), "app.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("apk".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> args = Map.of("path", apk.getPath());
        // Before the permission is granted below, the call answers "permission" and opens the
        // unknown-sources settings screen instead.
        assertEquals("permission", Dart.call(activity, "misrutas/update", "install", args).value);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadow.getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the permission is granted, the reply is "ok". The started install intent carries
        // the APK mime type and a content URI that reads back the file's three bytes.
        assertEquals("ok", Dart.call(activity, "misrutas/update", "install", args).value);
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertEquals("apk", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String outside = new File(activity.getFilesDir(), "app.apk").getPath();
        assertEquals("install_failed",
                Dart.call(activity, "misrutas/update", "install", Map.of("path", outside)).error);
    }

    @Test
    public void sharesAnswerOnTheirResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(false, Dart.call(activity, "misrutas/whatsapp", "hasWhatsApp", null).value);

        // The share is started for a result with request code 4242, and its reply is held until
        // that result arrives.
        Dart image = Dart.call(activity, "misrutas/whatsapp", "shareImage",
                Map.of("bytes", new byte[]{1, 2, 3}, "text", "hola"));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(4242, chooser.requestCode);
        // The chooser wraps the send intent, whose stream URI serves the three bytes passed in.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(3, in.readAllBytes().length);
        }
        assertFalse(image.answered);
        // Even a cancelled chooser is answered true.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(true, image.value);

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertEquals(true, Dart.call(activity, "misrutas/whatsapp", "hasWhatsApp", null).value);
        // Two text shares in a row. By the time both return, the first is answered false, and only
        // the second's intent, the later of the two started, gets the result below.
        Dart first = Dart.call(activity, "misrutas/whatsapp", "shareText", Map.of("text", "t"));
        Dart second = Dart.call(activity, "misrutas/whatsapp", "shareText", Map.of("text", "t"));
        assertEquals(false, first.value);
        // Skips the intent the first share started.
        shadow.getNextStartedActivityForResult();
        Intent text = shadow.getNextStartedActivityForResult().intent;
        // With the package com.whatsapp installed, the text share is pinned to it.
        assertEquals("com.whatsapp", text.getPackage());
        shadow.receiveResult(text, Activity.RESULT_OK, null);
        assertEquals(true, second.value);
    }

    /** The contacts app's side of a pick: the picked phone row. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Ignores the URI and the selection and always returns one row, a name and a null
            // phone, so it fits only a two-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ana", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void pickContactAnswersThePickedRowOrNull() {
        // Registers Contacts under the authority that the picked URI below uses, so the app's
        // query of that URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, "picked.contacts");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Dart pick = Dart.call(activity, "misrutas/whatsapp", "pickContact", null);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.contacts/data/7")));
        // The null phone in the row comes back as an empty string.
        assertEquals(Map.of("name", "Ana", "phone", ""), pick.value);

        Dart cancelled = Dart.call(activity, "misrutas/whatsapp", "pickContact", null);
        // A cancelled pick is answered with null rather than left pending.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);
    }
}
