/*
 * Pairs a Segment with a boxed Double, and either may be null.
 */
package app.geo;

public final class PairedRoute {
    public final Segment segment;
    public final Double value;

    public PairedRoute(Segment segment, Double value) {
        this.segment = segment;
        this.value = value;
    }
}
