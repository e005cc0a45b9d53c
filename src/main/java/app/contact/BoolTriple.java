/*
 * Holds three boxed Booleans exactly as passed, so each one may be null as well as true or false.
 */
package app.contact;

public final class BoolTriple {
    public final Boolean first;
    public final Boolean second;
    public final Boolean third;

    public BoolTriple(Boolean first, Boolean second, Boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
