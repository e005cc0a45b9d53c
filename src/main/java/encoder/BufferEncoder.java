package encoder;

/** The shared buffer encoder; CameraUtils.getSharedEncoderInstance creates the one instance. */
public class BufferEncoder {

    public static volatile BufferEncoder instance;

    public final int mode;

    public BufferEncoder(int mode) {
        this.mode = mode;
    }
}
