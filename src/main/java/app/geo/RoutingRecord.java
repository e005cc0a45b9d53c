/*
 * Combines a PhaseKind, a Tag and a boxed Double, and any of these fields may be null.
 */
package app.geo;

public final class RoutingRecord {
    public final PhaseKind phase;
    public final Tag tag;
    public final Double value;

    public RoutingRecord(PhaseKind phase, Tag tag, Double value) {
        this.phase = phase;
        this.tag = tag;
        this.value = value;
    }
}
