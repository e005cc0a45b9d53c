/*
 * Border kinds with integer codes from NONE at 0 to ROUNDED at 2.
 */
package app.codec;

public enum BorderKind {
    NONE(0), SQUARE(1), ROUNDED(2);

    public final int code;

    BorderKind(int code) {
        this.code = code;
    }
}
