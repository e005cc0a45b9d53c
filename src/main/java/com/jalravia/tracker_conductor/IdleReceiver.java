/*
 * Handles the idle alarm. When the app is not in the foreground and the driver is marked active
 * with no trip_v1 stored, it clears driver_active. It then appends an "inactive" status to the
 * flutter.mt_outbox list in shared preferences and starts a DispatchTask with the same body. If a
 * WhatsApp phone, a device key and at least one target exist, it also sends an INACTIVO message
 * through WhatsAppSender. loadTargets reads recipient jids either from a JSON array or from a
 * single legacy JSON object.
 */
package com.jalravia.tracker_conductor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import foreground.ForegroundCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.dispatch.DispatchTask;

import text.Strings;

import app.alarms.WhatsAppSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aviso de inactividad: si la app no está en primer plano y el conductor sigue
 * activo sin viaje en curso (trip_v1 ausente), lo marca inactivo: apaga
 * driver_active, encola un status "inactive" en el outbox y, si hay WhatsApp
 * configurado, envía el aviso a los destinatarios.
 */
public final class IdleReceiver extends BroadcastReceiver {

    // Read by WhatsAppSender when it starts.
    public static int initialValue;

    /**
     * Carga los jids de una lista de teléfonos: prefiere `arrayKey` (lista) y
     * cae a `legacyKey` (antígua sola). Usado por el WhatsApp de inactividad.
     */
    public static List<String> loadTargets(SharedPreferences p, String arrayKey, String legacyKey) {
        List<String> out = new ArrayList<>();
        try {
            String arrayJson = p.getString(arrayKey, null);
            if (arrayJson != null) {
                JSONArray arr = new JSONArray(arrayJson);
                for (int i = 0; i < arr.length(); i++) {
                    out.add(arr.getJSONObject(i).getString("jid"));
                }
                // An array key that is present wins even when it holds an empty array, so in that
                // case the legacy key is never read.
                return out;
            }
            String legacy = p.getString(legacyKey, null);
            if (legacy != null) {
                out.add(new JSONObject(legacy).getString("jid"));
            }
        } catch (Exception ignored) {
            // Any parse error, or any entry without "jid", gives an empty list rather than a
            // partial one; for example [{"jid":"a"},{}] gives [].
            out.clear();
        }
        return out;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ForegroundCheck foregroundCheck = MainActivity.foregroundCheck;
        // A null check, which means MainActivity is gone or was never configured, counts as not in
        // the foreground.
        if (foregroundCheck != null && (Boolean) foregroundCheck.invoke()) {
            return;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

        if (!prefs.getBoolean("flutter.driver_active", false)
                || prefs.contains("flutter.trip_v1")) {
            return;
        }

        // commit() writes synchronously, so the flag is stored before the outbox and network work
        // below.
        prefs.edit().putBoolean("flutter.driver_active", false).commit();

        // Without a token, neither the outbox entry nor the dispatch is made, but the WhatsApp
        // notice below still runs.
        String jwt = prefs.getString("flutter.mt_token", null);

        if (jwt != null) {
            try {
                String id = "idle-" + System.currentTimeMillis();
                // Current time in UTC, in ISO 8601 form with a literal Z suffix.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                final String at = fmt.format(new Date());

                final org.json.JSONObject body = new org.json.JSONObject()
                        .put("id", id)
                        .put("status", "inactive")
                        .put("reason", "idle")
                        .put("at", at);

                JSONArray cur;
                try {
                    // An unreadable outbox is replaced by an empty array, which drops its old
                    // entries when it is written back.
                    cur = new JSONArray(prefs.getString("flutter.mt_outbox", "[]"));
                } catch (Exception e) {
                    cur = new JSONArray();
                }
                // The outbox entry and the dispatched body share the same id.
                cur.put(new org.json.JSONObject()
                        .put("id", id)
                        .put("method", "POST")
                        .put("path", "/status")
                        .put("body", body));
                prefs.edit().putString("flutter.mt_outbox", cur.toString()).commit();

                // The dispatch runs on its own thread, so onReceive returns without waiting for
                // it.
                new Thread(new DispatchTask(18, jwt, body)).start();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        String waPhone = prefs.getString("flutter.wa_phone", null);
        String waKey = prefs.getString("flutter.wa_device_key", null);

        // Destinatarios: primero la lista de estado; si está vacía, los
        // destinatarios por defecto.
        List<String> waTargets =
                loadTargets(prefs, "flutter.wa_status_targets", "flutter.wa_status_target");
        // Default targets are used only when the status list and its legacy key give no jid.
        if (waTargets.isEmpty()) {
            waTargets =
                    loadTargets(prefs, "flutter.wa_default_targets", "flutter.wa_default_target");
        }

        if (waPhone != null && waKey != null && !waTargets.isEmpty()) {
            List<String> nameParts = new ArrayList<>();
            for (String s : java.util.Arrays.asList(
                    prefs.getString("flutter.driver_name", ""),
                    prefs.getString("flutter.driver_unit", "")
            )) {
                // A blank name or unit is left out. An empty name with unit "7" gives "7", and
                // when both are blank the label becomes "Conductor".
                if (s != null && !Strings.isBlank(s)) {
                    nameParts.add(s);
                }
            }
            final String driverLabel = TextUtils.join(" ", nameParts);
            final String driver = Strings.isBlank(driverLabel) ? "Conductor" : driverLabel;

            java.util.Calendar now = java.util.Calendar.getInstance();
            // Calendar.HOUR is 0 at noon and at midnight, which is shown as 12; for example 00:05
            // becomes hour 12 with "a. m.".
            int h12 = now.get(java.util.Calendar.HOUR);
            if (h12 == 0) {
                h12 = 12;
            }
            int minute = now.get(java.util.Calendar.MINUTE);
            String ampm = now.get(java.util.Calendar.AM_PM) == java.util.Calendar.AM
                    ? "a. m."
                    : "p. m.";
            String hhmm = h12 + ":" + Strings.padStart(String.valueOf(minute)) + " " + ampm;

            final String message =
                    "\uD83D\uDD34 " + driver + " — INACTIVO · " + hhmm + " (20 min sin usar la app)";

            // goAsync keeps the broadcast alive after onReceive returns. The PendingResult is
            // handed to WhatsAppSender together with the targets and the message, so the sending
            // thread can finish it.
            final android.content.BroadcastReceiver.PendingResult pending = goAsync();
            new Thread(new WhatsAppSender(waTargets, waKey, prefs, message, pending)).start();
        }
    }

}
