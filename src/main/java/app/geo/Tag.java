/*
 * Wraps an untyped Object value. It accepts null and any runtime type.
 */
package app.geo;

public final class Tag {
    public final Object value;

    public Tag(Object value) {
        this.value = value;
    }
}
