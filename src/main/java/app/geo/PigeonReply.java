/*
 * Two boxed Longs stored as passed, and either may be null.
 */
package app.geo;

public final class PigeonReply {
    public final Long first;
    public final Long second;

    public PigeonReply(Long first, Long second) {
        this.first = first;
        this.second = second;
    }
}
