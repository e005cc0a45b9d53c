package com.jalravia.tracker_conductor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

import scheduling.AlarmScheduler;

/**
 * Re-programa las alarmas guardadas tras reiniciar el dispositivo.
 */
public final class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms stored through AlarmScheduler do not survive a reboot, so each saved entry is
        // programmed again here.
        JSONArray list = AlarmScheduler.loadScheduledAlarms(context);
        try {
            for (int i = 0; i < list.length(); i++) {
                AlarmScheduler.scheduleAlarm(context, list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
