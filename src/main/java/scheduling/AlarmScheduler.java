package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalravia.tracker_conductor.AlarmReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route alarms: the list "schedule" stores in misrutas_alarms/list, and the AlarmManager alarm
 * of each one.
 */
public final class AlarmScheduler {

    private AlarmScheduler() {
    }

    // An unreadable or missing list counts as empty.
    public static JSONArray loadScheduledAlarms(Context context) {
        try {
            return new JSONArray(context.getSharedPreferences("misrutas_alarms", Context.MODE_PRIVATE)
                    .getString("list", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // A wake-up alarm at "at" for AlarmReceiver, with request code "id" and the alarm's fields as
    // extras.
    public static void scheduleAlarm(Context context, JSONObject alarm) throws JSONException {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra("id", alarm.getInt("id"))
                .putExtra("title", alarm.optString("title"))
                .putExtra("body", alarm.optString("body"))
                .putExtra("routeId", alarm.optString("routeId"))
                .putExtra("kind", alarm.optString("kind", "alarm"));
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarm.getInt("id"), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        long at = alarm.getLong("at");
        // On API 31+ without exact-alarm permission, setExactAndAllowWhileIdle would throw
        // SecurityException, so the inexact variant is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, broadcast);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, broadcast);
        }
    }
}
