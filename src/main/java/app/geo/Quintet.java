/*
 * Holds a byte array, a ScaleKind and three Doubles. The array reference is stored and not copied,
 * so later writes to the array also show through this object.
 */
package app.geo;

public final class Quintet {
    public final byte[] bytes;
    public final ScaleKind scale;
    public final Double value;
    public final Double firstOptional;
    public final Double secondOptional;

    public Quintet(byte[] bytes, ScaleKind scale, Double value, Double firstOptional,
            Double secondOptional) {
        this.bytes = bytes;
        this.scale = scale;
        this.value = value;
        this.firstOptional = firstOptional;
        this.secondOptional = secondOptional;
    }
}
