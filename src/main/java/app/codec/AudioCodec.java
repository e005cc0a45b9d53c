/*
 * Audio codecs, each with an integer code equal to its declaration position, so AAC is 0 and MP3
 * is 2.
 */
package app.codec;

public enum AudioCodec {
    AAC(0), OPUS(1), MP3(2);

    public final int code;

    AudioCodec(int code) {
        this.code = code;
    }
}
