/*
 * Two scales, where LINEAR has code 0 and LOGARITHMIC has code 1.
 */
package app.geo;

public enum ScaleKind {
    LINEAR(0), LOGARITHMIC(1);

    public final int code;

    ScaleKind(int code) {
        this.code = code;
    }
}
