/*
 * Travel modes with integer codes from WALKING at 0 to DRIVING at 2.
 */
package app.geo;

public enum ModeKind {
    WALKING(0), CYCLING(1), DRIVING(2);

    public final int code;

    ModeKind(int code) {
        this.code = code;
    }
}
