// Stand-in for the Flutter engine's message codec interface (the Flutter host is not rebuilt).
package messaging;

import java.nio.ByteBuffer;

/** Turns one message into bytes and back. */
public interface MessageCodec {

    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
