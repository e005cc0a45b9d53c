/*
 * Two flags and two Doubles, all boxed so each may be null. Neighbours of the same type mean
 * swapped constructor arguments compile without any warning.
 */
package app.geo;

public final class FlagRecord {
    public final Boolean firstFlag;
    public final Boolean secondFlag;
    public final Double firstValue;
    public final Double secondValue;

    public FlagRecord(Boolean firstFlag, Boolean secondFlag, Double firstValue, Double secondValue) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
