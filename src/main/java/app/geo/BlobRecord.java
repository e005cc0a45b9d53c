/*
 * Holds a byte array and a Range2. The array reference is stored without being copied.
 */
package app.geo;

public final class BlobRecord {
    public final byte[] bytes;
    public final Range2 range;

    public BlobRecord(byte[] bytes, Range2 range) {
        this.bytes = bytes;
        this.range = range;
    }
}
