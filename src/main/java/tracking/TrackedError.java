package tracking;

/** A camera error, by the type it is tracked under. */
public class TrackedError {

    public final int type;

    public TrackedError(int type) {
        this.type = type;
    }
}
