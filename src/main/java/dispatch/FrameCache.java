package dispatch;

/** The shared frame cache; CameraUtils.getFrameCacheInstance creates the one instance. */
public class FrameCache {

    public static volatile FrameCache instance;
}
