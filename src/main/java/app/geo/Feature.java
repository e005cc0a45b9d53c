/*
 * Names a feature along with a Point, a Segment and a wildcard item list. Each reference is stored
 * as passed, and none is checked for null.
 */
package app.geo;

import java.util.List;

public final class Feature {
    public final String name;
    public final Point point;
    public final Segment segment;
    public final List<?> items;

    public Feature(String name, Point point, Segment segment, List<?> items) {
        this.name = name;
        this.point = point;
        this.segment = segment;
        this.items = items;
    }
}
