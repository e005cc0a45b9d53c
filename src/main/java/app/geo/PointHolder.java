/*
 * Wraps a single Point reference, which may be null.
 */
package app.geo;

public final class PointHolder {
    public final Point point;

    public PointHolder(Point point) {
        this.point = point;
    }
}
