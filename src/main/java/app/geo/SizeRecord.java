/*
 * Width and height as boxed Doubles. Negative or null values are accepted without checks.
 */
package app.geo;

public final class SizeRecord {
    public final Double width;
    public final Double height;

    public SizeRecord(Double width, Double height) {
        this.width = width;
        this.height = height;
    }
}
