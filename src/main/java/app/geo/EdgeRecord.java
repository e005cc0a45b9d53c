/*
 * Two wildcard lists and a Long count. The count is stored on its own and is never checked against
 * the size of either list.
 */
package app.geo;

import java.util.List;

public final class EdgeRecord {
    public final List<?> firstItems;
    public final List<?> secondItems;
    public final Long count;

    public EdgeRecord(List<?> firstItems, List<?> secondItems, Long count) {
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.count = count;
    }
}
