/*
 * Two boxed Longs and a byte array. The array is kept by reference and not copied.
 */
package app.geo;

public final class TripleRecord {
    public final Long first;
    public final Long second;
    public final byte[] bytes;

    public TripleRecord(Long first, Long second, byte[] bytes) {
        this.first = first;
        this.second = second;
        this.bytes = bytes;
    }
}
