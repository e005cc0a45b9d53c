package dispatch;

/** Holds the shared main-thread executor that CameraUtils.getMainThreadExecutor creates. */
public final class FutureBuilder {

    public static volatile RenderContext instance;

    private FutureBuilder() {
    }
}
