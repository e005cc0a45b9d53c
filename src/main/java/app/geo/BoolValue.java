/*
 * Wraps one boxed Boolean, which may be null as well as true or false.
 */
package app.geo;

public final class BoolValue {
    public final Boolean value;

    public BoolValue(Boolean value) {
        this.value = value;
    }
}
