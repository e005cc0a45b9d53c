// Stand-in for the Flutter engine's binary messenger (the Flutter host is not rebuilt): it joins
// the app's side, which sets handlers and sends toward Dart, to a Dart side played by the caller.
package messaging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Messenger implements MessageChannel {

    public final Map<String, Handler> handlers = new HashMap<>();

    public final Map<String, Handler> dartHandlers = new HashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, Reply callback) {
        deliver(dartHandlers.get(channel), message, callback);
    }

    @Override
    public void setMessageHandler(String channel, Handler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends a message as Dart would, to the handler the app set on channel. */
    public void sendFromDart(String channel, ByteBuffer message, Reply callback) {
        deliver(handlers.get(channel), message, callback);
    }

    /** Listens on the Dart side of channel. */
    public void setDartHandler(String channel, Handler handler) {
        dartHandlers.put(channel, handler);
    }

    private static void deliver(Handler handler, ByteBuffer message, Reply callback) {
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.onMessage(message == null ? null : (ByteBuffer) message.duplicate().rewind(),
                reply -> {
                    if (callback != null) {
                        callback.reply(reply == null ? null : (ByteBuffer) reply.rewind());
                    }
                });
    }
}
