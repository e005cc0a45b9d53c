/*
 * Color roles with integer codes from PRIMARY at 0 to ACCENT at 2.
 */
package app.codec;

public enum ColorKind {
    PRIMARY(0), SECONDARY(1), ACCENT(2);

    public final int code;

    ColorKind(int code) {
        this.code = code;
    }
}
