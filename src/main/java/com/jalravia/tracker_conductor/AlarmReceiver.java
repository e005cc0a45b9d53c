package com.jalravia.tracker_conductor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import compat.ForegroundServiceStarter;

import notifications.NotificationFactory;

/**
 * Receives a fired alarm and hands it to AlarmService with all of the original extras.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Declina si hay un viaje activo o, salvo en alarmas de salida
        // ("leave"), si el conductor sigue activo.
        SharedPreferences prefs =
                context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

        boolean hasActiveTrip = prefs.contains("flutter.trip_v1");

        boolean driverActive = prefs.getBoolean("flutter.driver_active", false);

        boolean isLeave = "leave".equals(intent.getStringExtra("kind"));

        // A stored trip always suppresses the alarm. A "leave" alarm still rings while the driver
        // is active; other kinds do not.
        if (hasActiveTrip || (!isLeave && driverActive)) {
            return;
        }

        Intent svc = new Intent(context, AlarmService.class);
        // Copying every extra keeps "kind" and whatever NotificationFactory reads from the intent.
        svc.putExtras(intent);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ForegroundServiceStarter.startForegroundCompat(context, svc);
            } else {
                context.startService(svc);
            }
        } catch (Exception e) {
            // Fallback: si no se puede arrancar el servicio, se muestra solo
            // la notificación de la alarma.
            try {
                NotificationManager nm =
                        context.getSystemService(NotificationManager.class);
                if (nm != null) {
                    // Id según el tipo de alarma.
                    int id = "leave".equals(intent.getStringExtra("kind"))
                            ? 4712
                            : 4711;
                    // Ids 4711 and 4712 match the ones AlarmService uses, so its STOP action also
                    // cancels this fallback notification.
                    Notification n = NotificationFactory.build(context, intent);
                    nm.notify(id, n);
                }
            } catch (Exception ignored) {
                // si tampoco podemos, ya no se puede hacer más
            }
        }
    }

}
