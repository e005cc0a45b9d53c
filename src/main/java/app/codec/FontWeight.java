/*
 * Two font weights, where NORMAL has code 0 and BOLD has code 1.
 */
package app.codec;

public enum FontWeight {
    NORMAL(0), BOLD(1);

    public final int code;

    FontWeight(int code) {
        this.code = code;
    }
}
