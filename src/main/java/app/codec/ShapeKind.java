/*
 * Shape kinds with integer codes from CIRCLE at 0 to POLYGON at 2.
 */
package app.codec;

public enum ShapeKind {
    CIRCLE(0), RECTANGLE(1), POLYGON(2);

    public final int code;

    ShapeKind(int code) {
        this.code = code;
    }
}
