/*
 * Pairs a Double weight with a Range2, and either may be null.
 */
package app.geo;

public final class WeightedObject {
    public final Double weight;
    public final Range2 range;

    public WeightedObject(Double weight, Range2 range) {
        this.weight = weight;
        this.range = range;
    }
}
