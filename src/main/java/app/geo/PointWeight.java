/*
 * Pairs a Point with a boxed Double weight, and either may be null.
 */
package app.geo;

public final class PointWeight {
    public final Point point;
    public final Double weight;

    public PointWeight(Point point, Double weight) {
        this.point = point;
        this.weight = weight;
    }
}
