/*
 * Wraps one boxed Long count, which may be null or negative.
 */
package app.schedule;

public final class CountValue {
    public final Long count;

    public CountValue(Long count) {
        this.count = count;
    }
}
