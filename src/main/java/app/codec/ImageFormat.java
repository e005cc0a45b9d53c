/*
 * Image formats with integer codes from PNG at 0 to WEBP at 2.
 */
package app.codec;

public enum ImageFormat {
    PNG(0), JPEG(1), WEBP(2);

    public final int code;

    ImageFormat(int code) {
        this.code = code;
    }
}
