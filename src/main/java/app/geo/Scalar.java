/*
 * Wraps one boxed Double, which may be null.
 */
package app.geo;

public final class Scalar {
    public final Double value;

    public Scalar(Double value) {
        this.value = value;
    }
}
