/*
 * Levels with integer codes from LOW at 0 to HIGH at 2.
 */
package app.geo;

public enum LevelKind {
    LOW(0), MEDIUM(1), HIGH(2);

    public final int code;

    LevelKind(int code) {
        this.code = code;
    }
}
