// Stand-in for the Flutter engine's standard codec output stream (the Flutter host is not rebuilt).
package k6;

import java.io.ByteArrayOutputStream;

/** The byte stream that t_2 writes values into. */
public class s_2 extends ByteArrayOutputStream {

    public byte[] buffer() {
        return buf;
    }
}
