// Stand-in for the Flutter engine's binary messenger interface (the Flutter host is not rebuilt).
package messaging;

import java.nio.ByteBuffer;

/** Sends binary messages on named channels and takes the handlers that answer them. */
public interface MessageChannel {

    interface Handler {
        void onMessage(ByteBuffer message, Reply reply);
    }

    interface Reply {
        void reply(ByteBuffer reply);
    }

    /** Sends a message to the other side; callback gets its reply, or null when nobody listens. */
    void send(String channel, ByteBuffer message, Reply callback);

    /** Sets, or clears with null, the handler for messages that arrive on channel. */
    void setMessageHandler(String channel, Handler handler);
}
