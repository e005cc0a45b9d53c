/*
 * Three boxed Doubles around a Point, stored as passed. The three Doubles share a type, so the
 * constructor cannot catch swapped arguments, and any field may be null.
 */
package app.geo;

public final class CurveSegment {
    public final Double firstValue;
    public final Point point;
    public final Double secondValue;
    public final Double thirdValue;

    public CurveSegment(Double firstValue, Point point, Double secondValue, Double thirdValue) {
        this.firstValue = firstValue;
        this.point = point;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }
}
