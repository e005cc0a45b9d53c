/*
 * Runs IdleReceiver against a local RoutesServer, whose URL setup passes in through the
 * "misrutas.server" system property. Shared preferences are seeded for an active driver, with a
 * token, a device key and two notice targets. idle() sends the broadcast and waits for its
 * effects, which the tests read back from both the preferences and the requests the server
 * received.
 */
package com.jalravia.tracker_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.RoutesServer;

@RunWith(RobolectricTestRunner.class)
public class IdleReceiverTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file name and the "flutter." key prefix are the ones Flutter's shared_preferences plugin
     * uses on Android, so the receiver sees what the Dart side stores.
     */
    final SharedPreferences prefs = app.getSharedPreferences("FlutterSharedPreferences", 0);
    RoutesServer server;

    @Before
    public void start() throws Exception {
        server = new RoutesServer();
        System.setProperty("misrutas.server", server.url());
        prefs.edit().putBoolean("flutter.driver_active", true).putString("flutter.mt_token", "tok")
                .putString("flutter.wa_phone", "5215550000").putString("flutter.wa_device_key", "dev")
                .putString("flutter.wa_default_targets", "[{\"jid\":\"52155@s.whatsapp.net\"},{\"jid\":\"nobody\"}]")
                .putString("flutter.driver_name", "Luis").commit();
    }

    @After
    public void stop() {
        server.close();
        System.clearProperty("misrutas.server");
    }

    /**
     * Polls because the receiver's work outlasts the looper idle. The wait stops once wa_outbox
     * exists, or after 100 sleeps of 50 ms (about 5 s) without failing, leaving the asserts to
     * report.
     */
    void idle() throws InterruptedException {
        app.sendBroadcast(new Intent(app, IdleReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !prefs.contains("flutter.wa_outbox"); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void idleDriverIsSetInactiveReportedAndNoticed() throws Exception {
        idle();
        assertEquals(false, prefs.getBoolean("flutter.driver_active", true));
        JSONObject queued = new JSONArray(prefs.getString("flutter.mt_outbox", "")).getJSONObject(0);
        assertEquals("/status", queued.getString("path"));

        // The two requests may still be arriving after wa_outbox is written, and they are picked
        // by path because their order is not checked.
        for (int i = 0; i < 100 && server.received.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, server.received.size());
        RoutesServer.Request status = server.received.stream().filter(r -> r.path.equals("/status"))
                .findFirst().get();
        assertEquals("tok", status.credential);
        assertEquals(queued.getJSONObject("body").getString("id"), status.body.getString("id"));
        assertEquals("inactive", status.body.getString("status"));
        RoutesServer.Request notice = server.received.stream().filter(r -> r.path.equals("/wa/send"))
                .findFirst().get();
        assertEquals("dev", notice.credential);
        assertEquals("52155@s.whatsapp.net", notice.body.getString("to"));
        assertTrue(notice.body.getString("text").contains("Luis — INACTIVO"));

        // Only the target the server did not receive is left queued.
        JSONArray failed = new JSONArray(prefs.getString("flutter.wa_outbox", ""));
        assertEquals(1, failed.length());
        assertEquals("nobody", failed.getJSONObject(0).getString("to"));
    }

    @Test
    public void nothingHappensInTheForeground() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        idle();
        // With window focus the activity counts as foreground, so nothing is changed or sent;
        // idle() waits its full 5 s when wa_outbox never appears.
        assertTrue(prefs.getBoolean("flutter.driver_active", false));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void targetsPreferTheListThenTheLegacyEntry() {
        prefs.edit().putString("s_list", "[]").putString("s_one", "{\"jid\":\"x@g.us\"}")
                .putString("bad", "{").commit();
        // A present but empty list wins over the legacy single entry.
        assertEquals(List.of(), IdleReceiver.loadTargets(prefs, "s_list", "s_one"));
        // A missing list key falls back to the legacy entry's jid.
        assertEquals(List.of("x@g.us"), IdleReceiver.loadTargets(prefs, "none", "s_one"));
        // Malformed list JSON gives an empty list, rather than a fallback or an exception.
        assertEquals(List.of(), IdleReceiver.loadTargets(prefs, "bad", "s_one"));
        assertEquals(List.of("52155@s.whatsapp.net", "nobody"),
                IdleReceiver.loadTargets(prefs, "flutter.wa_default_targets", "none"));
    }
}
