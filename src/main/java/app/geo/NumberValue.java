/*
 * Wraps one boxed Double, which may be null.
 */
package app.geo;

public final class NumberValue {
    public final Double value;

    public NumberValue(Double value) {
        this.value = value;
    }
}
