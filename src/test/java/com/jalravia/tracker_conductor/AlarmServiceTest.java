/*
 * Tests how alarms fire: AlarmReceiver reads shared preferences to decide whether to start
 * AlarmService. While running, AlarmService shows foreground notifications, holds a wake lock,
 * raises the alarm volume and vibrates until it is stopped. fire broadcasts an alarm to the
 * receiver and returns the service start it caused, if any. The tests cover the suppression rules,
 * one notification per alarm, cleanup on destroy and the timed self-stop of a leave alarm.
 */
package com.jalravia.tracker_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts to the receiver, idles the main looper so the receiver runs, and returns the next
     * started service intent, or null when the receiver started none.
     */
    Intent fire(String kind) {
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("kind", kind).putExtra("title", "Ruta 5")
                .putExtra("routeId", "r5");
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void receiverStartsTheServiceUnlessSuppressed() {
        Intent started = fire("alarm");
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("r5", started.getStringExtra("routeId"));

        // While flutter.driver_active is true, an alarm of kind alarm is dropped, but a leave
        // alarm still starts the service.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putBoolean("flutter.driver_active", true).commit();
        assertNull(fire("alarm"));
        assertNotNull(fire("leave"));

        // With flutter.trip_v1 stored as well, a leave alarm no longer starts the service either.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.trip_v1", "{}").commit();
        assertNull(fire("leave"));
    }

    @Test
    public void ringsUntilStoppedAndRestoresOnDestroy() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting at volume 1 lets the test see both the raise and the restore.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        ServiceController<AlarmService> controller =
                Robolectric.buildService(AlarmService.class, fire("alarm")).create().startCommand(0, 1);
        AlarmService service = controller.get();

        assertEquals(AlarmService.defaultCode, shadowOf(service).getLastForegroundNotificationId());
        // A second alarm's notification opens its own route; the first one's still opens r5.
        service.onStartCommand(new Intent(app, AlarmService.class).putExtra("id", 7).putExtra("kind", "leave")
                .putExtra("routeId", "r7"), 0, 2);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Here the first alarm's notification is 4711 and the second's is 4712, and each content
        // intent carries its own route as alarmRouteId.
        assertEquals("r5", shadowOf(shadowOf(notifications).getNotification(4711).contentIntent).getSavedIntent()
                .getStringExtra("alarmRouteId"));
        assertEquals("r7", shadowOf(shadowOf(notifications).getNotification(4712).contentIntent).getSavedIntent()
                .getStringExtra("alarmRouteId"));
        assertEquals("Ruta 5", shadowOf(shadowOf(notifications).getNotification(4711)).getContentTitle());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The volume is raised to 80% of the maximum, truncated, and never below 1; for example, a
        // maximum of 7 gives 5.
        assertEquals(Math.max(1, (int) (max * 0.8)), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // The STOP action makes the service stop itself and removes notification 4711.
        service.onStartCommand(new Intent(app, AlarmService.class).setAction("misrutas.alarm.STOP"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(4711));

        // Destroying the service restores the volume it found at start, 1, releases the wake lock
        // and stops the vibration.
        controller.destroy();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertFalse(lock.isHeld());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void leaveAlarmStopsItselfAfterTwelveSeconds() {
        AlarmService service = Robolectric.buildService(AlarmService.class, fire("leave")).create()
                .startCommand(0, 1).get();
        // A leave alarm runs in the foreground with notification id 4712.
        assertEquals(4712, shadowOf(service).getLastForegroundNotificationId());
        // After 11 s of main-looper time the service is still running; the 12th second makes it
        // stop itself and leave the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
