/*
 * Pairs a Point with a boxed Double value, and either one may be null.
 */
package app.geo;

public final class ArcRecord {
    public final Point point;
    public final Double value;

    public ArcRecord(Point point, Double value) {
        this.point = point;
        this.value = value;
    }
}
