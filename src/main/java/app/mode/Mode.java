/*
 * Sound modes with integer codes from NORMAL at 0 to VIBRATE at 2.
 */
package app.mode;

public enum Mode {
    NORMAL(0), SILENT(1), VIBRATE(2);

    public final int code;

    Mode(int code) {
        this.code = code;
    }
}
