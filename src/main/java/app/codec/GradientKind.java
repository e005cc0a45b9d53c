/*
 * Gradient kinds with integer codes from LINEAR at 0 to SWEEP at 2.
 */
package app.codec;

public enum GradientKind {
    LINEAR(0), RADIAL(1), SWEEP(2);

    public final int code;

    GradientKind(int code) {
        this.code = code;
    }
}
