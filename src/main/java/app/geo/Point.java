/*
 * Plane point with boxed Double coordinates, and either coordinate may be null.
 */
package app.geo;

public final class Point {
    public final Double x;
    public final Double y;

    public Point(Double x, Double y) {
        this.x = x;
        this.y = y;
    }
}
