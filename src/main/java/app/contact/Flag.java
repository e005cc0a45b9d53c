/*
 * Contact flags with integer codes from NONE at 0 to BLOCKED at 2.
 */
package app.contact;

public enum Flag {
    NONE(0), FAVORITE(1), BLOCKED(2);

    public final int code;

    Flag(int code) {
        this.code = code;
    }
}
