/*
 * Pairs a LevelKind with a boxed Double, and either may be null.
 */
package app.geo;

public final class PairRecord {
    public final LevelKind level;
    public final Double value;

    public PairRecord(LevelKind level, Double value) {
        this.level = level;
        this.value = value;
    }
}
