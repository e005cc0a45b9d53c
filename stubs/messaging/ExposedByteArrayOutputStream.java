// Stand-in for the Flutter engine's standard codec output stream (the Flutter host is not rebuilt).
package messaging;

import java.io.ByteArrayOutputStream;

/** The byte stream that StandardMessageCodec writes values into. */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    public byte[] buffer() {
        return buf;
    }
}
