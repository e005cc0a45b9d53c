/*
 * Wraps one Segment reference, which may be null.
 */
package app.geo;

public final class SingleRef {
    public final Segment segment;

    public SingleRef(Segment segment) {
        this.segment = segment;
    }
}
