/*
 * Four boxed Doubles with no ordering and no null checks. Their position in the constructor is the
 * only thing that tells them apart.
 */
package app.geo;

public final class Quad {
    public final Double first;
    public final Double second;
    public final Double third;
    public final Double fourth;

    public Quad(Double first, Double second, Double third, Double fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
