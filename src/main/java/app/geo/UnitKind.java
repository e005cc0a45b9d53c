/*
 * Two unit systems, where METRIC has code 0 and IMPERIAL has code 1.
 */
package app.geo;

public enum UnitKind {
    METRIC(0), IMPERIAL(1);

    public final int code;

    UnitKind(int code) {
        this.code = code;
    }
}
