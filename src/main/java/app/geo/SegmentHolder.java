/*
 * Wraps a single CurveSegment reference, which may be null.
 */
package app.geo;

public final class SegmentHolder {
    public final CurveSegment segment;

    public SegmentHolder(CurveSegment segment) {
        this.segment = segment;
    }
}
