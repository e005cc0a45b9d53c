/*
 * Hosts the app as a single Robolectric test, so one activity lives for the whole session. main
 * runs Session through JUnitCore, and Session.run loops over standard input until it ends. Each
 * call line is encoded as Dart would encode it, delivered, and the looper is idled. Every activity
 * started for a result is then recorded by request code, for later result lines to hand back.
 */
package com.jalravia.tracker_conductor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import channels.ChannelHost;
import channels.Result;
import channels.MethodCall;
import messaging.Messenger;

/**
 * Starts the app under Robolectric, its host here, and plays the Dart side: each line on standard
 * input is "channel method [JSON arguments]", sent to the app as Dart would ({"@file": path} sends
 * that file's bytes as a byte array); replies, and the calls the app makes toward Dart, are printed.
 * Each activity the app starts is printed too, and a line "result requestCode resultCode" hands that
 * activity's result back, as Android does when it ends.
 */
public final class Start {

    public static void main(String[] args) {
        // Blocks until Session's input loop reaches the end of standard input or throws.
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {

        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Messenger messenger = activity.engine.engineBinding.messenger;
            // Each call the app makes toward Dart on these channels is printed and answered with a
            // null success, so the app never waits on a Dart reply.
            for (String channel : new String[]{"misrutas/alarm", "misrutas/update", "misrutas/whatsapp"}) {
                messenger.setDartHandler(channel, (message, reply) -> {
                    MethodCall call = ChannelHost.decodeCall(message);
                    System.out.println("to dart: " + channel + " " + call.method + " "
                            + JSONObject.wrap(call.arguments));
                    reply.reply(ChannelHost.encodeSuccess(null));
                });
            }
            System.out.println("started; type: channel method [JSON arguments]");
            // Maps request code to started intent. It is filled after each sent call and emptied
            // by result lines; a repeated request code keeps only the latest intent.
            Map<Integer, Intent> waiting = new HashMap<>();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Splits into at most three parts, so the JSON may contain spaces: misrutas/update
                // install {"path": "/a b"} splits into the channel, the method and the whole JSON.
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 2) {
                    continue;
                }
                // Only "result" followed by both numbers is a result line. "result 4242" on its
                // own falls through and is sent as a call on a channel named "result". A
                // non-numeric code throws out of run, ending the session.
                if (parts[0].equals("result") && parts.length == 3) {
                    Intent started = waiting.remove(Integer.parseInt(parts[1]));
                    if (started == null) {
                        System.out.println("no activity waits for request " + parts[1]);
                    } else {
                        // No result data is passed, so a result that needs data, such as a picked
                        // contact's URI, cannot be given here.
                        shadowOf(activity).receiveResult(started, Integer.parseInt(parts[2]), null);
                        // Runs the app's reply to the result, so it prints before the next line is
                        // read.
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    continue;
                }
                Object arguments = parts.length == 3 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
                String name = parts[0] + " " + parts[1];
                messenger.sendFromDart(parts[0], ChannelHost.encodeCall(parts[1], arguments),
                        bytes -> ChannelHost.decodeEnvelope(bytes, new Result() {
                            @Override
                            public void success(Object value) {
                                System.out.println(name + " -> " + JSONObject.wrap(value));
                            }

                            @Override
                            public void error(String code, String message, Object details) {
                                System.out.println(name + " -> error " + code + ": " + message);
                            }

                            @Override
                            public void notImplemented() {
                                System.out.println(name + " -> not implemented");
                            }
                        }));
                // Runs the handler and anything it posted, so the reply and any activities it
                // started exist before the scan below.
                shadowOf(Looper.getMainLooper()).idle();
                // Drains every activity started for a result since the last scan.
                for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                        started != null; started = shadowOf(activity).getNextStartedActivityForResult()) {
                    Intent intent = started.intent;
                    System.out.println("activity started: " + intent.getAction() + " "
                            + (intent.getType() != null ? intent.getType() : intent.getData())
                            + " request " + started.requestCode);
                    waiting.put(started.requestCode, intent);
                }
            }
        }

        private static Object fromJson(Object json) throws Exception {
            if (json instanceof JSONObject) {
                // {"@file": path} stands for a byte array (Dart's Uint8List): that file's bytes.
                if (((JSONObject) json).length() == 1 && ((JSONObject) json).has("@file")) {
                    return Files.readAllBytes(Paths.get(((JSONObject) json).getString("@file")));
                }
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, fromJson(((JSONObject) json).get(key)));
                }
                return map;
            }
            if (json instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) json).length(); i++) {
                    list.add(fromJson(((JSONArray) json).get(i)));
                }
                return list;
            }
            return json == JSONObject.NULL ? null : json;
        }
    }
}
