/*
 * Start and end as boxed Doubles. Nothing compares them, so start may be greater than end.
 */
package app.geo;

public final class Range2 {
    public final Double start;
    public final Double end;

    public Range2(Double start, Double end) {
        this.start = start;
        this.end = end;
    }
}
