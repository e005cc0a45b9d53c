/*
 * Sends one text to each recipient as a POST to the server's /wa/send endpoint. Every recipient
 * whose send fails is added to a JSON outbox in shared preferences. Each request carries a JSON
 * body of to and text plus the device key header, and only a 2xx reply counts as sent. The
 * broadcast's PendingResult is finished once the loop ends, whether it completes or throws.
 */
package app.alarms;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;

import com.jalravia.tracker_conductor.IdleReceiver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.DispatchTask;

import kotlin.io.CloseableKt;

import kotlin.text.Charsets;

public final class WhatsAppSender implements Runnable {

    /**
     * Elements are cast to String when sending. A non-String element throws ClassCastException,
     * which ends the loop; the PendingResult is still finished and the exception then propagates.
     */
    public final List recipients;
    public final String deviceKey;
    public final SharedPreferences prefs;
    public final String text;
    public final BroadcastReceiver.PendingResult pendingResult;

    public WhatsAppSender(List list, String string, SharedPreferences sharedPreferences, String string2, BroadcastReceiver.PendingResult pendingResult) {
        this.recipients = list;
        this.deviceKey = string;
        this.prefs = sharedPreferences;
        this.text = string2;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        try {
            List recipients = this.recipients;
            String deviceKey = this.deviceKey;
            SharedPreferences prefs = this.prefs;
            String text = this.text;
            BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
            int n = IdleReceiver.initialValue;
            try {
                Iterator iterator = recipients.iterator();
                while (iterator.hasNext()) {
                    String to = (String) iterator.next();
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(DispatchTask.server() + "/wa/send")
                                .openConnection();
                        connection.setRequestMethod("POST");
                        // The limits are 15 s to connect and 30 s to read. A timeout throws, and
                        // the message for that recipient goes to the outbox.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("X-Device-Key", deviceKey);
                        OutputStream outputStream = connection.getOutputStream();
                        try {
                            String body = new JSONObject().put("to", to).put("text", text).toString();
                            outputStream.write(body.getBytes(Charsets.UTF_8));
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(outputStream, e);
                            throw e;
                        }
                        outputStream.close();
                        int responseCode = connection.getResponseCode();
                        // Only a 2xx code moves on to the next recipient. Any other code, such as
                        // 404 or 500, falls through to the outbox just as an exception does.
                        if (200 <= responseCode && responseCode < 300) {
                            continue;
                        }
                    } catch (Exception e) {
                        // handled below by queueing the message
                    } finally {
                        // The reply is not read, so the socket is closed here whatever the outcome.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // Messages that failed or were rejected are stored in the outbox
                    JSONArray outbox;
                    try {
                        // A missing or unparsable outbox starts a new array, which drops any
                        // unreadable earlier content.
                        outbox = new JSONArray(prefs.getString("flutter.wa_outbox", "[]"));
                    } catch (Exception e) {
                        outbox = new JSONArray();
                    }
                    // The id is the current time in milliseconds, so two failures in the same
                    // millisecond share an id.
                    outbox.put(new JSONObject().put("id", String.valueOf(System.currentTimeMillis())).put("to", to)
                            .put("text", text));
                    // commit writes synchronously on this thread before the next recipient is
                    // tried.
                    prefs.edit().putString("flutter.wa_outbox", outbox.toString()).commit();
                }
            } finally {
                // finish runs once, after every recipient has been handled or after the loop
                // throws.
                pendingResult.finish();
            }
        } catch (Throwable undeclared) {
            // run cannot declare checked exceptions, so any Throwable is passed through
            // rethrowUnchecked and leaves unchanged.
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is, without
        // being wrapped.
        throw (T) thrown;
    }
}
