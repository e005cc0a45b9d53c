/*
 * Text alignments with integer codes from LEFT at 0 to RIGHT at 2.
 */
package app.codec;

public enum TextAlign {
    LEFT(0), CENTER(1), RIGHT(2);

    public final int code;

    TextAlign(int code) {
        this.code = code;
    }
}
