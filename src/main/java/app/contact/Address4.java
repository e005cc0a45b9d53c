/*
 * Holds four strings exactly as passed. The constructor checks nothing, so any of the four may be
 * null or empty.
 */
package app.contact;

public final class Address4 {
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public Address4(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
