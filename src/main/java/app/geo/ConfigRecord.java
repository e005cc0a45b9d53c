/*
 * Immutable record of ten fields: a name, three flags, two TimeValues, two lists with an unchecked
 * element type and two Long counts. Every field is stored as passed, with no null or range checks.
 */
package app.geo;

import java.util.List;

public final class ConfigRecord {
    public final String name;
    public final Boolean firstFlag;
    public final TimeValue firstTime;
    public final Boolean secondFlag;
    /**
     * A wildcard list does not enforce its element type, so readers must cast each item they take
     * out.
     */
    public final List<?> firstItems;
    public final List<?> secondItems;
    public final Boolean thirdFlag;
    public final TimeValue secondTime;
    public final Long firstCount;
    public final Long secondCount;

    /**
     * Arguments are assigned by position, and several neighbours share a type. Swapping the two
     * Long counts or two of the flags still compiles, so each call site must match this order.
     */
    public ConfigRecord(String name, Boolean firstFlag, TimeValue firstTime, Boolean secondFlag,
            List<?> firstItems, List<?> secondItems, Boolean thirdFlag, TimeValue secondTime,
            Long firstCount, Long secondCount) {
        this.name = name;
        this.firstFlag = firstFlag;
        this.firstTime = firstTime;
        this.secondFlag = secondFlag;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdFlag = thirdFlag;
        this.secondTime = secondTime;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
    }
}
