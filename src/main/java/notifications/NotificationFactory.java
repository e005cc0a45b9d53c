/*
 * Builds the ongoing alarm notification for a route alarm from the title, body, routeId and id
 * extras of the alarm intent. On API 26 and up it first registers a silent, high-importance
 * channel. Tapping the notification, or its full-screen intent, opens MainActivity with the
 * alarm's fields. Its single Detener action sends a stop intent to AlarmService.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalravia.tracker_conductor.AlarmService;
import com.jalravia.tracker_conductor.MainActivity;

/** The route alarm's notification, built from the alarm intent's extras. */
public final class NotificationFactory {

    public static final String CHANNEL_ID = "misrutas_alarm";

    private NotificationFactory() {
    }

    public static Notification build(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        // Missing extras fall back to a default title and an empty body, so the builder and
        // MainActivity get non-null text.
        if (title == null) title = "Alarma de ruta";
        if (body == null) body = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Alarmas de ruta",
                    NotificationManager.IMPORTANCE_HIGH);
            // The channel has no sound of its own.
            channel.setSound(null, null);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Opening it hands the alarm to MainActivity, which reads these extras; the alarm's id as
        // request code keeps each alarm's tap intent apart.
        Intent open = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("alarmRouteId", intent.getStringExtra("routeId"))
                .putExtra("alarmAction", "ring")
                .putExtra("alarmTitle", title)
                .putExtra("alarmBody", body);
        // A missing id extra gives request code 0. With FLAG_UPDATE_CURRENT, an alarm that reuses
        // an id replaces the extras of the earlier tap intent.
        PendingIntent content = PendingIntent.getActivity(context, intent.getIntExtra("id", 0), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The stop intent uses the fixed request code 0, so the Detener action of every alarm
        // resolves to the same PendingIntent.
        PendingIntent stop = PendingIntent.getService(context, 0,
                new Intent(context, AlarmService.class).setAction("misrutas.alarm.STOP"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Before API 26 the builder takes no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        return builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentText(body)
                .setCategory(Notification.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(content)
                .setFullScreenIntent(content, true)
                .addAction(new Notification.Action.Builder(null, "Detener", stop).build())
                .build();
    }
}
