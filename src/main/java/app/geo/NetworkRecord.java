/*
 * Record of twelve fields: a name, a Tag, a Point, a Segment, two optional Doubles, a Range2, two
 * more Doubles, a count and two flags. All are nullable and stored unchanged.
 */
package app.geo;

public final class NetworkRecord {
    public final String name;
    public final Tag tag;
    public final Point point;
    public final Segment segment;
    public final Double firstOptional;
    public final Double secondOptional;
    public final Range2 range;
    public final Double firstValue;
    public final Double secondValue;
    public final Long count;
    public final Boolean firstFlag;
    public final Boolean secondFlag;

    /**
     * Four Doubles are arguments five, six, eight and nine, with the Range2 at seven between them.
     * A call that shifts one Double still compiles, so keep to the declared order.
     */
    public NetworkRecord(String name, Tag tag, Point point, Segment segment, Double firstOptional,
            Double secondOptional, Range2 range, Double firstValue, Double secondValue, Long count,
            Boolean firstFlag, Boolean secondFlag) {
        this.name = name;
        this.tag = tag;
        this.point = point;
        this.segment = segment;
        this.firstOptional = firstOptional;
        this.secondOptional = secondOptional;
        this.range = range;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.count = count;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
