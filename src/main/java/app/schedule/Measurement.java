/*
 * Two Doubles and a Long count. The Doubles share a type, so swapped arguments compile without any
 * warning.
 */
package app.schedule;

public final class Measurement {
    public final Double firstValue;
    public final Double secondValue;
    public final Long count;

    public Measurement(Double firstValue, Double secondValue, Long count) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.count = count;
    }
}
