/*
 * Phases with integer codes from START at 0 to END at 2.
 */
package app.geo;

public enum PhaseKind {
    START(0), MIDDLE(1), END(2);

    public final int code;

    PhaseKind(int code) {
        this.code = code;
    }
}
