// Stand-in for the routes server (https://api.routes.example), which can't be had here: a small
// HTTP server on this machine that takes the two requests the app sends, checks what they carry,
// records the ones it accepts and answers 400 or 401 to a malformed one.
//   POST /wa/send  header X-Device-Key, body {"to": "<jid>", "text": "..."}
//   POST /status   header Authorization: Bearer <token>, body {"id", "status", ...}
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class RoutesServer implements AutoCloseable {

    /** One accepted request: its path, the key or token it carried, and its body. */
    public static final class Request {
        public final String path;
        public final String credential;
        public final JSONObject body;

        Request(String path, String credential, JSONObject body) {
            this.path = path;
            this.credential = credential;
            this.body = body;
        }
    }

    public final List<Request> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    /** Starts on a free loopback port; the app reaches it once misrutas.server is set to url(). */
    public RoutesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else if (path.equals("/wa/send")) {
                String key = exchange.getRequestHeaders().getFirst("X-Device-Key");
                code = key == null || key.isEmpty() ? 401
                        : !body.optString("to").contains("@") || body.optString("text").isEmpty() ? 400
                        : accept(path, key, body);
            } else if (path.equals("/status")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                code = auth == null || !auth.startsWith("Bearer ") || auth.length() == 7 ? 401
                        : body.optString("id").isEmpty() || body.optString("status").isEmpty() ? 400
                        : accept(path, auth.substring(7), body);
            } else {
                code = 404;
            }
        } catch (Exception e) {
            code = 400;
        }
        byte[] reply = ("{\"ok\":" + (code == 200) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private int accept(String path, String credential, JSONObject body) {
        received.add(new Request(path, credential, body));
        return 200;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
