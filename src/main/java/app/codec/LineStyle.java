/*
 * Line styles with integer codes from SOLID at 0 to DOTTED at 2.
 */
package app.codec;

public enum LineStyle {
    SOLID(0), DASHED(1), DOTTED(2);

    public final int code;

    LineStyle(int code) {
        this.code = code;
    }
}
