/*
 * Drives the misrutas/alarm method channel of MainActivity through Dart.call and checks the
 * results in AlarmManager, as recorded by ShadowAlarmManager, and in the stored alarm list in
 * shared preferences. It covers how schedule replaces earlier alarms, and the askPermissions,
 * test, idleArm, idleCancel, stop and snooze methods. It also checks that AlarmBootReceiver
 * re-arms every stored alarm after a boot broadcast.
 */
package com.jalravia.tracker_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmChannelTest {

    /**
     * This is the shadow of the real system service, so it records the alarms that the app code
     * sets.
     */
    static ShadowAlarmManager alarms(Context context) {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the given receiver class, or
     * null when none does.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void scheduleReplacesTheStoredAlarms() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // first has no kind entry, while second sets kind to leave.
        Map<String, Object> first = Map.of("id", 1, "at", 5_000L, "title", "A", "body", "b", "routeId", "r1");
        Map<String, Object> second = Map.of("id", 2, "at", 9_000L, "title", "B", "body", "c", "routeId", "r2",
                "kind", "leave");
        assertEquals(true, Dart.call(activity, "misrutas/alarm", "schedule", List.of(first)).value);
        // Each schedule call replaces what was set before, so after the second call only alarm 2
        // is scheduled.
        assertEquals(true, Dart.call(activity, "misrutas/alarm", "schedule", List.of(second)).value);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms(activity).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The trigger time is the at value unchanged, 9000 ms.
        assertEquals(9_000L, scheduled.get(0).triggerAtTime);
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("r2", fired.getStringExtra("routeId"));
        assertEquals("leave", fired.getStringExtra("kind"));

        // Rescheduling the first alarm stores it with the kind alarm, although it has no kind
        // entry, and still leaves exactly one alarm scheduled.
        Dart.call(activity, "misrutas/alarm", "schedule", List.of(first));
        // The list is stored as a JSON array string under the key list.
        JSONArray stored = new JSONArray(activity.getSharedPreferences("misrutas_alarms", 0).getString("list", ""));
        assertEquals("alarm", stored.getJSONObject(0).getString("kind"));
        assertEquals(1, alarms(activity).getScheduledAlarms().size());
    }

    @Test
    public void otherAlarmMethods() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // askPermissions replies true and requests the notification permission.
        assertEquals(true, Dart.call(activity, "misrutas/alarm", "askPermissions", null).value);
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // now is read before the calls, so the lower bounds below hold however long the calls
        // take.
        long now = System.currentTimeMillis();
        Dart.call(activity, "misrutas/alarm", "test", Map.of("title", "Prueba"));
        ShadowAlarmManager.ScheduledAlarm test = alarmFor(activity, AlarmReceiver.class);
        // test schedules an AlarmReceiver alarm at least 10,000 ms ahead and carries the given
        // title.
        assertTrue(test.triggerAtTime >= now + 10_000);
        assertEquals("Prueba", shadowOf(test.operation).getSavedIntent().getStringExtra("title"));

        Dart.call(activity, "misrutas/alarm", "idleArm", null);
        // idleArm schedules IdleReceiver at least 1,200,000 ms, that is 20 minutes, ahead, and
        // idleCancel removes that alarm.
        assertTrue(alarmFor(activity, IdleReceiver.class).triggerAtTime >= now + 1_200_000);
        Dart.call(activity, "misrutas/alarm", "idleCancel", null);
        assertNull(alarmFor(activity, IdleReceiver.class));

        // stop replies true and stops AlarmService.
        assertEquals(true, Dart.call(activity, "misrutas/alarm", "stop", null).value);
        assertEquals(AlarmService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // snooze is not a handled method.
        assertTrue(Dart.call(activity, "misrutas/alarm", "snooze", null).notImplemented);
    }

    @Test
    public void bootSchedulesEveryStoredAlarmAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the stored list with two alarms, at 7000 and 8000 ms, in the JSON shape that
        // schedule stores.
        context.getSharedPreferences("misrutas_alarms", 0).edit().putString("list",
                "[{\"id\":3,\"at\":7000,\"title\":\"T\",\"body\":\"\",\"routeId\":\"r3\",\"kind\":\"alarm\"},"
                        + "{\"id\":4,\"at\":8000,\"title\":\"U\",\"body\":\"\",\"routeId\":\"r4\",\"kind\":\"leave\"}]")
                .commit();
        // The explicit class targets the receiver directly, and idling the main looper delivers
        // the broadcast before the checks.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, AlarmBootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms(context).getScheduledAlarms().size());
        // Both alarms are scheduled again, and the earliest one is next.
        assertEquals(7000L, alarms(context).peekNextScheduledAlarm().triggerAtTime);
    }
}
