/*
 * Pairs a Month with a Weekday and accepts any combination, including nulls.
 */
package app.schedule;

public final class EnumPair {
    public final Month month;
    public final Weekday weekday;

    public EnumPair(Month month, Weekday weekday) {
        this.month = month;
        this.weekday = weekday;
    }
}
