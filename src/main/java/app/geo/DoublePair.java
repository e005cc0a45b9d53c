/*
 * Two boxed Doubles stored as passed, and either may be null.
 */
package app.geo;

public final class DoublePair {
    public final Double first;
    public final Double second;

    public DoublePair(Double first, Double second) {
        this.first = first;
        this.second = second;
    }
}
