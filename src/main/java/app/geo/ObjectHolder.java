package app.geo;

/**
 * Wraps any Object, including null, so readers must check its runtime type.
 */
public final class ObjectHolder {
    public final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
