/*
 * A name, a wildcard item list, an EdgeRecord, a Double, a Long count and a second Double. The
 * count is never checked against the list size, and every field may be null.
 */
package app.geo;

import java.util.List;

public final class TrackRecord {
    public final String name;
    public final List<?> items;
    public final EdgeRecord edge;
    public final Double value;
    public final Long count;
    public final Double optionalValue;

    public TrackRecord(String name, List<?> items, EdgeRecord edge, Double value, Long count,
            Double optionalValue) {
        this.name = name;
        this.items = items;
        this.edge = edge;
        this.value = value;
        this.count = count;
        this.optionalValue = optionalValue;
    }
}
