/*
 * Wraps one boxed Boolean, which may be null.
 */
package app.settings;

public final class FlagValue {
    public final Boolean value;

    public FlagValue(Boolean value) {
        this.value = value;
    }
}
