/*
 * Pairs a name with a boxed Boolean flag, and either may be null.
 */
package app.mode;

public final class NamedFlag {
    public final String name;
    public final Boolean flag;

    public NamedFlag(String name, Boolean flag) {
        this.name = name;
        this.flag = flag;
    }
}
