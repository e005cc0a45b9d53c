/*
 * Lets a test act as the Dart caller of one of the app's channels. call returns only after the
 * main looper has run idle, so the fields then show whether the app has answered yet, and how.
 */
package com.jalravia.tracker_conductor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import channels.ChannelHost;
import channels.Result;

/** Plays the Dart side of a channel: sends a call through the engine's messenger, keeps the reply. */
final class Dart implements Result {

    /**
     * Every kind of reply sets this, so a success whose value is null can be told apart from no
     * reply yet.
     */
    boolean answered;
    boolean notImplemented;
    Object value;
    String error;

    static Dart call(MainActivity activity, String channel, String method, Object arguments) {
        Dart reply = new Dart();
        activity.engine.engineBinding.messenger.sendFromDart(channel,
                ChannelHost.encodeCall(method, arguments), bytes -> ChannelHost.decodeEnvelope(bytes, reply));
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        // Only the error code is kept.
        error = errorCode;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}
