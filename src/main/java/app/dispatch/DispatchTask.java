package app.dispatch;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Posts a status body to the server's /status with the driver's token, off the main thread. */
public final class DispatchTask implements Runnable {

    public final int mode;
    public final String jwt;
    public final JSONObject body;

    public DispatchTask(int n, String jwt, JSONObject body) {
        this.mode = n;
        this.jwt = jwt;
        this.body = body;
    }

    /** The server's base address: the system property misrutas.server, else the production one. */
    public static String server() {
        return System.getProperty("misrutas.server", "https://api.routes.example");
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server() + "/status").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + jwt);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // The entry stays in flutter.mt_outbox, so the app sends it again later.
        }
    }
}
