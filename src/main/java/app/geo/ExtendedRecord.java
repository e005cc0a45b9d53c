/*
 * Record of nine fields: two flags, a start and end TimeValue, a count, a Point between two
 * Doubles, and a text. All fields are nullable and none is checked.
 */
package app.geo;

public final class ExtendedRecord {
    public final Boolean firstFlag;
    public final TimeValue startTime;
    public final TimeValue endTime;
    public final Boolean secondFlag;
    public final Long count;
    public final Double firstValue;
    public final Point point;
    public final Double secondValue;
    public final String text;

    /**
     * No order between startTime and endTime is enforced, so an end before the start is accepted
     * as is.
     */
    public ExtendedRecord(Boolean firstFlag, TimeValue startTime, TimeValue endTime,
            Boolean secondFlag, Long count, Double firstValue, Point point, Double secondValue,
            String text) {
        this.firstFlag = firstFlag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.secondFlag = secondFlag;
        this.count = count;
        this.firstValue = firstValue;
        this.point = point;
        this.secondValue = secondValue;
        this.text = text;
    }
}
