package app.geo;

/**
 * Wraps a boxed Long, so the value may be null.
 */
public final class TimeValue {
    public final Long value;

    public TimeValue(Long value) {
        this.value = value;
    }
}
