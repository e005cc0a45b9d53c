/*
 * Pairs a name with a Mode, and either may be null.
 */
package app.mode;

public final class NamedMode {
    public final String name;
    public final Mode mode;

    public NamedMode(String name, Mode mode) {
        this.name = name;
        this.mode = mode;
    }
}
