package dispatch;

/** The shared event dispatcher; CameraUtils.getSharedDispatcherInstance creates the one instance. */
public class EventDispatcher {

    public static volatile EventDispatcher instance;
}
