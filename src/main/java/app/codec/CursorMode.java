/*
 * Cursor modes with integer codes from DEFAULT at 0 to TEXT at 2.
 */
package app.codec;

public enum CursorMode {
    DEFAULT(0), POINTER(1), TEXT(2);

    public final int code;

    CursorMode(int code) {
        this.code = code;
    }
}
