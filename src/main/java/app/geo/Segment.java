/*
 * Start and end Points stored as passed, and either may be null.
 */
package app.geo;

public final class Segment {
    public final Point start;
    public final Point end;

    public Segment(Point start, Point end) {
        this.start = start;
        this.end = end;
    }
}
