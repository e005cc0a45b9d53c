/*
 * Fill kinds with integer codes from NONE at 0 to PATTERN at 2.
 */
package app.codec;

public enum FillKind {
    NONE(0), SOLID(1), PATTERN(2);

    public final int code;

    FillKind(int code) {
        this.code = code;
    }
}
