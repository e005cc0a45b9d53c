/*
 * Profile of twelve fields: a name, three flags, a TimeValue, a RouteKind, two wildcard lists, two
 * RoutingRecords and two Long counts. Each is stored as passed, with no checks.
 */
package app.geo;

import java.util.List;

public final class ProfileRecord {
    public final String name;
    public final Boolean firstFlag;
    public final TimeValue time;
    public final Boolean secondFlag;
    public final RouteKind route;
    public final List<?> firstItems;
    public final List<?> secondItems;
    public final RoutingRecord firstRouting;
    public final RoutingRecord secondRouting;
    public final Boolean thirdFlag;
    public final Long firstCount;
    public final Long secondCount;

    /**
     * The two RoutingRecords, the two lists and the two counts each form a pair of the same type,
     * so swapping a pair at a call site compiles. Nothing ties either count to a list size.
     */
    public ProfileRecord(String name, Boolean firstFlag, TimeValue time, Boolean secondFlag,
            RouteKind route, List<?> firstItems, List<?> secondItems, RoutingRecord firstRouting,
            RoutingRecord secondRouting, Boolean thirdFlag, Long firstCount, Long secondCount) {
        this.name = name;
        this.firstFlag = firstFlag;
        this.time = time;
        this.secondFlag = secondFlag;
        this.route = route;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.firstRouting = firstRouting;
        this.secondRouting = secondRouting;
        this.thirdFlag = thirdFlag;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
    }
}
