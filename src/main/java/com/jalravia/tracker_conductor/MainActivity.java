/*
 * Hosts the Flutter UI and bridges alarms, updates and WhatsApp to Dart. configureFlutterEngine
 * registers plugins unless the host fragment's delegate already provides an engine, reads any
 * alarm payload from the launch intent, and publishes the static foregroundCheck that IdleReceiver
 * consults. It also opens the misrutas/alarm, misrutas/update and misrutas/whatsapp channels, each
 * with a ChannelHandler given its own index. Alarm intents that arrive later go through
 * extractAlarmPayload and are pushed to Dart as "open" calls. onActivityResult answers the pending
 * Result for the contact picker (4343) or the install-permission request (4242).
 */
package com.jalravia.tracker_conductor;

import generated.GeneratedPlugins;

import messaging.Messenger;

import binding.PluginBinding;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.WindowManager;

import foreground.ForegroundCheck;

import channels.Result;

import java.util.Map;

import channels.ChannelHost;

import kotlin.Pair;

import host.HostFragment;
import host.HostActivity;

import kotlin.collections.MapsKt;

import app.alarms.ChannelHandler;

public final class MainActivity extends HostActivity {

    /**
     * Null until configureFlutterEngine runs; onNewIntent forwards payloads only once it is set.
     */
    public ChannelHost alarmChannel;

    /**
     * Payload taken from the launching intent, or null; intents that arrive later are sent to Dart
     * directly instead of being stored here.
     */
    public Object pendingAlarmPayload;

    // Resultado pendiente de la petición de permiso de instalación.
    public Result pendingPermissionResult;

    // Resultado pendiente del selector nativo de contactos.
    public Result pendingContactResult;

    @Override
    public void configureFlutterEngine(PluginBinding flutterEngine) {
        HostFragment frag = this.hostFragment;

        if (frag == null) {
            // When the field is unset, the fragment is looked up by its tag.
            frag = (HostFragment) this.fragmentManager().findByTag(
                    "flutter_fragment"
            );
        }

        // Plugins are registered here unless the fragment's delegate reports a provided engine;
        // with no fragment found, they are always registered.
        if (frag == null ||
                !frag.delegate.engineProvided) {
            GeneratedPlugins.register(
                    flutterEngine
            );
        }

        // Reading getIntent() consumes its alarm route extra, so a later read of the same intent
        // returns null.
        pendingAlarmPayload =
                extractAlarmPayload(
                        this.getIntent()
                );

        // Stored in a static field, so receivers without an activity reference can ask whether the
        // app is in the foreground; onDestroy clears it.
        foregroundCheck =
                new ForegroundCheck(
                        11,
                        this
                );

        final ChannelHost alarm =
                new ChannelHost(
                        (Messenger) flutterEngine.engineBinding.messenger,
                        "misrutas/alarm",
                        1
                );

        alarm.setHandler(
                new ChannelHandler(
                        this,
                        0
                )
        );

        alarmChannel = alarm;

        final ChannelHost update =
                new ChannelHost(
                        (Messenger) flutterEngine.engineBinding.messenger,
                        "misrutas/update",
                        1
                );

        update.setHandler(
                new ChannelHandler(
                        this,
                        1
                )
        );

        final ChannelHost whatsapp =
                new ChannelHost(
                        (Messenger) flutterEngine.engineBinding.messenger,
                        "misrutas/whatsapp",
                        1
                );

        whatsapp.setHandler(
                new ChannelHandler(
                        this,
                        2
                )
        );

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Extracting also adjusts the lock-screen flags and may stop AlarmService, even when the
        // channel is not ready and the payload is dropped.
        Map payload = extractAlarmPayload(intent);

        if (payload != null &&
                alarmChannel != null) {
            alarmChannel.invoke(
                    "open",
                    payload,
                    null
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this activity's window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams
                        .FLAG_KEEP_SCREEN_ON
        );
    }

    @Override
    public void onDestroy() {
        // Cleared so IdleReceiver treats the app as not in the foreground once the activity is
        // gone.
        foregroundCheck = null;
        super.onDestroy();
    }

    // Devuelve a Dart el resultado del selector de contactos (4343) o de la
    // petición de permiso de instalación (4242).
    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pick de contacto: leemos nombre + teléfono y lo devolvemos a Dart
        // ({name: String, phone: String}) o null si se canceló o no hay datos.
        if (requestCode == 4343) {
            // The field is cleared before answering, so each pick request gets at most one reply.
            final Result sink = pendingContactResult;
            pendingContactResult = null;

            Uri contactUri =
                    data != null ? data.getData() : null;

            if (resultCode != Activity.RESULT_OK ||
                    contactUri == null) {
                if (sink != null) {
                    sink.success(null);
                }
            } else {
                // Asks for the display name and then the number, so columns 0 and 1 below follow
                // the projection order; try-with-resources closes the cursor.
                try (Cursor cursor = getContentResolver().query(
                        contactUri,
                        new String[]{
                                ContactsContract
                                        .Contacts
                                        .DISPLAY_NAME,
                                ContactsContract
                                        .CommonDataKinds
                                        .Phone
                                        .NUMBER
                        },
                        null,
                        null,
                        null
                )) {

                    // No row means nothing usable was picked, and this is answered with null, the
                    // same as a cancel.
                    if (cursor != null &&
                            cursor.moveToFirst()) {
                        if (sink != null) {
                            String name = cursor.getString(0);
                            String phone = cursor.getString(1);
                            sink.success(
                                    MapsKt.mapOf(
                                            new Pair(
                                                    "name",
                                                    name == null ? "" : name
                                            ),
                                            new Pair(
                                                    "phone",
                                                    phone == null ? "" : phone
                                            )
                                    )
                            );
                        }
                    } else if (sink != null) {
                        sink.success(null);
                    }
                } catch (Exception e) {
                    if (sink != null) {
                        // A failed query reaches Dart as a "pick_failed" error carrying the
                        // exception message.
                        sink.error(
                                "pick_failed",
                                e.getMessage(),
                                null
                        );
                    }
                }

            }
            return;
        }

        // Request codes other than these two are left to the superclass call above.
        if (requestCode != 4242) return;

        Result sink = pendingPermissionResult;

        pendingPermissionResult = null;

        if (sink != null) {
            // Answers true whatever the result code was, once the user returns from the permission
            // screen.
            sink.success(true);
        }
    }

    // Extrae el payload de alarma del intent (null si no lo hay), ajusta la
    // pantalla según la acción y detiene el servicio de alarma si es "active".
    public Map extractAlarmPayload(Intent intent) {
        // Returns null unless the intent carries alarmRouteId.
        if (intent == null) return null;

        String routeId =
                intent.getStringExtra("alarmRouteId");

        if (routeId == null) return null;

        String action =
                intent.getStringExtra("alarmAction");

        // A missing action is treated as a ringing alarm.
        if (action == null) action = "ring";

        // Removing the route id makes this intent return null next time, so the same alarm is not
        // delivered twice.
        intent.removeExtra("alarmRouteId");

        // Only "ring" shows the activity over the lock screen and turns the screen on; any other
        // action clears both.
        boolean shouldShowOverLock = action.equals("ring");

        setScreenWakeFlags(shouldShowOverLock);

        // Opening with "active" stops the ringing service.
        if (action.equals("active")) {
            stopService(
                    new Intent(
                            this,
                            AlarmService.class
                    )
            );
        }

        String title =
                intent.getStringExtra("alarmTitle");

        String body =
                intent.getStringExtra("alarmBody");

        // For example, extras alarmRouteId "r1" with no action, title or body give {routeId: r1,
        // action: ring, title: "", body: ""}.
        return MapsKt.mapOf(
                new Pair(
                        "routeId",
                        routeId
                ),
                new Pair(
                        "action",
                        action
                ),
                new Pair(
                        "title",
                        title == null ? "" : title
                ),
                new Pair(
                        "body",
                        body == null ? "" : body
                )
        );
    }

    // Muestra la actividad sobre la pantalla de bloqueo y enciende la pantalla
    // (API 27+ con los métodos de Activity; antes, con flags de ventana).
    public void setScreenWakeFlags(boolean on) {
        // API 27 and later use the Activity setters; older versions set or clear the matching
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(on);
            setTurnScreenOn(on);
        } else if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Written by configureFlutterEngine and onDestroy and read by IdleReceiver; null means no
     * foreground check is available.
     */
    public static ForegroundCheck foregroundCheck;
}
