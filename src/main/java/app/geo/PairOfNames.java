/*
 * Two name strings stored as passed, and either may be null or empty.
 */
package app.geo;

public final class PairOfNames {
    public final String firstName;
    public final String secondName;

    public PairOfNames(String firstName, String secondName) {
        this.firstName = firstName;
        this.secondName = secondName;
    }
}
